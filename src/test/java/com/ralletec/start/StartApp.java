package com.ralletec.start;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.ralletec.AppTestBase;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

import org.junit.Test;

/**
 * The start command (README): builds on the replacement backend server, launches LoadingActivity as the
 * launcher does, follows it to MainActivity and prints what the screen shows.
 */
public class StartApp extends AppTestBase {
	@Test
	public void start() {
		System.out.println("Replacement backend server at " + server.baseUrl());
		MainActivity main = startApp();
		View root = main.getWindow().getDecorView();
		StringBuilder tabs = new StringBuilder();
		for (int id : new int[] { R.id.nearby, R.id.lobby, R.id.mine }) {
			RadioButton tab = (RadioButton) root.findViewById(id);
			tabs.append(tab.isChecked() ? "[" + tab.getText() + "]" : " " + tab.getText() + " ").append(' ');
		}
		System.out.println("== " + main.getClass().getSimpleName() + " ==");
		System.out.println("Tab bar: " + tabs);
		System.out.println("-- current tab --");
		ViewPager pager = (ViewPager) root.findViewById(R.id.view_pager);
		Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
		System.out.print(page.getClass().getSimpleName() + "\n" + screenText(page.getView()));
		System.out.println("-- drawer (the title's menu icon opens it) --");
		ViewGroup drawer = (ViewGroup) root.findViewById(R.id.main_linearLeft);
		for (int i = 0; i < drawer.getChildCount(); i++)
			System.out.print(screenText(drawer.getChildAt(i)));
	}
}

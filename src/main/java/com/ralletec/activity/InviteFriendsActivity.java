/*
 * Shows a two-page swipeable intro to inviting friends, with a back button and a button that opens
 * MyPointsActivity. initViews fills a list with two static fragments, each inflating a fixed
 * layout. The inner adapter serves pages straight from that list, so the list order is the page
 * order and its size is the page count.
 */
package com.ralletec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;

public class InviteFriendsActivity extends FragmentActivity implements OnClickListener
{
	private ImageView backButton;
	private TextView titleText;
	private ViewPager viewPager;
	private Button exchangeButton;
	/**
	 * Must be filled before the adapter is set, because the adapter reads it directly.
	 */
	private ArrayList<Fragment> fragments;
	
	private void initViews()
	{
		backButton = (ImageView) findViewById(R.id.title_imgBack);
		titleText = (TextView) findViewById(R.id.title_txtTitle);
		backButton.setOnClickListener(this);
		titleText.setText(R.string.invite_friends);
		viewPager = (ViewPager) findViewById(R.id.inviteFriends_viewPager);
		exchangeButton = (Button) findViewById(R.id.inviteFriends_btnGotoExchanged);
		exchangeButton.setOnClickListener(this);
		
		fragments=new ArrayList<Fragment>();
		fragments.add(new InviteFriendsFirstFragment());
		fragments.add(new InviteFriendsSecondFragment());
		// FragmentPagerAdapter calls getItem only when the manager has no fragment for that
		// position yet, so these instances are used only the first time each page is made.
		InviteFriendsPagerAdapter adapter = new InviteFriendsPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
	}
	
	/**
	 * Static with the default constructor, so the framework can recreate it on its own.
	 */
	public static class InviteFriendsFirstFragment extends Fragment
	{

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View view = inflater.inflate(R.layout.fragment_invite_friends0, container, false);
			return view;
		}

	}
	
	public static class InviteFriendsSecondFragment extends Fragment
	{

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View view = inflater.inflate(R.layout.fragment_invite_friends1, container, false);
			return view;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);
		
		initViews();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AppManager.getAppHelper().setCurrentActivity(this);
	}



	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.title_imgBack:
			{
				finish();
			}
				break;
			case R.id.inviteFriends_btnGotoExchanged:
			{
				startActivity(new Intent(InviteFriendsActivity.this, MyPointsActivity.class));
			}
				break;
		}
	}
	
	/**
	 * A non-static inner class so that it can read the enclosing fragments list.
	 */
	class InviteFriendsPagerAdapter extends FragmentPagerAdapter
	{

		public InviteFriendsPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Position 0 gives the page built from fragment_invite_friends0, and position 1 the
			// page from fragment_invite_friends1.
			return fragments.get(position);
		}

		@Override
		public int getCount()
		{
			return fragments.size();
		}
		
	}

}

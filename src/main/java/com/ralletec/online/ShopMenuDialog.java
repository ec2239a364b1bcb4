/*
 * Runs a popup menu of news categories placed at a given view. Tapping a category posts message
 * 223 with its category string to the app handler, and "see all" posts 222 with an empty string;
 * each then closes the menu. showOrHideDialog toggles the menu: on first use it builds the dialog,
 * places it and wires its clicks, and when it closes it drops the dialog so the next call builds
 * it again.
 */
package com.ralletec.online;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralletec.utils.AppManager;
import com.ralletec.utils.MessageSender;
import com.ralletec.wifishareV2.R;

public class ShopMenuDialog implements View.OnClickListener {
	private Context context;
	/**
	 * Null until the first showOrHideDialog, and again after it closes the menu.
	 */
	public SMDialog smDialo;

	public ShopMenuDialog(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Top-left gravity makes x and y offsets from the screen's top-left corner.
	 */
	private void setPosition(View aligned_view, Dialog dialog, Context ctx) {
		Window win = dialog.getWindow();
		WindowManager.LayoutParams wl = win.getAttributes();
		win.setGravity(Gravity.LEFT | Gravity.TOP);

		int[] location = new int[2];
		aligned_view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];

		Resources res = ctx.getResources();
		// Lines the menu's right edge up with the anchor's right edge; e.g. anchor at 900 wide 100
		// with a 300 menu width gives x = 700.
		wl.x = x + aligned_view.getWidth()
				- (int) res.getDimension(R.dimen.navbar_menu_width);
		// Starts the menu at the anchor's vertical middle; e.g. y 50, height 60 gives 80.
		wl.y = y + aligned_view.getHeight() / 2;

	}

	/**
	 * Keeps the reference, so a later showOrHideDialog shows this same dialog at its first
	 * position.
	 */
	public void hideDialog() {
		if (smDialo != null) {
			smDialo.dismiss();
		}
	}

	/**
	 * Each view found here is cast directly, so the layout must hold these ids with these types.
	 */
	public void init(SMDialog dialog) {
		NewsMenuItem n = (NewsMenuItem) dialog.findViewById(R.id.news);
		n.setIcon(R.drawable.ic_news_default);
		n.setContent(R.string.news_news);
		n.setOnClickListener(this);

		NewsMenuItem v = (NewsMenuItem) dialog.findViewById(R.id.videos);
		v.setContent(R.string.news_fun_videos);
		v.setIcon(R.drawable.ic_videos_default);
		v.setOnClickListener(this);

		NewsMenuItem s = (NewsMenuItem) dialog.findViewById(R.id.sport);
		s.setContent(R.string.news_sports);
		s.setIcon(R.drawable.ic_sports_default);
		s.setOnClickListener(this);

		NewsMenuItem e = (NewsMenuItem) dialog.findViewById(R.id.entertainment);
		e.setContent(R.string.news_entertainment);
		e.setIcon(R.drawable.ic_entertainment_default);
		e.setOnClickListener(this);

		NewsMenuItem l = (NewsMenuItem) dialog.findViewById(R.id.lifestyle);
		l.setContent(R.string.news_lifestyle);
		l.setIcon(R.drawable.ic_lifestyle_default);
		l.setOnClickListener(this);

		LinearLayout loadallID = (LinearLayout) dialog
				.findViewById(R.id.see_all_linearlayout);

		loadallID.setOnClickListener(this);
		
		
		ImageView btnQuit = (ImageView) dialog.findViewById(R.id.btnQuit);
		btnQuit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnQuit:
			this.hideDialog();
			break;
		case R.id.news:
            MessageSender.send(AppManager.getHandler(),
                    223, "news");

			this.hideDialog();
			break;
		case R.id.videos:
			MessageSender.send(AppManager.getHandler(),
					223, "videos");
			this.hideDialog();
			break;
		case R.id.sport:
			MessageSender.send(AppManager.getHandler(),
					223, "sports");
			this.hideDialog();
			break;
		case R.id.entertainment:
			MessageSender.send(AppManager.getHandler(),
					223, "entertainment");
			this.hideDialog();
			break;
		case R.id.lifestyle:
			MessageSender.send(AppManager.getHandler(),
					223, "lifestyle");
			this.hideDialog();
			break;

		// Empty string asks for all categories rather than one.
		case R.id.see_all_linearlayout:
			MessageSender
					.send(AppManager.getHandler(),
							222, "");
			this.hideDialog();

			break;
		default:
			break;
		}
	}

	public void showOrHideDialog(View aligned_view) {
		if (smDialo == null) {
			smDialo = new SMDialog(context, R.style.TransparentCustomDialog);
			setPosition(aligned_view, smDialo, context);
			init(smDialo);
		}
		// Dismissing through the toggle clears the field, unlike hideDialog.
		if (smDialo.isShowing()) {
			smDialo.dismiss();
			smDialo = null;
		} else {
			smDialo.show();
		}

	}

	/**
	 * Loads the menu layout at construction, so init can find its views before show.
	 */
	public class SMDialog extends Dialog {

		public SMDialog(Context context, int theme) {
			super(context, theme);
			setContentView(R.layout.news_menu_dialog);
		}
	}
}

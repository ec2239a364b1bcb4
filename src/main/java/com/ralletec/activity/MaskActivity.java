/*
 * Shows a full-screen cover layout: the PullDoorView is given this activity, and the imgAnim image
 * slides upward by its own height in 800 ms runs that restart from the top each time.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.ralletec.utils.Logger;
import com.ralletec.utils.PullDoorView;
import com.ralletec.wifishareV2.R;

public class MaskActivity extends Activity{

	TranslateAnimation slideAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout_new);
		
		PullDoorView myImage = (PullDoorView) findViewById(R.id.myImage);
		ImageView imageAnim = (ImageView)findViewById(R.id.imgAnim);
		myImage.setActivity(this);

		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// A Y end of -1 relative to self moves the image up one full height; a repeat count of
		// Integer.MAX_VALUE makes it loop in practice without end.
		slideAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, // XSTART
				Animation.RELATIVE_TO_SELF, 0f, // XEND
				Animation.RELATIVE_TO_SELF, 0f, // YSTART
				Animation.RELATIVE_TO_SELF, -1f); // YEND
		slideAnimation.setDuration(800);
		slideAnimation.setRepeatCount(Integer.MAX_VALUE);
		slideAnimation.setRepeatMode(Animation.RESTART);
		imageAnim.startAnimation(slideAnimation);
		Logger.log("MaskActivity commeee");

	}


	@Override
	protected void onResume() {
		super.onResume();
		
	}

}

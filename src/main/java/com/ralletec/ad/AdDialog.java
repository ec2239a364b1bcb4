/*
 * Shows a dialog holding an auto-scrolling ad gallery built by AdGalleryHelper, stretched to the
 * full display width, with a button that dismisses it. The constructor builds and starts
 * everything, so callers only need show() and dismiss().
 */
package com.ralletec.ad;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralletec.wifishareV2.R;

import java.util.ArrayList;

public class AdDialog {
	Dialog dialog ;
	RelativeLayout container;
	AdGalleryHelper helper;
	Button dismissButton;
	
	public AdDialog(Context context, ArrayList<AdItem> adItems){
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(R.layout.ad_dialog);
		
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		container = (RelativeLayout)dialog.findViewById(R.id.home_gallery); 	
		
		dismissButton = (Button)dialog.findViewById(R.id.btnDismiss);		
		
		// Ads advance every 5000 ms; the helper's root view is added to the dialog layout and
		// scrolling starts before the dialog is shown.
		helper = new AdGalleryHelper(context, adItems, 5000);
		container.addView(helper.getRoot());
		helper.start();
		
		Display d = mWindowManager.getDefaultDisplay();
		// The window is widened to the default display's width so the gallery spans the screen;
		// only the width attribute is changed.
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = d.getWidth();
		dialog.getWindow().setAttributes(p);
		
		dismissButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

	}
	
	public void show(){
		dialog.show();
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
}

/*
 * Inflates a layout holding an AdGallery plus a RadioGroup of indicator dots, one dot per ad item.
 * It keeps the checked dot in step with the gallery's selection through an OnSelectListener.
 * getRoot supplies the view to embed, and start begins auto-scrolling.
 */
package com.ralletec.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;

public class AdGalleryHelper {
	private Context context;
	RelativeLayout root;
	private LayoutInflater inflater;
	private RadioGroup markGroup;
	private TextView newsText;
	private AdGallery gallery;
	
	public AdGalleryHelper(Context context,ArrayList<AdItem> items,int period){
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		root = (RelativeLayout) inflater.inflate(R.layout.adgallery_hellper, null);
		markGroup = (RadioGroup) root.findViewById(R.id.home_pop_gallery_mark);
		
		Bitmap mBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.point_1);
		// Each dot is sized from the point_1 drawable's pixel width and height, passed through
		// dpToPx.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppManager.getCommonUtils().dpToPx(this.context,mBitmap.getWidth()),AppManager.getCommonUtils().dpToPx(this.context,mBitmap.getHeight()));

		// one indicator dot per ad item
		for(int i =0;i<items.size();i++)
		{
			RadioButton mRadioButton = new RadioButton(this.context);
			// Ids are 4660 plus the index. onSelect reads the id back from the child at the same
			// position, so dot order must match item order.
			mRadioButton.setId(i+4660);
			mRadioButton.setButtonDrawable(this.context.getResources().getDrawable(R.drawable.gallery_selector));
			markGroup.addView(mRadioButton, params);
		}
		
		newsText = (TextView)root.findViewById(R.id.news_gallery_text);
		gallery = (AdGallery)root.findViewById(R.id.gallerypop);	
		
		gallery.setData(items, period, new OnSelectListener(){
			@Override
			public void onSelect(int pos) {
				if(markGroup != null){
					// pos is used as a child index of the group, which holds one dot per item;
					// selecting item 2 checks the third dot.
					int x = markGroup.getChildAt(pos).getId();
					markGroup.check(x);
				}
				if(newsText!=null){
				}
			}
		});
	}
	
	public RelativeLayout getRoot(){
		return root;
	}
	
	public void start(){
		// The run flag must be set here, or the scheduled ticks do nothing until the first touch
		// ends.
		gallery.setRunFlag(true);
		gallery.startAutoScroll();
	}
}

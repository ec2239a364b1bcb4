/*
 * A round avatar widget that inflates layout_circle_img, keeps its two image views and adds the
 * root as its child. Both setImgHead overloads write to the icon view, one from a resource id and
 * one from a bitmap. setIcon and hidePic act on the second, overlay picture view instead.
 */
package com.ralletec.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralletec.wifishareV2.R;

public class CircleImgHead extends RelativeLayout {

    private ImageView iconImage, picImage;

    public CircleImgHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = initView();
        addView(view);
    }

    private ViewGroup initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_circle_img, this, false);
        iconImage = (ImageView) rootView.findViewById(R.id.settings_imgIcon);
        picImage = (ImageView) rootView.findViewById(R.id.img_setPic);
        return (ViewGroup) rootView;
    }

    public void hidePic() {
        picImage.setVisibility(View.GONE);
    }

    /**
     * This writes to picImage, not iconImage. After hidePic the image stays GONE, because nothing
     * here makes it visible again.
     */
    public void setIcon(int resourceId) {
        picImage.setImageResource(resourceId);
    }

    public void setImgHead(int resourceId) {
        iconImage.setImageResource(resourceId);
    }

    public void setImgHead(Bitmap mBitmap) {
        iconImage.setImageBitmap(mBitmap);
    }

}

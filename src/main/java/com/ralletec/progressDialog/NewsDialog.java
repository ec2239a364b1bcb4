/*
 * Shows a news popup with text and a remote image as soon as the object is constructed. The
 * constructor builds the dialog on the AppServices activity and sizes it to the display width.
 * initViews binds the views, sets up BitmapUtils and starts the image load without blocking, and
 * NewsImageCallback cross-fades the bitmap in when it arrives. Close hides the dialog. Details
 * hides it, sends message 1 to the main handler and opens the event page through ShopLauncher.
 */
package com.ralletec.progressDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.ralletec.utils.AppServices;
import com.ralletec.utils.Logger;
import com.ralletec.utils.MessageSender;
import com.ralletec.utils.RodecellTextView;
import com.ralletec.utils.ServerUrls;
import com.ralletec.utils.ShopLauncher;
import com.ralletec.wifishareV2.R;

public class NewsDialog implements View.OnClickListener {
    public Context context;
    Dialog dialog;
    ImageView closeButton;
    ImageView imageView;
    RodecellTextView newsTextView;
    Button detailsButton;
    /**
     * A fully transparent color that serves as the first layer of the fade-in.
     */
    ColorDrawable placeholderDrawable = new ColorDrawable(0);
    String imageUrl;
    String newsText;
    public BitmapUtils bitmapUtils;

    public NewsDialog(Context context, String imageUrl, String newsText) {
        this.context = context;
        this.imageUrl = imageUrl;
        this.newsText = newsText;
        // The field is always null in a new instance, so this block always runs; on an exception
        // the trace is printed and the dialog may be left null or not shown.
        if (dialog == null) {
            try {
                // The dialog is built on AppServices' activity, and the width comes from the window
                // manager of that same activity.
                dialog = new Dialog(AppServices.getActivity(),
                        R.style.CustomProgressDialog);
                dialog.setContentView(R.layout.treasures);
                initViews();
                WindowManager m = AppServices.getActivity()
                        .getWindowManager();
                Display d = m.getDefaultDisplay();
                WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                // Uses the full width of the activity's display, so the popup spans the screen.
                p.width = d.getWidth();
                dialog.getWindow().setAttributes(p);
                dialog.show();
            } catch (Exception mDialogError) {
                mDialogError.printStackTrace();
            }
        }
    }

    /**
     * Cross-fades from the transparent placeholder to the loaded bitmap over 500 ms.
     */
    private void fadeInImage(ImageView v, Bitmap bitmap) {
        TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{
                placeholderDrawable, new BitmapDrawable(v.getResources(), bitmap)});
        v.setImageDrawable(drawable);
        drawable.startTransition(500);
    }

    public void initViews() {
        closeButton = (ImageView) dialog.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        imageView = (ImageView) dialog.findViewById(R.id.image);
        detailsButton = (Button) dialog.findViewById(R.id.details);
        detailsButton.setOnClickListener(this);
        newsTextView = (RodecellTextView) dialog.findViewById(R.id.text);
        newsTextView.setText(newsText);
        // BitmapUtils uses the constructor's context while the dialog uses the AppServices
        // activity. The same default image covers both loading and failure, bitmaps use RGB_565
        // and the disk cache, and their maximum size is the screen size scaled down by 3.
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.ic_wifipice_defa);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_wifipice_defa);
        bitmapUtils
                .configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDiskCacheEnabled(true);
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
                .getScreenSize(context).scaleDown(3));
        bitmapUtils.display(imageView, imageUrl, new NewsImageCallback());
    }

    /**
     * Shows the dialog again after a close; it does nothing when construction left the dialog
     * null.
     */
    public void showDialog() {
        if (null != dialog) {
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // Uses hide rather than dismiss, so showDialog can bring the same dialog back.
                dialog.hide();
                break;
            case R.id.details:
                dialog.hide();
                ShopLauncher shopLauncher = new ShopLauncher();
                String url = ServerUrls.eventPuzzleUrl;
                // Message 1 goes to the main handler before the web page is opened under the
                // wifishare title.
                MessageSender.send(AppServices.getMainHandler(), 1, null);
                String name = context.getResources().getString(R.string.wifishare);
                shopLauncher.openWebPage(url, name, true);
                break;
        }
    }

    /**
     * Routes the library callbacks to typed methods; each cast assumes the container is an
     * ImageView, as it is for the display call in initViews.
     */
    public class NewsImageCallback extends DefaultBitmapLoadCallBack {

        @Override
        public void onLoadCompleted(View container, String uri, Bitmap bitmap,
                                    BitmapDisplayConfig config, BitmapLoadFrom from) {
            this.onImageLoaded((ImageView) container, uri, bitmap, config, from);
        }

        @Override
        public void onLoading(View container, String uri,
                              BitmapDisplayConfig config, long total, long current) {
            onImageLoading((ImageView) container, uri, config, total, current);
        }

        public void onImageLoaded(ImageView container, String uri,
                                  Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            Logger.log("news onLoadCompleted =" + uri);
            NewsDialog.this.fadeInImage(container, bitmap);
        }

        public void onImageLoading(ImageView container, String uri,
                                   BitmapDisplayConfig config, long total, long current) {
            // Load progress is only logged and never shown to the user.
            Logger.log("news onLoading =" + uri + ",current = " + current);
        }
    }

}

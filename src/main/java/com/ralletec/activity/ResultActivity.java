/*
 * Shows a QR code image built with QrCodeEncoder from a fixed text, and registers itself as the
 * app's current activity on resume.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.ralletec.utils.AppManager;
import com.ralletec.wifishareV2.R;
import com.zxing.encoding.QrCodeEncoder;

/**
 * Description:二维码显示页面
 */

public class ResultActivity extends Activity {
    private ImageView resultImage;
    private TextView resultText;

    /**
     * Encodes qrUrl into a 350-pixel bitmap and puts it on result_image. An empty string leaves
     * the image unchanged, and a WriterException is only printed.
     */
    public void generateQrCode(String qrUrl) {
        resultImage = (ImageView) findViewById(R.id.result_image);
        try {
            if (!qrUrl.equals("")) {//不能为空
                //二维码的宽和高
                int mWid = 350;
                Bitmap bitmap = QrCodeEncoder.createQrCode(qrUrl, mWid);
                resultImage.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        getIntent().getExtras();
        //引用布局文件中的组件
        resultImage = (ImageView) findViewById(R.id.result_image);
        resultText = (TextView) findViewById(R.id.result_text);
        // The QR code is generated once, on creation, after the views are bound.
        generateQrCode("www.sharehost.example/scs?FUNCTION=1&tcdd=2");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getAppUtils().setCurrentActivity(this);
    }
}

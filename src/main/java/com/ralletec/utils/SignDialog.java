/*
 * Shows a full-width dialog with a cancel button. playAnimation fades an image in over 3 s and
 * then closes the dialog 4 s after the call, about 1 s after the fade completes.
 */
package com.ralletec.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.ralletec.wifishareV2.R;

import java.util.Timer;
import java.util.TimerTask;

public class SignDialog
{
    Context context;
    Dialog dialog;
    Button cancelButton;
    ImageView animImage;

    public SignDialog(Context context)
    {
        this.context = context;
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(R.layout.layout_dialog_sign);
        cancelButton = ((Button) dialog.findViewById(R.id.cancel));
        animImage = (ImageView) dialog.findViewById(R.id.imgAnim);

        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = display.getWidth();
        dialog.getWindow().setAttributes(layoutParams);

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }

    public void show()
    {
        dialog.show();
    }

    public void dismiss()
    {
        dialog.dismiss();
    }

    public void playAnimation()
    {
        AlphaAnimation animationAlpha = new AlphaAnimation(0.0f, 1.0f);
        animationAlpha.setDuration(3000);
        animImage.startAnimation(animationAlpha);
        // A one-shot Timer runs the close on its own background thread. Dialog.dismiss can be
        // called from any thread, and cancelling the timer inside the task ends that thread. If
        // cancel already closed the dialog, this second dismiss changes nothing.
        final Timer _timer = new Timer();
        _timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                _timer.cancel();
                dismiss();
            }
        }, 4000);
    }
}

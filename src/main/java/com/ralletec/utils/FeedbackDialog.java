/*
 * Shows a full-width feedback dialog. Its commit button submits the typed contact text through the
 * server API with the caller's handler, and its cancel button closes the dialog. After a submit,
 * the commit button is greyed and cannot be clicked until resetCommitButton restores it, so one
 * dialog instance can send again only after that call.
 */
package com.ralletec.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralletec.wifishareV2.R;

public class FeedbackDialog
{
    Context context;
    Dialog dialog;
    Button commitButton;
    Button cancelButton;
    EditText contactInput;
    Handler handler;

    public FeedbackDialog(Context context, Handler handler)
    {
        this.context = context;
        this.handler = handler;
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(R.layout.layout_dialog_suggestion);
        contactInput = (EditText) dialog.findViewById(R.id.feedBack_editContact);
        commitButton = ((Button) dialog.findViewById(R.id.feedBack_btnCommit));
        cancelButton = ((Button) dialog.findViewById(R.id.feedBack_btnCancel));

        // The window width is set to the full display width in pixels, and the height is left as
        // the dialog style gives it.
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = display.getWidth();
        dialog.getWindow().setAttributes(layoutParams);

        commitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Whitespace is trimmed first, so input of only spaces counts as empty and shows
                // the not-null toast instead of being sent.
                String contact = contactInput.getText().toString().trim();
                if (contact.length() == 0)
                {
                    Toast.makeText(FeedbackDialog.this.context,
                            R.string.my_question_not_null, Toast.LENGTH_SHORT).show();
                } else
                {
                    AppServices.getServerApi().commitFeed(FeedbackDialog.this.handler, null, contact);
                    // Clicks are disabled right after the call, so a second tap cannot send the
                    // same text again until resetCommitButton runs.
                    commitButton
                            .setBackgroundResource(R.drawable.bg_btn_send_msg_pressed);
                    commitButton.setClickable(false);
                }
            }
        });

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

    public void resetCommitButton()
    {
        // The null check lets this run even if the layout has no such button. It reverses the
        // pressed background and the disabled state that commit sets.
        if (commitButton != null)
        {
            commitButton.setBackgroundResource(R.drawable.bg_btn_send_msg_unpress);
            commitButton.setClickable(true);
        }
    }
}

package com.ralletec.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.ralletec.wifishareV2.R;

/**
 * Asks before deleting one feedback thread. The reply comes to the handler as message 79.
 */
public class DeleteFeedDialog
{
    Context context;
    Handler handler;
    String memberId;
    String logId;

    public DeleteFeedDialog(Context context, Handler handler, String memberId, String logId)
    {
        this.context = context;
        this.handler = handler;
        this.memberId = memberId;
        this.logId = logId;
    }

    public void showDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.warn);
        builder.setMessage(R.string.my_question_delete);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                AppManager.getRequestManager().deleteFeed(handler, memberId, logId, 79);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}

/*
 * Shows a full-width dialog where the user types who invited them. Confirm validates the code and
 * sends it through the request manager with the caller's handler and the number 71, leaving the
 * dialog open. The caller can then show an error with setMessage or close the dialog with dismiss;
 * cancel only dismisses.
 */
package com.ralletec.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralletec.wifishareV2.R;

public class InviteDialog {

	
	Context context;
	Dialog dialog;
	EditText inputEdit;
	Button confirmButton;
	Button cancelButton;
	TextView messageView;
	Handler handler;

	public InviteDialog(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);

		dialog.setContentView(R.layout.layout_dialog_who_invite_me);
		
		inputEdit = (EditText) dialog.findViewById(R.id.whoInvitedMe_edit);
		confirmButton = (Button) dialog.findViewById(R.id.whoInvitedMe_btn);
		cancelButton = (Button) dialog.findViewById(R.id.whoInvitedMe_btnCancel);
		messageView = (TextView) dialog.findViewById(R.id.invite_message);
		
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay();
		// The window width is set to the display width so the dialog spans the screen.
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = d.getWidth();
		dialog.getWindow().setAttributes(p);
		
		confirmButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (validateInput()){
					AppManager.getRequestManager().addSpreadMessage(InviteDialog.this.handler,inputEdit.getText().toString().trim(),71); 
				}
			}
			
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}
			
		});
	}
	
	private boolean validateInput(){
		String message = inputEdit.getText().toString().trim();
		
		// Rejects empty input and any code that starts with 0. For example, "0123" shows the toast
		// and nothing is sent, while "123" passes.
		if (message==null||message.length()==0||message.startsWith("0")){
			AppManager.getToastHelper().showToast(R.string.who_invite_me_invite_code_not_null);
			return false;
		}
		return true;
	}
	
	public void show(){
		dialog.show();
	}
	
	public void setMessage(int resId){
		if (messageView!=null){
			// The error text is drawn in opaque red.
			messageView.setTextColor(Color.parseColor("#ffff0000"));
			messageView.setText(resId);
		}
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
}

/*
 * Asks for a parental PIN in a fresh AlertDialog on each show call. The type sets which error
 * line, if any, is shown above the field. OK with fewer than 6 characters reopens the dialog with
 * the length error. Longer input is handed to the registered OnPassSendListener, which decides
 * whether to reopen it with the wrong-PIN type.
 */
package com.tellato.dtv.programsend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellato.phone.activity.R;

public class PassEnterDialog {
	public static final int DIALOG_TYPE_NORMAL = 0;
	public static final int DIALOG_TYPE_ERROR_PASSWRONG = 1;
	public static final int DIALOG_TYPE_ERROR_LENGTH = 2;

	private Context mContext;
	private OnPassSendListener mOnPassSendListener;

	public PassEnterDialog(Context context) {
		mContext = context;
	}

	public void show(int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.enter_parent_pin);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_password, null);
		builder.setView(view);
		final EditText edit = (EditText) view.findViewById(R.id.edit_pass);
		TextView ErrorText = (TextView) view.findViewById(R.id.text_error);
		// DIALOG_TYPE_NORMAL hides the error line. An unknown type leaves the layout's own default
		// for it.
		switch (type) {
		case DIALOG_TYPE_NORMAL:
			ErrorText.setVisibility(View.GONE);
			break;
		case DIALOG_TYPE_ERROR_PASSWRONG:
			ErrorText.setText(R.string.parent_pin_wrong);
			ErrorText.setVisibility(View.VISIBLE);
			break;
		case DIALOG_TYPE_ERROR_LENGTH:
			ErrorText.setText(R.string.must_enter_6num);
			ErrorText.setVisibility(View.VISIBLE);
		default:
			break;
		}
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String pass = edit.getText().toString();
						// Only the length is checked here. Six or more characters, of any kind, go
						// to the listener unchanged.
						if (pass.length() < 6) {
							show(DIALOG_TYPE_ERROR_LENGTH);
						} else if (mOnPassSendListener != null) {
							// With no listener set, a PIN of valid length is silently dropped when
							// the dialog closes.
							mOnPassSendListener.OnPassSend(pass);
						}
					}
				});
		// A null listener just dismisses the dialog without notifying anyone.
		builder.setNegativeButton(android.R.string.cancel, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public interface OnPassSendListener {
		void OnPassSend(String pass);
	}

	public void setOnPassSendListener(OnPassSendListener onPassSendListener) {
		mOnPassSendListener = onPassSendListener;
	}
}

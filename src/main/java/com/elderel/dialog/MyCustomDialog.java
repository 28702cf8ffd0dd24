package com.elderel.dialog;

import android.content.Context;

/**
 * The "please log in" prompt shown to guests; the layout and buttons are those of IssueDialog.
 */
public class MyCustomDialog extends IssueDialog {

	public interface OnCustomDialogListener extends IssueDialog.OnCustomDialogListener {
	}

	public MyCustomDialog(Context context, OnCustomDialogListener customDialogListener) {
		super(context, null, customDialogListener);
	}
}

package com.talnelix.mojo;

import android.app.ProgressDialog;
import android.content.Context;

/** The one progress dialog on screen, shown and removed by the screens while they load. */
public class CustomDialog {
	private static ProgressDialog mDialog = null;

	public static void showProgressDialog(Context context, String message, boolean cancelable) {
		// Only one dialog is kept, so showing another dismisses the previous one first.
		removeDialog();
		mDialog = ProgressDialog.show(context, "", message, true, cancelable);
	}

	public static void removeDialog() {
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
		// Cleared even when not showing, so a dismissed dialog is not held.
		mDialog = null;
	}
}

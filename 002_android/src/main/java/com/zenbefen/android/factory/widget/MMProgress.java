/*
 * Shows a progress dialog at once and returns it, so the caller can dismiss it when the work ends.
 */
package com.zenbefen.android.factory.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A progress dialog with a message from the resources. */
public class MMProgress {

	public static ProgressDialog showProgressDlg(Context context, CharSequence title, int msgRes,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		// msgRes must be a string resource id; getString throws for an unknown one.
		return ProgressDialog.show(context, title, context.getString(msgRes), indeterminate, cancelable, cancelListener);
	}
}

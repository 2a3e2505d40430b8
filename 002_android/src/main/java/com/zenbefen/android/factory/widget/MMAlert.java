package com.zenbefen.android.factory.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

/** The app's dialogs: a text input, a dialog around a view, and two-button alerts. */
public class MMAlert {

	public interface OnDialogClick {
		/** The OK button, with the text typed. */
		void onOkListener(String content);

		/** Before the dialog shows, to fill the input. */
		void onClickPreListener(EditText et);

		void onCancelListener(EditText et);
	}

	public static void showInputDialog(Context context, String title, final OnDialogClick click) {
		final EditText input = new EditText(context);
		input.setSingleLine(true);
		// Called before the dialog is built so the input can be prefilled; click must not be null.
		click.onClickPreListener(input);
		new AlertDialog.Builder(context).setTitle(title).setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is read when OK is pressed, not when the dialog opens.
						click.onOkListener(input.getText().toString());
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						click.onCancelListener(input);
					}
				}).show();
	}

	/** Shows view in a dialog of the given size; cancelable says whether a touch outside closes it. */
	public static Dialog showAlert(Context context, View view, boolean cancelable, int width, int height) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view, new ViewGroup.LayoutParams(width, height));
		// This covers only touches outside; the back key is left at the Dialog default.
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.show();
		// The window itself is sized too, as the content's params alone do not size the dialog
		// window.
		dialog.getWindow().setLayout(width, height);
		return dialog;
	}

	public static void showAlert(Context context, String msg, String title, String posText, String negText,
			DialogInterface.OnClickListener posClick, DialogInterface.OnClickListener negClick) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(posText, posClick).setNegativeButton(negText, negClick).show();
	}

	public static void showAlert(Context context, String msg, String title,
			DialogInterface.OnClickListener posClick, DialogInterface.OnClickListener negClick) {
		// Uses the platform's OK and Cancel labels.
		showAlert(context, msg, title, context.getString(android.R.string.ok),
				context.getString(android.R.string.cancel), posClick, negClick);
	}
}

/*
 * Wraps an AlertDialog in a jdeferred DeferredObject so a caller shows a dialog and reacts to the
 * choice through its promise: the positive button resolves, while the negative button and
 * cancelling reject, each with null. Resolve and reject both dismiss the dialog first if it is
 * showing, so settling the promise from code also closes it. The nested Builder collects texts
 * with empty defaults and hands them to the constructor, where an empty value leaves that part of
 * the dialog out.
 */
package de.cyreno.android.libs.common_ui.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import de.cyreno.android.libs.common_ui.R;

import org.jdeferred.Deferred;
import org.jdeferred.impl.DeferredObject;

public class DeferredDialog extends DeferredObject {

	private final AlertDialog dialog;

	/**
	 * Null texts are not accepted, since isEmpty and length would throw. A non-zero string
	 * resource id wins over the message. The negative button always exists, labelled with the
	 * generic OK string when the reject text is empty, so every dialog can reject.
	 */
	public DeferredDialog(Context context, String title, CharSequence message, String resolveButtonText, String rejectButtonText, int stringResourceId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		if (!title.isEmpty()) {
			builder.setTitle(title);
		}

		if (stringResourceId != 0) {
			builder.setMessage(stringResourceId);
		} else if (message.length() > 0) {
			builder.setMessage(message);
		}

		if (!resolveButtonText.isEmpty()) {
			builder.setPositiveButton(resolveButtonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					resolve(null);
				}
			});
		}

		builder.setNegativeButton(rejectButtonText.isEmpty() ? context.getString(R.string.generic_ok) : rejectButtonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				reject(null);
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				reject(null);
			}
		});

		dialog = builder.create();
	}

	public void show() {
		dialog.show();
		// The message view exists only once the dialog is shown, so link handling is set here
		// rather than at construction; it is null when the dialog has no message.
		TextView msgView = (TextView) dialog.findViewById(android.R.id.message);
		if (msgView != null) {
			msgView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	private void hideDialog() {
		// Lets resolve or reject run after the dialog is already gone, as after a cancel, which
		// has dismissed it.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public Deferred resolve(Object resolve) {
		hideDialog();
		// Dismissing before settling means callbacks attached to the promise run with the dialog
		// already closed.
		return super.resolve(resolve);
	}

	@Override
	public Deferred reject(Object reject) {
		hideDialog();
		return super.reject(reject);
	}

	public static class Builder {

		private Context context;
		/**
		 * Empty defaults make the constructor drop the title, message and positive button unless
		 * they are set.
		 */
		private String title = "";
		private CharSequence message = "";
		private String resolveText = "";
		private String rejectText = "";
		/**
		 * Zero means no resource; any non-zero id replaces the CharSequence message.
		 */
		private int stringResourceId = 0;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setResolveText(String resolveText) {
			this.resolveText = resolveText;
			return this;
		}

		public Builder setRejectText(String rejectText) {
			this.rejectText = rejectText;
			return this;
		}

		public Builder setStringResourceId(int resId) {
			this.stringResourceId = resId;
			return this;
		}

		public DeferredDialog create() {
			return new DeferredDialog(context, title, message, resolveText, rejectText, stringResourceId);
		}

	}

}

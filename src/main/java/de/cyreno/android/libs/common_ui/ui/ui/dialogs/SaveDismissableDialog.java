/*
 * Dialog whose dismiss() runs the platform dismiss only on the first call and ignores every later
 * call. The flag is never reset, so once one dismiss has run, later dismiss calls on this instance
 * do nothing.
 */
package de.cyreno.android.libs.common_ui.ui.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class SaveDismissableDialog extends Dialog {

    private boolean dismissed = false;

    public SaveDismissableDialog(final Context context) {
        super(context);
    }

    public SaveDismissableDialog(final Context context, final int theme) {
        super(context, theme);
    }

    protected SaveDismissableDialog(final Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void dismiss() {
        if (!dismissed) {
            dismissed = true;
            super.dismiss();
        }
    }

}

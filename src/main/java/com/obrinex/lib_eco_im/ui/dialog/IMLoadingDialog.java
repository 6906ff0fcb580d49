/*
 * Presets a ProgressDialog to an indeterminate spinner showing the given message; outside taps
 * don't dismiss it, though the back key still can.
 */
package com.obrinex.lib_eco_im.ui.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A spinning wait dialog with a message; not dismissed by a touch outside it.
 */
public class IMLoadingDialog extends ProgressDialog {

    public IMLoadingDialog(Activity activity, String message) {
        super(activity);
        setMessage(message);
        setIndeterminate(true);
        setCanceledOnTouchOutside(false);
    }
}

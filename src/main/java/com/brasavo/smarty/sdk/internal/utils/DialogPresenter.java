package com.brasavo.smarty.sdk.internal.utils;

import android.app.Dialog;

/**
 * Shows one dialog at a time: showing a dialog first dismisses the one shown before.
 */
public class DialogPresenter {
    private Dialog dialog;

    public void show(Dialog dialog) {
        if (this.dialog != dialog) {
            dismiss();
        }
        this.dialog = dialog;
        dialog.show();
    }

    /**
     * Dismisses the dialog shown last, if it is still showing. Safe to call when none is shown.
     */
    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}

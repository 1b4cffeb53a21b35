/*
 * Shows alert dialogs and one tracked progress dialog. The static progressDialog is the dialog
 * that showProgress replaces and dismissProgress closes, and isShowing reports on it. A second
 * showProgress therefore closes the first dialog before opening its own.
 */
package com.zenbefen.android.factory.util.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * One progress dialog at a time. dismissProgress may be called from any thread.
 */
public class DialogUtil {
    private static ProgressDialog progressDialog;

    public interface OnDialogClickListener {
        void onClick();
    }

    /**
     * A message with an OK button and, when showCancel, a cancel button; style is the caller's
     * style code, the same plain dialog for every one.
     */
    public static void showCustomDialog(Context context, boolean cancelable, String title, String message, String ok,
                                        final OnDialogClickListener okListener, boolean showCancel, String cancel,
                                        final OnDialogClickListener cancelListener, int style) {
        // Each button runs its listener only when one is given; the dialog closes on either button
        // in any case.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(cancelable).setTitle(title).setMessage(message)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (okListener != null) {
                            okListener.onClick();
                        }
                    }
                });
        if (showCancel) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cancelListener != null) {
                        cancelListener.onClick();
                    }
                }
            });
        }
        builder.show();
    }

    public static void showProgress(Context context, String msg, boolean cancelable) {
        // Dismissing first keeps a single tracked dialog; otherwise the earlier one would stay on
        // screen with no reference left to close it.
        dismissProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public static boolean isShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public static void dismissProgress() {
        // The field is read and cleared at once, so a later call finds null and does nothing, and
        // isShowing turns false at once, even before a posted dismissal has run.
        final ProgressDialog dialog = progressDialog;
        progressDialog = null;
        if (dialog == null) {
            return;
        }
        Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    // its window is already gone
                }
            }
        };
        // On the main thread the dialog is dismissed at once; from any other thread the dismissal
        // is posted to the main looper, where window changes must happen.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismiss.run();
        } else {
            new Handler(Looper.getMainLooper()).post(dismiss);
        }
    }
}

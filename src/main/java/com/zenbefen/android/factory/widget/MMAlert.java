/*
 * Two static builders that show an AlertDialog at once and return it. The first lists items and
 * reports the tapped index. The second shows a message with OK and cancel buttons, defaulting to
 * "确定" and "取消", and adds a text input only when hint is non-null.
 */
package com.zenbefen.android.factory.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * The list alert (one choice of items) and the confirm alert (a message with OK and cancel,
 * and an input when a hint is given).
 */
public class MMAlert {

    public interface OnAlertSelectId {
        void onClick(int whichButton);
    }

    public interface OnDialogClick {
        void onOkListener(String content);

        void onClickPreListener(EditText et);

        void onCancelListener(EditText et);
    }

    /**
     * exit is the text of the closing button, "取消" when null.
     */
    public static AlertDialog showAlert(Context context, String title, String[] items, String exit, final OnAlertSelectId listener) {
        return new AlertDialog.Builder(context).setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the item's index in items; tapping an item also closes the
                        // dialog.
                        listener.onClick(which);
                    }
                })
                .setNegativeButton(exit == null ? "取消" : exit, null)
                .show();
    }

    public static AlertDialog showAlert(Context context, String hint, String message, String title, String ok, String cancel,
                                        final OnDialogClick listener, boolean cancelable) {
        // With a null hint there is no input: setView gets null, OK passes null content and cancel
        // passes a null EditText.
        final EditText input = hint == null ? null : new EditText(context);
        if (input != null) {
            input.setHint(hint);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(input)
                .setCancelable(cancelable)
                .setPositiveButton(ok == null ? "确定" : ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the input's text at the moment OK is tapped.
                        listener.onOkListener(input == null ? null : input.getText().toString());
                    }
                })
                .setNegativeButton(cancel == null ? "取消" : cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancelListener(input);
                    }
                });
        AlertDialog dialog = builder.show();
        // Runs after show, with the input or null, so the caller can work on the input of the
        // visible dialog before any button is pressed.
        listener.onClickPreListener(input);
        return dialog;
    }
}

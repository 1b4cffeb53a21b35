/*
 * Builds a dialog with no window title from the custom_dialog layout, then fills that layout's
 * title, message and button row in place. Each button gets width 0 and weight 1, so the row splits
 * its width evenly among however many are added.
 */
package com.zenbefen.android.factory.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;

/**
 * A dialog of a title, a message and a row of buttons.
 */
public class CustomDialog extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private LinearLayout buttonLayout;

    public CustomDialog(Context context) {
        super(context);
        // Must come before setContentView; asking for a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        buttonLayout = (LinearLayout) findViewById(R.id.dialog_buttons);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void addButton(String text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.parseColor("#ec5a70"));
        button.setGravity(Gravity.CENTER);
        // Only this listener runs on a tap; the dialog stays open unless the listener dismisses
        // it.
        button.setOnClickListener(listener);
        buttonLayout.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }
}

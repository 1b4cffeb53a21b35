/*
 * Builds a bottom strip of controls that spans the width, leaves the screen behind undimmed, lets
 * outside touches through, and routes its events to the activity. Seek bar changes go to the
 * activity as listener, play/pause taps to control(), and close or cancel to finish(). The
 * activity drives the display back through setMax, setProgress, setTimeProgress and startRecord.
 */
package com.zenbefen.android.factory.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.factory.ModSpotStyle7LivePlayActivity;
import com.zenbefen.android.factory.bean.SpotBean;
import com.zenbefen.android.factory.comptencentplayer.Interface.TencentLivePlayer;
import com.zenbefen.android.factory.modspotstyle7.R;

import java.util.Locale;

/**
 * The controls over a recorded spot: play/pause (tv_control, its tag true while playing), the
 * seek bar, the elapsed and total time, and close. Closing it closes the screen.
 */
public class Spot7ShowHostPlayerDialog extends Dialog {
    /**
     * Public so the activity can read or change its tag and image; startRecord sets the tag to
     * true.
     */
    public ImageView tv_control;
    private final SeekBar seekBar;
    private final TextView time;

    public Spot7ShowHostPlayerDialog(Context context, final ModSpotStyle7LivePlayActivity activity, TencentLivePlayer player, SpotBean spot) {
        super(context);
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.spot7_player_dialog);
        Window window = getWindow();
        // A transparent background, so only the layout's own drawing shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touches outside the dialog go on to the windows behind it instead of being taken by the
        // dialog.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // Keeps the playing video behind the strip undimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        tv_control = (ImageView) findViewById(R.id.tv_control);
        seekBar = (SeekBar) findViewById(R.id.spot7_seek_bar);
        time = (TextView) findViewById(R.id.spot7_time);
        // The activity itself implements OnSeekBarChangeListener, so drag handling lives there.
        seekBar.setOnSeekBarChangeListener(activity);
        tv_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.control();
            }
        });
        findViewById(R.id.spot7_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so the cancel listener below runs and closes the
                // activity; the back key cancels too and ends the same way.
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });
    }

    /**
     * Shows the controls in the playing state.
     */
    public void startRecord() {
        // A Boolean tag, so anything reading it must cast it and must allow for null before this
        // is first called.
        tv_control.setTag(true);
        tv_control.setImageResource(R.drawable.spot7_tx_live_player_play);
    }

    public void setMax(int max) {
        // Set before setProgress, since SeekBar clamps progress to 0..max.
        seekBar.setMax(max);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    /**
     * "elapsed/total", as mm:ss.
     */
    public void setTimeProgress(int duration, int current) {
        // E.g. duration 90000 and current 65000 give "01:05/01:30".
        time.setText(clock(current) + "/" + clock(duration));
    }

    private static String clock(int millis) {
        // Minutes do not wrap at an hour: 3725000 ms gives 62 minutes and 3725 % 60 = 5 seconds,
        // so "62:05". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d", millis / 60000, millis / 1000 % 60);
    }
}

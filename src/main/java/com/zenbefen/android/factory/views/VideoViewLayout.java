/*
 * A live or on-demand video screen: a VideoView overlaid with a logo, a programme name and back,
 * full-screen and share buttons. The buttons forward taps to a VideoLayoutListener. Setup uses
 * chained setters, and then setVideoUrl starts playback. The host activity forwards orientation
 * and lifecycle calls. Portrait height comes from the screen width and the stored ratio; landscape
 * matches the parent.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;

import java.util.Map;

/**
 * The live player: a VideoView with the channel logo, the programme name and back, full screen
 * and share buttons, which call back the VideoLayoutListener. Upright it takes the video's
 * ratio of the width; lying down, the whole screen.
 */
public class VideoViewLayout extends RelativeLayout {
    private final VideoView videoView;
    private final ImageView logo;
    private final TextView programName;
    private VideoLayoutListener listener;
    /**
     * Defaults to 4:3 unless setVideoLayoutBaseData supplies two positive values.
     */
    private int ratioWidth = 4;
    private int ratioHeight = 3;
    /**
     * Stays 0 until setVideoLayoutBaseData runs, which makes a portrait height of 0.
     */
    private int width;
    private boolean isLive;
    /**
     * Stays null until setVideoUrl, so onResume does not start a player with no source.
     */
    private String url;

    public interface VideoLayoutListener {
        void back();

        void fullScreen();

        void share();

        void comment();

        void finish();

        void loadVideoUrl(String url);
    }

    public VideoViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.video_view_layout, this);
        videoView = (VideoView) findViewById(R.id.video_view);
        logo = (ImageView) findViewById(R.id.video_logo);
        programName = (TextView) findViewById(R.id.video_program_name);
        findViewById(R.id.video_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button handlers call the listener without a null check, so a listener must
                // be set before the buttons can be tapped.
                listener.back();
            }
        });
        findViewById(R.id.video_full_screen).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.fullScreen();
            }
        });
        findViewById(R.id.video_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.share();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only a non-live video reports finish when playback completes, and only if a
                // listener is set.
                if (!isLive && listener != null) {
                    listener.finish();
                }
            }
        });
    }

    /**
     * The video's ratio, and the screen width it is fitted to.
     */
    public VideoViewLayout setVideoLayoutBaseData(Map<String, String> module_data, int ratioWidth, int ratioHeight, int width) {
        // If either value is zero or negative, both are ignored and the previous ratio stays.
        if (ratioWidth > 0 && ratioHeight > 0) {
            this.ratioWidth = ratioWidth;
            this.ratioHeight = ratioHeight;
        }
        this.width = width;
        return this;
    }

    public VideoViewLayout setOnVideoLayoutListener(VideoLayoutListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * A live stream (id is its channel) does not end; anything else tells finish when it has.
     */
    public VideoViewLayout setLiveVideoData(boolean isLive, String id) {
        this.isLive = isLive;
        return this;
    }

    public VideoViewLayout displayLogo(String url) {
        // Goes through the five-argument overload, so the logo shows the loading_50 placeholder
        // until the image arrives; the zero sizes are not used.
        ImageLoaderUtil.loadingImg(getContext(), url, logo, 0, 0);
        return this;
    }

    public VideoViewLayout setProgramName(String name) {
        programName.setText(name);
        return this;
    }

    public void setVideoUrl(String url) {
        this.url = url;
        // Playback starts at once; the url is kept for onResume.
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    public void onOrientationPortrait() {
        // The multiplication comes first so integer division loses less; a width of 1080 at 16:9
        // gives 1080 * 9 / 16 = 607.
        setHeight(width * ratioHeight / ratioWidth);
    }

    public void onOrientationLandscape() {
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void setHeight(int height) {
        // Needs layout params already set, so this only works once the view has been added to a
        // parent.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);
    }

    public void onResume() {
        if (url != null) {
            videoView.start();
        }
    }

    public void onStop() {
        // Pausing keeps the position, so onResume's start continues from there.
        videoView.pause();
    }

    public void onDestroy() {
        // Releases the player; call this when the screen is destroyed, after onStop.
        videoView.stopPlayback();
    }
}

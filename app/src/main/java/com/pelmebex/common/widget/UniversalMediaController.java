/*
 * Holds a player set by UniversalVideoView.setMediaController; its buttons call into that player,
 * and the player calls back updatePlayState after start, pause and stop and updateScaleState after
 * a full-screen change, so the labels follow. Before setMediaPlayer and after release the buttons
 * do nothing.
 */
package com.pelmebex.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelmebex.core.R;

/**
 * The controls over a UniversalVideoView: the title, play/pause and full screen.
 */
public class UniversalMediaController extends FrameLayout {

    private UniversalVideoView player;
    private final TextView titleView;
    private final TextView playButton;
    private final TextView scaleButton;

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.universal_media_controller, this, true);
        titleView = (TextView) findViewById(R.id.media_controller_title);
        playButton = (TextView) findViewById(R.id.media_controller_play);
        scaleButton = (TextView) findViewById(R.id.media_controller_scale);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                // Toggling goes through the player's own start and pause, which refresh this
                // button's label and tell the callback.
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
            }
        });
        scaleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // The new state comes back through updateScaleState, which swaps this button's
                    // label.
                    player.setFullscreen(!player.isFullscreen());
                }
            }
        });
    }

    void setMediaPlayer(UniversalVideoView player) {
        this.player = player;
        // Refreshes the label at once, so a player that is already playing shows pause.
        updatePlayState();
    }

    /** Shows play or pause on the button, following the player. */
    public void updatePlayState() {
        // A missing player shows play.
        playButton.setText(player != null && player.isPlaying() ? R.string.views_pause : R.string.views_play);
    }

    void updateScaleState(boolean fullscreen) {
        scaleButton.setText(fullscreen ? R.string.views_exit_fullscreen : R.string.views_fullscreen);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** Detaches from the player. */
    public void release() {
        // The labels stay as they are; later taps find no player and do nothing.
        player = null;
    }
}

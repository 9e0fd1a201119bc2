/*
 * Overrides start and pause so every call, whether from the controller's button or from the app,
 * refreshes the controller's label and reports to the callback; setFullscreen keeps the
 * full-screen flag and passes it on the same way. The MediaPlayer handed to the prepared listener
 * is kept for those callbacks and gets an info listener that turns buffering start and end into
 * callback calls. setMediaController links both ways by handing this view to the controller.
 */
package com.pelmebex.common.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The draw-video player: a VideoView driven by a UniversalMediaController, reporting start,
 * pause, buffering and full-screen changes to its VideoViewCallback.
 */
public class UniversalVideoView extends VideoView {

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    private VideoViewCallback videoViewCallback;
    private UniversalMediaController mediaController;
    private MediaPlayer mediaPlayer;
    private boolean fullscreen;

    public UniversalVideoView(Context context) {
        this(context, null);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // VideoView keeps a single prepared listener, so a later setOnPreparedListener call
        // replaces this one along with the buffering reports and the capture of mediaPlayer.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Until preparation finishes mediaPlayer is null, so onStart or onPause called
                // before then receive null.
                mediaPlayer = mp;
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer player, int what, int extra) {
                        if (videoViewCallback != null) {
                            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                videoViewCallback.onBufferingStart(player);
                            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                videoViewCallback.onBufferingEnd(player);
                            }
                        }
                        // Returning false reports the info event as not handled.
                        return false;
                    }
                });
            }
        });
    }

    public void setMediaController(UniversalMediaController controller) {
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        videoViewCallback = callback;
    }

    @Override
    public void start() {
        // super runs first so the controller reads the playing state after the call.
        super.start();
        if (mediaController != null) {
            mediaController.updatePlayState();
        }
        if (videoViewCallback != null) {
            videoViewCallback.onStart(mediaPlayer);
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mediaController != null) {
            mediaController.updatePlayState();
        }
        if (videoViewCallback != null) {
            videoViewCallback.onPause(mediaPlayer);
        }
    }

    /** Stops playing; setVideoPath starts a new video. */
    public void stop() {
        // Only the controller hears of a stop; the callback gets no call.
        stopPlayback();
        if (mediaController != null) {
            mediaController.updatePlayState();
        }
    }

    public void release() {
        stopPlayback();
        // With mediaPlayer cleared, later onStart and onPause callbacks receive null until the
        // next prepare.
        mediaPlayer = null;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /** Tells the callback to switch the screen to or from full screen. */
    public void setFullscreen(boolean fullscreen) {
        // The flag is set before anyone is told, so isFullscreen inside onScaleChange already
        // gives the new value.
        this.fullscreen = fullscreen;
        if (mediaController != null) {
            mediaController.updateScaleState(fullscreen);
        }
        if (videoViewCallback != null) {
            videoViewCallback.onScaleChange(fullscreen);
        }
    }
}

// Stands in for ExoPlayer's player view: a frame holding a surface; nothing is drawn.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import b.b.b.b.m0;

public class PlayerView extends FrameLayout {
    private final SurfaceView surfaceView;
    private int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getVideoSurfaceView() {
        return surfaceView;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public void setResizeMode(int mode) {
        resizeMode = mode;
    }

    /**
     * The player is ignored, so nothing reaches the surface, while ExoPlayer's view attaches the
     * player's video output and its controls.
     */
    public void setPlayer(m0 player) {
    }

    public void setKeepContentOnPlayerReset(boolean keep) {
    }

    public void setControllerAutoShow(boolean autoShow) {
    }

    public void setUseController(boolean useController) {
    }

    public void e() {
    }

    public void f() {
    }
}

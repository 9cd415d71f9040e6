package com.dornelio.tv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.ralredor.uicompat.scale.ScreenScale;

/**
 * A ProgressBar whose layout size, margins, padding and minimum size are scaled from the design
 * resolution once, when it is first attached. Do not place it in a Scale* container, which would
 * scale it a second time.
 */
public class ScaleProgressBar extends ProgressBar {
    /**
     * Set once and never cleared, so a given view is scaled at most once.
     */
    private boolean scaled;

    public ScaleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Layout params are only set after the constructor, so scaling waits until now. The flag
        // keeps a detach and re-attach from compounding the sizes.
        if (!scaled) {
            scaled = true;
            ScreenScale.requireInstance().scaleView(this);
            // The scaled params take effect only with a new layout pass.
            requestLayout();
        }
    }
}

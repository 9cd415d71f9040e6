/*
 * Scales itself to 110% on gaining focus and back to 100% on losing it, around its pivot.
 */
package com.dornelio.tv.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.ralredor.uicompat.scale.ScaleTextView;

/**
 * A ScaleTextView that grows slightly while it has focus.
 */
public class FocusScaleTextView extends ScaleTextView {
    private static final float FOCUSED_SCALE = 1.1f;

    public FocusScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // super runs first so the base view's focus handling happens before the scale changes.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The scale is set outright, not multiplied, so repeated focus events cannot compound it.
        float scale = focused ? FOCUSED_SCALE : 1.0f;
        setScaleX(scale);
        setScaleY(scale);
    }
}

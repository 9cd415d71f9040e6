/*
 * GridLayout that, once inflated, has ScreenScale rewrite the layout size, margins, padding and
 * minimum sizes of its direct children.
 */
package com.ralredor.uicompat.scale;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;

public class ScaleGridLayout extends GridLayout{

    public ScaleGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ScaleGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Covers direct children only, and throws if ScreenScale was never initialised.
        ScreenScale.requireInstance().scaleChildren(this);
    }
}

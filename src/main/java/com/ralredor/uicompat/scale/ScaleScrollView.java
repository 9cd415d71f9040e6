/*
 * ScrollView that, once inflated, has ScreenScale rewrite the layout size, margins, padding and
 * minimum sizes of its direct children.
 */
package com.ralredor.uicompat.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScaleScrollView extends ScrollView {

    public ScaleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ScaleScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Covers direct children only, and throws if ScreenScale was never initialised.
        ScreenScale.requireInstance().scaleChildren(this);
    }
}

/*
 * TextView whose text sizes are scaled by ScreenScale.scalePixels; needs ScreenScale initialised
 * first. Both constructors re-apply the inflated pixel size so it is scaled once.
 */
package com.ralredor.uicompat.scale;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

public class ScaleTextView extends AppCompatTextView {
    public ScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        setTextSize(getTextSize());
    }

    public ScaleTextView(Context context, AttributeSet attrs) {
        super(context,attrs);
        setTextSize(getTextSize());
    }

    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Only the number is scaled and truncated to an int; the unit is kept as passed.
        super.setTextSize(unit,ScreenScale.requireInstance().scalePixels(size));
    }
}

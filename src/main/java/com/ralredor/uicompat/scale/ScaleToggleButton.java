/*
 * ToggleButton whose setTextSize calls are scaled by ScreenScale.scalePixels, keeping the given
 * unit and truncating to an int. Its constructors make no setTextSize call of their own. The
 * one-argument setter takes pixels.
 */
package com.ralredor.uicompat.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ToggleButton;

public class ScaleToggleButton extends ToggleButton {

    public ScaleToggleButton(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    public ScaleToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit,ScreenScale.requireInstance().scalePixels(size));
    }
}

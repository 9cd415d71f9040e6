/*
 * Button whose text size always passes through ScreenScale.scalePixels, so ScreenScale.getInstance
 * must have run before one is built. Each constructor re-applies the inflated size, read in
 * pixels, so an XML size is scaled once; the one-argument setter takes pixels, not sp.
 */
package com.ralredor.uicompat.scale;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;

public class ScaleButton extends AppCompatButton{
    public ScaleButton(Context context, AttributeSet attrs) {
        super(context,attrs);
        setTextSize(getTextSize());
    }
    public ScaleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        setTextSize(getTextSize());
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

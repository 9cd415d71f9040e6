/*
 * Process-wide singleton that maps pixel values from a 1920x1080 design onto the real display.
 * getInstance(context) must run first: it reads the display once, taking the longer side as width
 * and the shorter as height. The Scale widgets then call requireInstance and use scalePixels,
 * scaleWidth, scaleHeight or scaleChildren. scaleView rewrites a view's layout size, margins,
 * padding and min/max sizes in place. The sizes live in static fields, and when the screen matches
 * the design on both axes the view-scaling methods leave everything untouched.
 */
package com.ralredor.uicompat.scale;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.lang.reflect.Field;

public class ScreenScale {

    /**
     * The design size layouts are authored against; the screen fields hold the same values until
     * readScreenMetrics replaces them.
     */
    private static float designWidth = 1920;
    private static float designHeight = 1080;
    private static float screenWidth = 1920;
    private static float screenHeight = 1080;
    private static ScreenScale instance;

    private ScreenScale(Context context){
        readScreenMetrics(context);
    }

    public static ScreenScale getInstance(Context context){
        // A null context is rejected even once the instance exists.
        if(context==null){
            throw new IllegalArgumentException();
        }

        // Only the first call builds the instance and reads the display; later contexts are
        // ignored and the static sizes stay as first read.
        if(instance==null){
            synchronized (ScreenScale.class){
                if(instance==null){
                    instance = new ScreenScale(context);
                }
            }
        }

        return instance;
    }

    /**
     * For code without a context, such as the Scale widgets; throws unless getInstance ran first.
     */
    public static ScreenScale requireInstance(){
        if(instance==null){
            throw new IllegalStateException("Not initialized!");
        }

        return instance;
    }


    public final float getScreenWidth(){
        return screenWidth;
    }


    public final float getScreenHeight(){
        return screenHeight;
    }

    /**
     * Negative input gives 0, and an unscaled screen returns the value truncated. Otherwise the
     * smaller axis ratio is used: on 2560x1080 the width ratio 1.333 exceeds the height ratio 1.0,
     * so 24 stays 24; on 1280x720 both are 0.667 and 24 becomes 16.
     */
    public final int scalePixels(float originPixels) {
        int targetPixels;
        if(originPixels<0){
            targetPixels = 0;
        }else{
            if(isIdentity()){
                targetPixels = (int)originPixels;
            }else{
                //以等比缩放为优先策略。
                float widthRatio = screenWidth / designWidth;//横向缩放比
                if(widthRatio>=(screenHeight/designHeight)){//横向缩放比较大
                    targetPixels = scaleHeight((int)originPixels);
                }else{
                    targetPixels = scaleWidth((int)originPixels);
                }
            }
        }

        return targetPixels;
    }

    public final void scaleChildren(ViewGroup container){
        if(container!=null&&!isIdentity()){
            // Direct children only; nothing here recurses into grandchildren.
            int count = container.getChildCount();
            for(int i=0;i<count;i++){
                scaleView(container.getChildAt(i));
            }
        }
    }

    public final void scaleView(View v){
        if(v!=null&&!isIdentity()){
            //margin
            android.view.ViewGroup.LayoutParams lps = v.getLayoutParams();
            if(lps!=null){
                // Only positive sizes are scaled, so MATCH_PARENT, WRAP_CONTENT and zero stay as
                // they are. Each axis is skipped when its screen size equals the design.
                int orgh = lps.height;
                int orgw = lps.width;
                if(orgh>0&&!isHeightUnscaled()){
                    lps.height = scaleHeight(orgh);
                }
                if(orgw>0&&!isWidthUnscaled()){
                    lps.width = scaleWidth(orgw);
                }
                // Margins are scaled only when the params type carries them.
                if(lps instanceof ViewGroup.MarginLayoutParams){
                    scaleMargins((ViewGroup.MarginLayoutParams)lps);
                }
            }
            //padding
            scalePadding(v);
            //size
            scaleViewSize(v);
        }
    }

    /**
     * Any non-zero margin is scaled, negative ones included, whereas sizes and padding need a
     * positive value.
     */
    private final void scaleMargins(ViewGroup.MarginLayoutParams p) {
        if(p!=null&&!isIdentity()){
            if(!isWidthUnscaled()){
                if(p.leftMargin!=0){
                    p.leftMargin = scaleWidth(p.leftMargin);
                }
                if(p.rightMargin!=0){
                    p.rightMargin = scaleWidth(p.rightMargin);
                }
            }
            if(!isHeightUnscaled()){
                if(p.topMargin!=0){
                    p.topMargin = scaleHeight(p.topMargin);
                }
                if(p.bottomMargin!=0){
                    p.bottomMargin = scaleHeight(p.bottomMargin);
                }
            }
        }
    }

    /**
     * Reflective read of a private field declared on TextView, used below API 16. Any failure is
     * printed and gives -1, which callers skip because they only scale positive values.
     */
    private final int getIntField(TextView view, String fieldName) {
        int value = -1;
        try {
            Field field = TextView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            value = (Integer) field.get(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Same as above, for fields declared on View.
     */
    private final int getIntField(View view, String fieldName) {
        int value = -1;
        try {
            Field field = View.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            value = (Integer) field.get(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    @SuppressLint("NewApi")
    private final int getTextViewMinWidth(TextView view) {
        // API 16 and later use the public getters; older versions read the named private field.
        return Build.VERSION.SDK_INT >= 16 ? view.getMinWidth() : getIntField(view, "mMinWidth");
    }

    @SuppressLint("NewApi")
    private final int getTextViewMinHeight(TextView view) {
        return Build.VERSION.SDK_INT >= 16 ? view.getMinHeight() : getIntField(view, "mMinimum");
    }

    @SuppressLint("NewApi")
    private final int getTextViewMaxWidth(TextView view) {
        return Build.VERSION.SDK_INT >= 16 ? view.getMaxWidth() : getIntField(view, "mMaxWidth");
    }

    @SuppressLint("NewApi")
    private final int getTextViewMaxHeight(TextView view) {
        return Build.VERSION.SDK_INT >= 16 ? view.getMaxHeight() : getIntField(view, "mMaximum");
    }

    @SuppressLint("NewApi")
    private final int getViewMinWidth(View view) {
        return Build.VERSION.SDK_INT >= 16 ? view.getMinimumWidth() : getIntField(view, "mMinWidth");
    }

    @SuppressLint("NewApi")
    private final int getViewMinHeight(View view) {
        return Build.VERSION.SDK_INT >= 16 ? view.getMinimumHeight() : getIntField(view, "mMinHeight");
    }

    /**
     * TextView min/max width and height are handled first, then the minimum width and height of
     * any view. Each is read, scaled and set again only when above zero.
     */
    private final void scaleViewSize(View v) {
        if(v!=null&&!isIdentity()){
            if(v instanceof TextView){
                if(!isWidthUnscaled()){
                    int val = getTextViewMinWidth((TextView) v);
                    if(val>0){
                        val = scaleWidth(val);
                        ((TextView) v).setMinWidth(val);
                    }
                    val = getTextViewMaxWidth((TextView) v);
                    if(val>0){
                        val = scaleWidth(val);
                        ((TextView) v).setMaxWidth(val);
                    }
                }

                if(!isHeightUnscaled()){
                    int val = getTextViewMinHeight((TextView) v);
                    if(val>0){
                        val = scaleHeight(val);
                        ((TextView) v).setMinHeight(val);
                    }
                    val = getTextViewMaxHeight((TextView) v);
                    if(val>0){
                        val = scaleHeight(val);
                        ((TextView) v).setMaxHeight(val);
                    }
                }
            }
            if(!isWidthUnscaled()){
                int val = getViewMinWidth(v);
                if(val>0){
                    v.setMinimumWidth(scaleWidth(val));
                }
            }

            if(!isHeightUnscaled()){
                int val = getViewMinHeight(v);
                if(val>0){
                    v.setMinimumHeight(scaleHeight(val));
                }
            }
        }
    }

    private final void scalePadding(View v) {
        if(v!=null&&!isIdentity()){
            // All four paddings are read first and written in one setPadding call, so an axis left
            // alone is written back with its original values.
            int left = v.getPaddingLeft();
            int top = v.getPaddingTop();
            int right = v.getPaddingRight();
            int bottom = v.getPaddingBottom();
            if(!isWidthUnscaled()){
                if(left>0){
                    left = scaleWidth(left);
                }
                if(right>0){
                    right = scaleWidth(right);
                }
            }
            if(!isHeightUnscaled()){
                if(bottom>0){
                    bottom = scaleHeight(bottom);
                }
                if(top>0){
                    top = scaleHeight(top);
                }
            }
            v.setPadding(left,top,right,bottom);
        }
    }


    public final int scaleWidth(int width){
        // The int is promoted to float before dividing: 100 on a 1280-wide screen gives 100 * 1280
        // / 1920 = 66.67, rounded to 67.
        return Math.round(width * screenWidth / designWidth);
    }


    public final int scaleHeight(int height){
        // Example: 30 on a 720-high screen gives 30 * 720 / 1080 = 20.
        return Math.round(height * screenHeight / designHeight);
    }

    private final boolean isIdentity(){
        // True only when both axes match the design exactly.
        return isHeightUnscaled()&&isWidthUnscaled();
    }

    private final boolean isHeightUnscaled(){
        return screenHeight==designHeight?true:false;
    }

    private final boolean isWidthUnscaled(){
        return screenWidth==designWidth?true:false;
    }

    /**
     * Heights from 672 to 720 inclusive become 720, so such a display scales by exactly 720 /
     * 1080: 688 gives 720, while 660 stays 660.
     */
    private final int snapTo720(int origin){
        if(origin>=672&&origin<=720){
            origin = 720;
        }

        return origin;
    }

    private final void readScreenMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // The longer side becomes the width whatever the orientation: a 1080x1920 portrait display
        // gives width 1920 and height 1080.
        if(dm.widthPixels<=dm.heightPixels){
            screenWidth = dm.heightPixels;
            screenHeight = snapTo720(dm.widthPixels);
        }else{
            screenWidth = dm.widthPixels;
            screenHeight = snapTo720(dm.heightPixels);
        }
    }

}

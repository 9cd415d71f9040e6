/*
 * Works out the width and height a video view should measure to, from the video's pixel size, its
 * sample aspect ratio, its rotation and a numeric resize mode. Callers set those values, call
 * measure with the parent's measure specs, then read getMeasuredWidth and getMeasuredHeight. A
 * rotation of 90 or 270 swaps the two specs so the math runs in the video's own axes. Until both
 * video sides are above zero, the result is the default size for each spec.
 */
package com.ralredor.player.ijkwidget;

import android.view.View;
import android.view.View.MeasureSpec;

import java.lang.ref.WeakReference;

public final class AspectRatioMeasurer {
    private static final int DEF_ASPECT_RATIO_VALUE = 0;
    private int sarNum;
    private int sarDen;
    private int videoRotation;
    private int measuredWidth;
    private int measuredHeight;
    private int videoHeight;
    private int videoWidth;
    /**
     * Modes read by measure: 0, 4 and 5 fit the content inside the bounds, 1 fills them and
     * overflows one side, and 3 returns the specs as given. Any other value fits without growing
     * past the video's own size.
     */
    private int resizeMode = DEF_ASPECT_RATIO_VALUE;
    private WeakReference<View> viewRef;

    public AspectRatioMeasurer(View view) {
        viewRef = new WeakReference<>(view);
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public void setSampleAspectRatio(int numerator, int denominator) {
        sarNum = numerator;
        sarDen = denominator;
    }

    public void setVideoRotation(int videoRotation) {
        this.videoRotation = videoRotation;
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        if (this.videoRotation == 90 || this.videoRotation == 270) {
            int temp = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = temp;
        }
        // Fallback while the video size is unknown: the spec size, or the video dimension itself
        // when the spec is UNSPECIFIED.
        width = View.getDefaultSize(this.videoWidth, widthMeasureSpec);
        height = View.getDefaultSize(this.videoHeight, heightMeasureSpec);
        // mode 3 passes the measure specs through unchanged
        if (this.resizeMode == 3) {
            width = widthMeasureSpec;
            height = heightMeasureSpec;
        } else if (this.videoWidth > 0 && this.videoHeight > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            width = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            // The resize mode and sample aspect ratio shape the result only when both sides are
            // AT_MOST; the other spec mixes below ignore them.
            if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
                float ratio;
                float specRatio = ((float) width) / ((float) height);
                float fixedRatio;
                switch (this.resizeMode) {
                    case 4:
                        // 16:9 here and 4:3 in case 5, inverted for a rotated video because the
                        // specs were swapped above.
                        fixedRatio = 1.7777778f;
                        if (!(this.videoRotation == 90 || this.videoRotation == 270)) {
                            ratio = fixedRatio;
                            break;
                        }
                        ratio = 1.0f / fixedRatio;
                        break;
                    case 5:
                        fixedRatio = 1.3333334f;
                        if (!(this.videoRotation == 90 || this.videoRotation == 270)) {
                            ratio = fixedRatio;
                            break;
                        }
                        ratio = 1.0f / fixedRatio;
                        break;
                    default:
                        ratio = ((float) this.videoWidth) / ((float) this.videoHeight);
                        // The sample aspect ratio is applied only when both parts are positive:
                        // 720x576 with 16:15 gives 1.25 * 16 / 15 ≈ 1.333.
                        if (this.sarNum > 0 && this.sarDen > 0) {
                            ratio = (ratio * ((float) this.sarNum)) / ((float) this.sarDen);
                            break;
                        }
                }
                boolean isContentWider;
                // Content of ratio 1.778 in a 1000x1000 box meets specRatio 1.0, so it counts as
                // wider.
                if (ratio > specRatio) {
                    isContentWider = true;
                } else {
                    isContentWider = false;
                }
                switch (this.resizeMode) {
                    case 0:
                    case 4:
                    case 5:
                        // Fit: in that 1000x1000 case the width stays 1000 and the height becomes
                        // (int)(1000 / 1.778) = 562.
                        if (isContentWider) {
                            height = (int) (((float) width) / ratio);
                            break;
                        }
                        width = (int) (((float) height) * ratio);
                        break;
                    case 1:
                        // Fill: the other side grows instead, giving 1777x1000 in the same case,
                        // wider than the box.
                        if (isContentWider) {
                            width = (int) (((float) height) * ratio);
                            break;
                        }
                        height = (int) (((float) width) / ratio);
                        break;
                    default:
                        // Also capped at the video's own size: a 400x200 video in a 1000x1000 box
                        // stays 400x200.
                        if (isContentWider) {
                            width = Math.min(this.videoWidth, width);
                            height = (int) (((float) width) / ratio);
                            break;
                        }
                        height = Math.min(this.videoHeight, height);
                        width = (int) (((float) height) * ratio);
                        break;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                // Both sides exact: comparing products avoids division and shrinks the side that
                // is too long. For example, 1920x1080 in 1000x1000 gives height 1080 * 1000 / 1920
                // = 562 and width 1000.
                if (this.videoWidth * height < this.videoHeight * width) {
                    width = (this.videoWidth * height) / this.videoHeight;
                } else if (this.videoWidth * height > this.videoHeight * width) {
                    height = (this.videoHeight * width) / this.videoWidth;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // Width fixed: the height follows the video ratio unless an AT_MOST limit is
                // smaller, in which case the limit is kept and the ratio is not.
                int scaledHeight = (this.videoHeight * width) / this.videoWidth;
                if (heightSpecMode != MeasureSpec.AT_MOST || scaledHeight <= height) {
                    height = scaledHeight;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                int scaledWidth = (this.videoWidth * height) / this.videoHeight;
                if (widthSpecMode != MeasureSpec.AT_MOST || scaledWidth <= width) {
                    width = scaledWidth;
                }
            } else {
                // The remaining mixes involve UNSPECIFIED. They start from the video size and
                // shrink along any AT_MOST side it exceeds, scaling the other side by the video
                // ratio.
                int maxWidth = this.videoWidth;
                int maxHeight = this.videoHeight;
                if (heightSpecMode == MeasureSpec.AT_MOST && maxHeight > height) {
                    maxWidth = (this.videoWidth * height) / this.videoHeight;
                } else {
                    height = maxHeight;
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && maxWidth > width) {
                    height = (this.videoHeight * width) / this.videoWidth;
                } else {
                    width = maxWidth;
                }
            }
        }
        measuredWidth = width;
        measuredHeight = height;
    }

    public int getMeasuredWidth() {
        return this.measuredWidth;
    }

    public int getMeasuredHeight() {
        return this.measuredHeight;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }
}

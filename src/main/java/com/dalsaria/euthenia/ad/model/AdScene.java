/*
 * Ad scenes with integer codes, and a lookup from code back to scene.
 */
package com.dalsaria.euthenia.ad.model;

import android.support.annotation.NonNull;

public enum AdScene {
    SPLASH(1), SCREEN_SAVER(2), VIDEO_PRE(3), VIDEO_PAUSE(4), VIDEO_FLOAT(5), UNKNOWN(-1);
    private int value;

    AdScene(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Changes the code of a shared enum constant, so later fromValue lookups see the new code.
     */
    public void setValue(int value) {
        this.value = value;
    }

    @NonNull
    public static AdScene fromValue(int value) {
        // Linear scan returning the first matching code; unmatched codes such as 7 give UNKNOWN,
        // never null.
        for (AdScene item : AdScene.values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}

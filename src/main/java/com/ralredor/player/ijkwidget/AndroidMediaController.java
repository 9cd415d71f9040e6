/*
 * A MediaController that keeps an optional support ActionBar shown or hidden in step with itself,
 * and on hide sets any collected control views to GONE.
 */
package com.ralredor.player.ijkwidget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;

import java.util.ArrayList;

public class AndroidMediaController extends MediaController implements MediaControl {
    /**
     * Emptied on every hide, so each view here is hidden once and then dropped.
     */
    private ArrayList<View> controlViews = new ArrayList<>();
    private ActionBar actionBar;

    public AndroidMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {

    }

    public void setSupportActionBar(@Nullable ActionBar actionBar) {
        this.actionBar = actionBar;
        // Passing null detaches the bar; otherwise its visibility is matched to the controller's
        // current state at once.
        if (actionBar != null) {
            if (isShowing()) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    @Override
    public void show() {
        super.show();
        if (actionBar != null)
            actionBar.show();
    }

    @Override
    public void hide() {
        super.hide();
        if (actionBar != null)
            actionBar.hide();
        // Hides every tracked view before clearing the list.
        for (View view : controlViews) {
            view.setVisibility(View.GONE);
        }
        controlViews.clear();
    }
}

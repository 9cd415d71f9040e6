/*
 * Binds an ad presenter to a platform view and turns remote keys into ad actions. bind stores the
 * presenter, keeps the view weakly, asks the subclass onBind, and on success installs itself as
 * the view's key listener and notifies the view callback and the bind listener; a false onBind or
 * any throwable goes to callback.onError. onKey then reads the presenter's record: on the splash
 * scene Enter or centre opens an H5 toast with the record's extra as JSON, and the right key, or
 * any key in the screen saver scene, can call skip.
 */
package com.dalsaria.euthenia.ad.view;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.dalsaria.euthenia.core.ad.bind.listener.ViewBindListener;
import com.dalsaria.euthenia.core.ad.exception.AdBindException;
import com.dalsaria.euthenia.ad.model.AdScene;
import com.dalsaria.euthenia.core.ad.presenter.AdPresenter;
import com.dalsaria.euthenia.core.data.entity.ad.AdInfo;
import com.dalsaria.euthenia.core.data.entity.ad.AdRecord;
import com.dalsaria.euthenia.ui.style.h5.H5ToastManager;
import com.dalsaria.euthenia.util.JsonUtils;

import java.lang.ref.WeakReference;

public abstract class BaseAdView<V extends View, M extends AdPresenter<AdInfo>> implements View.OnKeyListener {
    protected static final String TAG = BaseAdView.class.getSimpleName();
    protected AdPresenter presenter;

    /**
     * Weak so the bound view can be collected; getView returns null before bind or after
     * collection.
     */
    private WeakReference<V> viewRef;
    private boolean skipEnabled;

    private ViewBindListener<V, M> bindListener;

    public void setBindListener(ViewBindListener<V, M> bindListener) {
        this.bindListener = bindListener;
    }

    @Nullable
    protected ViewCallback<V, M> callback;

    @Nullable
    public ViewCallback<V, M> getCallback() {
        return callback;
    }

    public void setCallback(@Nullable ViewCallback callback) {
        this.callback = callback;
    }

    @MainThread
    @Nullable
    public abstract V createView(@NonNull Context context);

    /**
     * The presenter is stored before doBind so onKey can read it; when callback is null, failures
     * are swallowed silently.
     */
    public final void bind(View view, AdPresenter<AdInfo> target) {
        try {
            this.presenter = target;
            doBind((V) view, (M) target);
        } catch (Throwable t) {
            if (callback != null) {
                callback.onError(t);
            }
        }
    }

    private void doBind(V view, M presenter) {
        // Set before onBind so getView already works inside the subclass's onBind.
        this.viewRef = new WeakReference<>(view);
        // Key listener, view callback and bind listener are attached only after onBind succeeds; a
        // false result becomes an AdBindException caught in bind.
        if (onBind(view, presenter)) {
            view.setOnKeyListener(this);

            if (callback != null) {
                callback.onBind(view, presenter);
            }

            if (bindListener != null) {
                bindListener.onBind(this, presenter, this.viewRef);
            }
        } else {
            throw new AdBindException("Target bind error.");
        }
    }

    protected abstract boolean onBind(V view, M presenter);

    /**
     * The bind listener hears of the unbind before the subclass tears down; viewRef is left in
     * place.
     */
    public final void unbind(View view) {
        if (bindListener != null) {
            bindListener.onUnbind();
        }
        onUnbind((V) view);
    }

    @Nullable
    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public abstract void onUnbind(V view);

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Without a callback the view does not consume any key.
        if (callback == null) {
            return false;
        }
        boolean onKeyResult = true;
        // Reads the presenter set in bind, so keys must only arrive after a bind.
        AdRecord record = presenter.getAdInfo().getRecord();
        Integer scene = record.getScene();
        // On splash, a non-up Enter or centre press is consumed even when no toast is shown
        // because the record is not showable or has no extra.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                if (scene.intValue() == AdScene.SPLASH.getValue()) {
                    if (record.isShowable(false) && record.getExtra() != null) {
                        String json = JsonUtils.toJson(record.getExtra());
                        H5ToastManager.getInstance().create(v, callback).show(json);
                    }
                    return onKeyResult;
                }
            }
        }

        // In this branch the key stays consumed whether or not skip fires, since onKeyResult is
        // already true.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || scene.intValue() == AdScene.SCREEN_SAVER.getValue()) {
            // Only key-down skips. && binds tighter than ||: screen saver always skips, otherwise
            // skipping needs skipEnabled and the time minus the delay (default 100) to reach the
            // presenter interval.
            if (event.getAction() == KeyEvent.ACTION_DOWN && (skipEnabled && record.getTimeAt(0) - record.getDelay(100) >= presenter.getInterval() || scene.intValue() == AdScene.SCREEN_SAVER.getValue())) {
                // Reached e.g. with skipping enabled, time 5000, delay 100 and interval 4000,
                // because 4900 ≥ 4000.
                callback.skip();
                onKeyResult = true;
            }
        } else if (scene.intValue() != AdScene.SPLASH.getValue()) {
            // only the splash scene consumes other keys
            onKeyResult = false;
        }
        return onKeyResult;
    }

    /**
     * Affects only the right-key skip; the screen saver scene skips regardless.
     */
    public void setSkipEnabled(boolean enabled) {
        this.skipEnabled = enabled;
    }
}

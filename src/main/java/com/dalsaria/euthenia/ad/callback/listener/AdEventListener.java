/*
 * Ad lifecycle hooks, tagged with the empty marker interface: data arrival with its scene and a
 * non-null load callback, a timeout carrying its tick count, and presenter readiness.
 */
package com.dalsaria.euthenia.ad.callback.listener;

import android.support.annotation.NonNull;

import com.dalsaria.euthenia.ad.callback.base.AdEventMarker;
import com.dalsaria.euthenia.ad.model.AdScene;
import com.dalsaria.euthenia.core.ad.presenter.AdPresenter;
import com.dalsaria.euthenia.core.data.entity.ad.AdInfo;
import com.dalsaria.euthenia.core.data.loader.callback.AdLoadCallback;

/**
 * <li>在onLoad回调中展示广告  </li>
 * <br>
 * <br>
 * 广告事件1，当请求到广告数据时触发，onLoad  scene：广告场景 callback：广告加载回调对象
 * 广告事件3，当广告超时时触发，ticks：超时时长
 * 广告事件5，当广告父容器预备完成时触发，isLoaded : 广告是否触发onLoad方法
 */
public interface AdEventListener extends AdEventMarker {
    void onLoad(AdScene scene, @NonNull AdLoadCallback<AdInfo> callback);
    void onTimeout(Integer ticks);
    /**
     * isLoaded tells the implementer whether onLoad already fired before the presenter became
     * ready.
     */
    void onPresenterReady(AdPresenter presenter, boolean isLoaded);
}

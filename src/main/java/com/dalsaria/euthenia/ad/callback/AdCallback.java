/*
 * Single-method callback that hands an AdInfo to its implementer.
 */
package com.dalsaria.euthenia.ad.callback;

import com.dalsaria.euthenia.core.data.entity.ad.AdInfo;

public interface AdCallback {
    void onCallback(AdInfo adInfo);
}

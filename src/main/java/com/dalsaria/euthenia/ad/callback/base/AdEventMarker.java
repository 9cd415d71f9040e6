package com.dalsaria.euthenia.ad.callback.base;

/**
 * 使用接口方式，定义对外ad监听集合。
 */
public interface AdEventMarker {
}

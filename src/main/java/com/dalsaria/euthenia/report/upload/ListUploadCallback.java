package com.dalsaria.euthenia.report.upload;

import android.support.annotation.Nullable;

import java.util.List;

import org.json.JSONException;

/**
 * 上传回调
 */
public interface ListUploadCallback<T> {

    /**
     * 上传列表
     */
    void onListLoaded(@Nullable List<T> list) throws JSONException;

}

/*
 * Shows an exit confirmation dialog that can also download and install an APK described by an
 * ExitAdEntity. getInstance hands out one shared dialog, and setAdEntity has to come before the
 * view is created because setupViews reads the entity then. Tapping the status text starts a
 * DownloadAdTask on the thread pool, which streams the file under a temporary name, renames it
 * when complete, reports percent progress into the status text and then hands the file to the
 * installer. The attached flag, set in onAttach and cleared in onDetach, keeps the task from
 * touching views once the dialog has left its activity.
 */
package com.dornelio.tv.exit;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvivia.live.pie.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dornelio.tv.base.fragment.BaseDialogFragment;
import com.dornelio.tv.base.util.AppInstallUtils;
import com.dornelio.tv.base.util.FileUtils;
import com.dornelio.tv.base.util.ScreenUtils;
import com.dornelio.tv.model.ExitAdEntity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 应用退出提示框
 */
public class ExitFragmentDialog extends BaseDialogFragment {

    @BindView(R.id.btn_exit_positive)
    Button mExitPositiveButton;

    @BindView(R.id.btn_exit_negative)
    Button mExitNegativeButton;

    @BindView(R.id.iv_exit_ad)
    SimpleDraweeView mExitAdDraweeView;

    @BindView(R.id.tv_download_state)
    TextView mDownloadStateTextView;

    private ExitAdEntity adEntity;
    private ExitAdEntity.DataBean adData;
    private DownloadAdTask downloadTask;
    private boolean attached;

    /**
     * Double-checked lazy creation: the first test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads from each building one. The style is
     * applied only here, so every caller gets the untitled DialogStyle.
     */
    public static ExitFragmentDialog getInstance() {
        if (instance == null) {
            synchronized (ExitFragmentDialog.class) {
                if (null == instance) {
                    instance = new ExitFragmentDialog();
                    instance.setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
                }
            }

        }
        return instance;

    }

    private static ExitFragmentDialog instance;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != getDialog()) {
            // 设置 Dialog 的宽高，按屏幕百分比决定
            Window dialogWindow = getDialog().getWindow();
            if (null != dialogWindow) {
                // Sizes the window once the dialog exists. For example, a 1920×1080 screen gives a
                // 1171×729 window, since 1920×0.61 is 1171.2 and 1080×0.675 is 729, truncated by
                // the int casts.
                dialogWindow.setLayout((int) (ScreenUtils.getScreenWidth(getContext()) * 0.61f),
                        (int) (ScreenUtils.getScreenHeight(getContext()) * 0.675f));
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the window size comes from
        // onActivityCreated. Binding has to run before setupViews, which uses the bound fields.
        View view = inflater.inflate(R.layout.fragment_exit, null);
        ButterKnife.bind(this, view);
        setupViews();
        return view;
    }

    private void setupViews() {
        // Focus starts on the negative button, which only closes the dialog, rather than on the
        // one that finishes the activity.
        mExitNegativeButton.requestFocusFromTouch();
        mDownloadStateTextView.setText(R.string.exit_pre_download_state);
        mDownloadStateTextView.setOnClickListener(downloadClickListener);
        // The instance is shared and this runs on every view creation, so a task reference left
        // from an earlier showing is cleared here and a new download can start.
        downloadTask = null;
        // Without an entity the status text is made unclickable, and adData keeps whatever it held
        // before.
        if (null == adEntity) {
            mDownloadStateTextView.setClickable(false);
        } else {
            adData = adEntity.getData();
        }
        if ("google_play".equals("dalsaria")) {
            mDownloadStateTextView.setVisibility(View.GONE);
        }
        if (null != adEntity && !TextUtils.isEmpty(adData.getPicUrl())) {
            mExitAdDraweeView.setImageURI(adEntity.getData().getPicUrl());
        }
    }

    /**
     * At most one download runs at a time: a tap while downloadTask is set does nothing, and
     * onPostExecute clears it so a later tap can retry. With no entity the tap only shows a toast.
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (null != adEntity) {
                if (downloadTask == null) {
                    downloadTask = new DownloadAdTask();
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                Toast.makeText(getActivity(), R.string.exit_downloading, Toast.LENGTH_SHORT).show();
            }

        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Both bound buttons reach here. The positive one finishes the host activity, and the negative
     * one only closes the dialog, allowing state loss so it still works after the activity has
     * saved its state.
     */
    @OnClick({R.id.btn_exit_positive, R.id.btn_exit_negative})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exit_positive:
                getActivity().finish();
                break;
            case R.id.btn_exit_negative:
                dismissAllowingStateLoss();
                break;

            default:
                break;
        }

    }

    public void setAdEntity(ExitAdEntity adEntity) {
        this.adEntity = adEntity;
    }

    /**
     * attached is read by the background task's main-thread callbacks, which can run after the
     * dialog has detached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    /**
     * The result is the file name relative to the app directory, or null when nothing usable was
     * saved. Progress values are whole percents.
     */
    private class DownloadAdTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The label changes only while attached and only for non-negative percents. Negative
            // values come from an unknown content length.
            if (attached && values[0] >= 0) {
                mDownloadStateTextView.setText(getString(R.string.exit_downloading_state, values[0] + "%"));
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String filePath = FileUtils.getFilePath(getActivity(), "app");
            // A kept download is reused only when it is this ad's package.
            PackageInfo kept = getActivity().getPackageManager().getPackageArchiveInfo(filePath + "/ad.apk", 0);
            // getPackageArchiveInfo gives null when no parsable APK is at that path, which also
            // falls through to a fresh download.
            if (adData != null && adData.getApkUrl() != null && kept != null && kept.packageName.equals(adData.getPackageName())) {
                return "/ad.apk";
            }
            URL url = null;
            InputStream input = null;
            FileOutputStream output = null;
            File tempFile = null;
            boolean completed = false;
            try {
                url = new URL(adEntity.getData().getApkUrl());
                URLConnection connection = url.openConnection();
                connection.connect();
                // The content length is -1 when the server sends none. Progress then comes out
                // negative, which onProgressUpdate skips, and the size check at the end accepts
                // any byte count.
                int fileSize = connection.getContentLength();
                input = new BufferedInputStream(url.openStream());
                FileUtils.createDirectory(FileUtils.getFilePath(getActivity(), "app"));
                // Writing under a .tmp name keeps a partial download from ever sitting at ad.apk,
                // where the reuse check or the installer would pick it up.
                tempFile = new File(FileUtils.getFilePath(getActivity(), "app") + "/ad.apk.tmp");
                output = new FileOutputStream(tempFile);

                byte data[] = new byte[1024];
                int count;
                int bytesRead = 0;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                    if (count > 0) {
                        bytesRead += count;
                        // Long arithmetic keeps bytesRead×100 from overflowing int on files above
                        // about 21 MB. For example, 512000 of 2048000 bytes gives 25.
                        int progress = (int) (bytesRead * 100L / fileSize);
                        publishProgress(progress);
                    }
                }
                output.flush(); // 释放缓冲区
                // Complete means every advertised byte arrived, or the size was unknown. A short
                // stream or any exception leaves it false.
                completed = fileSize < 0 || bytesRead == fileSize;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // tempFile is null only when the failure came before it was created. Any old APK is
            // removed before the rename; if the download was incomplete or the rename fails, the
            // temp file is deleted and null is returned.
            if (tempFile != null) {
                File apkFile = new File(filePath + "/ad.apk");
                if (completed) {
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    if (tempFile.renameTo(apkFile)) {
                        return "/ad.apk";
                    }
                }
                tempFile.delete();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            // Runs on the main thread. getActivity is null once the fragment has detached, and
            // then nothing here runs.
            if (null != getActivity()) {
                String filePath = FileUtils.getFilePath(getActivity(), "app");
                File outFile = new File(filePath + path);
                if (attached) {
                    if (outFile.exists()) {
                        mDownloadStateTextView.setText(R.string.exit_finish_download_state);
                        Toast.makeText(getActivity(), R.string.exit_download_success, Toast.LENGTH_SHORT).show();
                    } else {
                        mDownloadStateTextView.setText(R.string.exit_download_failed);
                        Toast.makeText(getActivity(), R.string.exit_download_failed, Toast.LENGTH_SHORT).show();
                    }
                }
                downloadTask = null;
                // Installation uses the package name from adData, which setupViews took from the
                // entity.
                if (path != null && outFile.exists()) {
                    String packageName = adData.getPackageName();
                    AppInstallUtils.install(getActivity(), outFile, packageName);
                }
            }
        }

    }

}

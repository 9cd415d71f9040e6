/*
 * Exit-confirmation dialog that can also advertise and download an app. One shared instance comes
 * from getInstance and receives its ad through setAdEntity. On view creation it shows the ad
 * picture and a download status line; tapping that line runs DownloadAdTask in the background. The
 * task reuses or downloads ad.apk into the app storage directory, reports progress and outcome to
 * the handler as message codes 0, 1 and 2, and on a size match hands the file to ApkInstaller.
 * isAttached, set in onAttach and cleared in onDetach, keeps handler updates away from a detached
 * fragment.
 */
package com.dorvivia.live.pie.exit;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvivia.live.pie.R;
import com.dorvivia.live.pie.base.util.ScreenUtil;
import com.dorvivia.live.pie.base.util.StorageUtil;
import com.dorvivia.live.pie.base.util.ApkInstaller;
import com.dorvivia.live.pie.base.fragment.BaseDialogFragment;
import com.dorvivia.live.pie.model.ExitAdEntity;
import com.elinkway.scaleview.ScaleButton;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ExitFragmentDialog extends BaseDialogFragment{


    /**
     * Kept for the whole process, so an ad set early, e.g. by the splash screen, is still there
     * when the dialog is shown later.
     */
    private static ExitFragmentDialog instance;
    @BindView(R.id.iv_exit_ad)
    SimpleDraweeView mExitAdDraweeView;
    @BindView(R.id.tv_download_state)
    TextView mDownloadStateTextView;
    @BindView(R.id.btn_exit_negative)
    ScaleButton mExitNegativeButton;
    @BindView(R.id.btn_exit_positive)
    ScaleButton mExitPositiveButton;
    /**
     * True only between onAttach and onDetach; handleMessage checks it because getString and
     * getActivity need an attached fragment.
     */
    private boolean isAttached;
    private ExitAdEntity adEntity;
    /**
     * Filled from adEntity in bindAdViews; DownloadAdTask reads the expected size and package name
     * from it.
     */
    private ExitAdEntity.DataBean adData;
    // what: 0 下载进度, 1 下载成功, 2 下载失败
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAttached) {
                return;
            }
            // For code 0, obj is the integer percent; e.g. 25 becomes "25%" in the status text.
            if (msg.what == 0) {
                mDownloadStateTextView.setText(getString(R.string.exit_downloading_state, msg.obj.toString() + "%"));
            } else if (msg.what == 1) {
                mDownloadStateTextView.setText(R.string.exit_finish_download_state);

                Toast.makeText(getActivity(), R.string.exit_download_success, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2) {
                mDownloadStateTextView.setText(R.string.exit_download_failed);

                Toast.makeText(getActivity(), R.string.exit_download_failed, Toast.LENGTH_SHORT).show();

            }

        }
    };

    /**
     * The null check is repeated inside the class lock so two threads racing on the first call
     * build only one dialog; the no-title style is applied once, at creation.
     */
    public static ExitFragmentDialog getInstance() {
        if (instance == null) {
            synchronized (ExitFragmentDialog.class) {
                if (instance == null) {
                    instance = new ExitFragmentDialog();
                    instance.setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
                }
            }
        }

        return instance;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // Runs after super, which attaches the view to the dialog, and sizes the window
                // against the screen; e.g. 1920x1080 gives 1171x729 px.
                window.setLayout((int) (ScreenUtil.getScreenWidth(getContext()) * 0.61f), (int) (ScreenUtil.getScreenHeight(getContext()) * 0.675f) );
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exit, null);
        ButterKnife.bind(this, view);
        bindAdViews();
        return view;
    }

    private void bindAdViews() {
        // Focus starts on the negative button, so the first confirm press dismisses the dialog
        // instead of finishing the activity.
        mExitNegativeButton.requestFocusFromTouch();

        mDownloadStateTextView.setText(R.string.exit_pre_download_state);
        mDownloadStateTextView.setOnClickListener(downloadClickListener);
        // setClickable(false) must come after setOnClickListener, which turns clicking back on;
        // without an ad the status line stays inert.
        if (adEntity == null) {
            mDownloadStateTextView.setClickable(false);
        } else {
            adData = adEntity.getData();
        }
        if (adEntity != null && !TextUtils.isEmpty(adData.getPicUrl())) {
            mExitAdDraweeView.setImageURI(adEntity.getData().getPicUrl());
        }

    }

    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Each click with an ad starts a fresh DownloadAdTask on the thread pool, so it is not
            // queued behind other AsyncTasks on the default serial executor.
            if (adEntity != null) {
                new DownloadAdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Toast.makeText(getActivity(), R.string.exit_downloading, Toast.LENGTH_SHORT).show();
            }
        }
    };
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick({R.id.btn_exit_negative, R.id.btn_exit_positive})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exit_negative:
                // Allowing state loss avoids an exception when the click arrives after the
                // activity has saved its state.
                dismissAllowingStateLoss();
                break;
            case R.id.btn_exit_positive:
                getActivity().finish();
                break;

        }
    }


    /**
     * Must be set before the view is created, because bindAdViews reads it only then; a later call
     * affects the next view.
     */
    public void setAdEntity(ExitAdEntity adEntity) {
        this.adEntity = adEntity;

    }



    private class DownloadAdTask extends AsyncTask<Void, Void, String>{

        @Override
        protected String doInBackground(Void... params) {
            int count = 0;
            String rootPath = StorageUtil.getDir(getActivity(), "app");
            if (adData != null && adData.getApkUrl() != null) {
                File localFile = new File(rootPath + "/ad.apk");
                // An existing ad.apk whose length equals the advertised size is reused without
                // downloading.
                if (localFile.exists() && localFile.length() == adData.getApkSize()) {

                    return "/ad.apk";
                }
            }
            InputStream input = null;
            FileOutputStream output = null;
            URL url = null;
            try {
                url = new URL(adEntity.getData().getApkUrl());
                URLConnection connection = url.openConnection();
                connection.connect();
                // This is -1 when the server sends no length, and then no progress messages are
                // posted.
                int totalSize = connection.getContentLength();
                input = new BufferedInputStream(url.openStream());
                // Makes sure the directory exists before the output file is opened.
                StorageUtil.ensureDir(StorageUtil.getDir(getActivity(), "app"));
                output = new FileOutputStream(StorageUtil.getDir(getActivity(), "app") + "/ad.apk");
                byte[] buff = new byte[1024];
                int downloadSize = 0;
                while ((count = input.read(buff)) != -1) {
                    output.write(buff, 0, count);
                    downloadSize += count;
                    if (count > 0 && totalSize > 0) {
                        Message msg = Message.obtain();
                        msg.what = 0;
                        // Integer percent; e.g. 512000 of 2048000 bytes gives 25.
                        msg.obj = downloadSize * 100 / totalSize;
                        handler.sendMessage(msg);
                    }
                }
                output.flush();

            }
            catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so a failing close does not skip the
                // other.
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // The file name is returned whenever the URL parsed, even if the transfer failed; the
            // size check in onPostExecute decides success.
            if (url != null) {

                return "/ad.apk";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Skipped when the fragment no longer has an activity, because the storage path is
            // resolved through it.
            if (getActivity() != null) {
                String rootPath = StorageUtil.getDir(getActivity(), "app");
                File file = new File(rootPath + result);

                // Success means the file exists with exactly the advertised size: message 1 is
                // sent and the install starts with the ad's package name; anything else sends
                // message 2.
                if (file.exists() && file.length() == adData.getApkSize()) {
                    handler.sendEmptyMessage(1);
                    String packageName = adData.getPackageName();
                    ApkInstaller.install(getActivity(), file, packageName);
                 } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isAttached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pending status messages are dropped so none runs against the detached fragment.
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(2);
        isAttached = false;
    }
}

/*
 * Shows a splash screen and then opens MainActivity. onCreate binds the views and starts loading.
 * That step registers a listener whose onReady starts LoadAdTask, then calls
 * AppInitializer.fetchRegion and requests the exit ad, which is handed to the ExitFragmentDialog
 * singleton. The splash-ad config picks the route: with no config or no image it jumps at once;
 * otherwise loadImage checks Fresco's disk cache and either shows the cached image for showTime ms
 * or jumps at once, passing the image URL along. Each branch of LoadAdTask and loadImage ends in
 * jumpToMain, which starts MainActivity from the main looper and finishes this activity.
 */
package com.dornelio.tv.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import okhttp3.Request;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.b.a.b.e;
import com.dorvivia.live.pie.R;
import com.dornelio.tv.base.BaseActivity;
import com.dornelio.tv.base.util.Logger;
import com.dornelio.tv.http.HttpHelper;
import com.dornelio.tv.exit.ExitFragmentDialog;
import com.dornelio.tv.model.ExitAdEntity;
import com.dornelio.tv.startup.AppInitializer;
import com.dornelio.tv.startup.ListenerRegistry;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    /**
     * Told when the off-air list has loaded, or failed to.
     */
    public interface OnFinishListener {
        /**
         * The splash's implementation starts LoadAdTask, so nothing moves on to the main screen
         * until this is invoked.
         */
        void onReady();
    }

    @BindView(R.id.sdv_image)
    SimpleDraweeView mImage;        // 广告图片要展示的ImageView

    private String imageUrl;        // 广告图片的下载地址
    /**
     * Overwritten by LoadAdTask only when the config's showTime is positive, then passed to
     * loadImage as the wait after the image is shown.
     */
    private long showTime = 1500;   // 广告显示的时长, 毫秒 默认为1500ms

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        initViews();
        startLoading();
    }

    private void initViews() {

    }

    private void startLoading() {
        MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
        // The main screen opens once the off-air list is known, so off-air channels are not played.
        ListenerRegistry.loadPrograms(new OnFinishListener() {
            @Override
            public void onReady() {
                new LoadAdTask().execute();
            }
        });
        // Called right after the listener is registered, without waiting for onReady.
        AppInitializer.fetchRegion(getApplicationContext());
        requestExitAd();
    }

    /**
     * Fetches the exit-dialog ad with a GET request; the result is stored on the
     * ExitFragmentDialog singleton only when it is usable, otherwise just logged.
     */
    private void requestExitAd() {
        Request request = new Request.Builder()
                .url("http://api.adserver.example/api/v1/ad/list")
                .get()
                .build();

        HttpHelper.getObject(request, ExitAdEntity.class, new e() {
            @Override
            public void a(Object response) {
                // Anything that is not an ExitAdEntity, null included, is only logged.
                if (response == null || !(response instanceof ExitAdEntity)) {
                    Logger.logDebug("ExitAd", "exitAd data is empty");
                } else {
                    ExitAdEntity entity = (ExitAdEntity) response;
                    // Both the data block and its APK URL must be present, because the dialog's
                    // download task reads the URL from there.
                    if (entity.getData() != null && entity.getData().getApkUrl() != null) {
                        ExitFragmentDialog.getInstance().setAdEntity(entity);
                    }
                }
            }

            @Override
            public void a(Exception e) {
                Logger.logErrorWithThrowable("ExitAd", "get exitAd data error: ", e);
            }
        });
    }


    // 异步获取开屏广告配置(imageUrl, showTime)
    private class LoadAdTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            // A null or empty config means there is no splash ad, so the jump happens with no
            // delay.
            if (TextUtils.isEmpty(json)) {
                jumpToMainAfter(0, true);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // getString and getLong throw when a key is missing, which lands in the catch
                    // below and jumps at once; e.g. a config with "image" but no "showTime" skips
                    // the ad.
                    imageUrl = jsonObject.getString("image");
                    long time = jsonObject.getLong("showTime");
                    // A zero or negative time keeps the previous value; e.g. showTime 0 leaves the
                    // 1500 ms default.
                    if (time > 0) {
                        showTime = time;
                    }
                    if (TextUtils.isEmpty(imageUrl)) {
                        // 没有拿到图片, 直接跳转
                        jumpToMainAfter(0, true);
                    } else {
                        loadImage(imageUrl, showTime);
                    }
                } catch (Exception e) {
                    jumpToMainAfter(0, true);
                }
            }
        }
    }

    /**
     * 图片已在磁盘缓存中时显示图片, 否则直接跳转
     * @param url  图片url
     * @param delayTime  显示图片后等待delayTime毫秒后跳转
     */
    private void loadImage(final String url, final long delayTime) {
        // 先获取图片是否在磁盘中
        DataSource<Boolean> dataSource = Fresco.getImagePipeline().isInDiskCache(Uri.parse(url));
        // The cache check is asynchronous and this subscriber picks the route: only a confirmed
        // true shows the image. False, null or a failure jump at once and pass url on as the
        // image_url extra, so the main screen still gets the ad address.
        BaseDataSubscriber<Boolean> subscriber = new BaseDataSubscriber<Boolean>() {
            @Override
            protected void onNewResultImpl(DataSource<Boolean> dataSource) {
                Boolean result = dataSource.getResult();
                if (result == null || !result) {
                    jumpToMain(0, url, true);
                } else {
                    // 使用post 保证在UI线程中执行
                    mImage.post(new Runnable() {
                        @Override
                        public void run() {
                            mImage.setImageURI(Uri.parse(url));
                        }
                    });
                    // The jump is scheduled right after posting the image, so the delay counts
                    // from about when it appears; e.g. showTime 3000 keeps the ad up for 3 s and
                    // forwards no image_url.
                    jumpToMainAfter(delayTime, true);
                }

            }

            @Override
            protected void onFailureImpl(DataSource<Boolean> dataSource) {
                jumpToMain(0, url, true);
            }
        };
        // CallerThreadExecutor runs the callbacks on whichever thread delivers the result, which
        // is why the image is set through post and the jump through a main-looper Handler.
        dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());
    }

    /**
     * Jumps without forwarding an ad image URL.
     */
    private void jumpToMainAfter(long delay, final boolean finishSelf) {
        jumpToMain(delay, null, finishSelf);
    }
    // 延迟delay毫秒后跳转, 如果delay小于0, 默认延迟3000毫秒
    private void jumpToMain(long delay, final String adImage, final boolean finishSelf) {
        // A Handler on the main looper lets background callbacks call this; even delay 0 defers
        // the start to a later pass of the main loop.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                // Extras from the launching intent are copied over so the parameters that started
                // the app reach MainActivity.
                if (getIntent() != null) {
                    Bundle bundle = getIntent().getExtras();
                    if (bundle != null) {
                        intent.putExtras(bundle);
                    }
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!TextUtils.isEmpty(adImage)) {
                    intent.putExtra("image_url", adImage);
                }
                startActivity(intent);
                // Every caller in this class passes true, so the splash leaves the back stack once
                // the main screen starts.
                if (finishSelf) {
                    finish();
                }
            }
        }, (delay < 0 ? 3000 : delay));
    }
}

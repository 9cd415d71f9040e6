package com.dornelio.tv.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import okhttp3.Request;

import com.b.a.b.e;
import com.ralredor.spider.DownloadCallback;
import com.ralredor.spider.SpiderPresenter;
import com.ralredor.spider.UpdateResult;
import com.dornelio.tv.activity.MainActivity;
import com.dornelio.tv.base.util.ChannelManager;
import com.dornelio.tv.base.util.Logger;
import com.dornelio.tv.http.HttpHelper;
import com.dornelio.tv.model.Category;
import com.dornelio.tv.model.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * Startup check: prepares the spider jar, checks it for an update, then loads the channel list
 * into ChannelManager with the favourites category first. onFinished is always called once, on
 * the main thread, whether or not the list could be loaded.
 */
public class UpdateChecker {
    private static final String TAG = "UpdateChecker";
    private static final String CHANNEL_LIST_URL = "http://api.tvapp.example/api/channel/list";
    private static final String FAVORITE_CATEGORY_NAME = "我的收藏";

    private MainActivity activity;
    private UpdateCallback callback;
    /**
     * Main-looper handler, so the channel request starts on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface UpdateCallback {
        void onFinished();
    }

    public UpdateChecker(MainActivity activity, UpdateCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Both spider steps answer on worker threads; the channel request is started from the main
     * thread and answers there.
     */
    public void check() {
        // The spider steps get the application context rather than the activity.
        final Context context = activity.getApplicationContext();
        SpiderPresenter.getInstance().prepareSpider(context, new DownloadCallback() {
            @Override
            public void onDownloaded(int errorCode) {
                // The error code is only logged; the update check runs whatever it is.
                Logger.logInfo(TAG, "spider prepared, code: " + errorCode);
                SpiderPresenter.getInstance().checkUpdate(context, new com.ralredor.spider.UpdateCallback() {
                    @Override
                    public void onResult(UpdateResult result) {
                        Logger.logInfo(TAG, "spider update: " + (result == null ? null : result.getStatus()));
                        // The spider answers on a worker thread, so the load is posted back to the
                        // main thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadCategories();
                            }
                        });
                    }
                });
            }
        });
    }

    private void loadCategories() {
        Request request = new Request.Builder().url(CHANNEL_LIST_URL).get().build();
        HttpHelper.getList(request, Category.class, new e() {
            @Override
            @SuppressWarnings("unchecked")
            public void a(Object response) {
                // A null response skips setup but still finishes, so the callback always fires.
                if (response != null) {
                    // Copied into a list of our own because the favourites category is inserted
                    // into it below.
                    setUpCategories(new ArrayList<Category>((List<Category>) response));
                }
                finish();
            }

            @Override
            public void a(Exception ex) {
                Logger.logErrorWithThrowable(TAG, "load channel list failed", ex);
                finish();
            }
        });
    }

    /**
     * Hands the categories to ChannelManager, which drops empty ones, then puts the favourites
     * first; without favourites that category holds MainActivity's placeholder channel.
     */
    private void setUpCategories(ArrayList<Category> categories) {
        ChannelManager channelManager = ChannelManager.getInstance();
        channelManager.setCategories(categories);

        // Computed before the insert, so the favourites category is not searched for itself.
        ArrayList<Channel> favorites = activity.getFavoriteStore().getFavoriteChannels(categories);
        if (favorites.isEmpty()) {
            favorites.add(activity.getPlaceholderChannel());
        }
        Category favoriteCategory = new Category();
        favoriteCategory.setChineseName(FAVORITE_CATEGORY_NAME);
        favoriteCategory.setChannels(favorites);
        categories.add(0, favoriteCategory);

        // Runs only after the favourites category is at index 0 of the list given to
        // setCategories.
        channelManager.loadChannels();
    }

    private void finish() {
        // A null callback is allowed and simply skipped.
        if (callback != null) {
            callback.onFinished();
        }
    }
}

/*
 * Runs a full-screen live-channel player driven by remote keys and touch, playing the current
 * channel of the shared ChannelManager in a FullScreenVideoView. Playback is gated by
 * channelReady, which is set either by a ready broadcast or, when channels finish loading, by
 * ConfigManager reporting ready. Channel keys, list clicks, digit entry and vertical flings change
 * the manager's category or channel index and then call playCurrentChannel. That method refreshes
 * the overlay banners and either shows an offline image or resolves a stream URL and starts it.
 * Timers hide the banners after a delay and route their view changes through the shared handler. A
 * background task fetches update JSON and may show an update dialog and stop playback.
 */
package com.dorvivia.live.pie.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvivia.live.pie.R;
import com.dorvivia.live.pie.adapter.ChannelListAdapter;
import com.dorvivia.live.pie.base.BaseActivity;
import com.dorvivia.live.pie.base.util.ChannelManager;
import com.dorvivia.live.pie.base.util.HttpUtils;
import com.dorvivia.live.pie.base.util.Logger;
import com.dorvivia.live.pie.base.util.ScreenUtil;
import com.dorvivia.live.pie.base.util.SeekHelper;
import com.dorvivia.live.pie.cde.ConfigManager;
import com.dorvivia.live.pie.exit.ExitFragmentDialog;
import com.dorvivia.live.pie.json.JsonParser;
import com.dorvivia.live.pie.model.Channel;
import com.dorvivia.live.pie.model.Config;
import com.dorvivia.live.pie.model.Stream;
import com.dorvivia.live.pie.model.UpdateData;
import com.dorvivia.live.pie.scaleview.FocusScaleTextView;
import com.dorvivia.live.pie.scaleview.ScaleProgressBar;
import com.dorvivia.live.pie.scaleview.ScaleViewHelper;
import com.dorvivia.live.pie.startup.StartupChecker;
import com.dorvivia.live.pie.ui.FullScreenVideoView;
import com.dorvivia.live.pie.update.UpdateDialogFragment;
import com.elinkway.scaleview.ScaleLinearLayout;
import com.elinkway.scaleview.ScaleRelativeLayout;
import com.elinkway.scaleview.ScaleTextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the key listener for the channel list and the about text, and as the item-click
 * listener for the list, so those views' events come back into this class.
 */
public class MainActivity extends BaseActivity implements View.OnKeyListener, AdapterView.OnItemClickListener {

    /**
     * Main-thread handler. what 0 shows msg.obj as a download percentage and 1 shows a failure
     * text. 2 hides the text and toasts the failure. 3 marks completion: the text stays for a
     * forced update and is replaced by a toast otherwise. Case 3 reads updateData, so it needs the
     * update task to have stored it first. Timer tasks also post their view changes here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == 0) {
                mDownloadInfoTextView.setVisibility(View.VISIBLE);
                mDownloadInfoTextView.setText("已下载" + msg.obj + "%");
            } else if (1 == what) {
                mDownloadInfoTextView.setVisibility(View.VISIBLE);
                mDownloadInfoTextView.setText("下载失败");
            } else if (2 == what) {
                mDownloadInfoTextView.setVisibility(View.GONE);
                Toast.makeText(MainActivity.this, "下载失败", Toast.LENGTH_LONG).show();
            } else if (3 == what) {
                if (updateData.isForceUpdate()) {
                    mDownloadInfoTextView.setText("下载完成");
                } else {
                    Toast.makeText(MainActivity.this, "下载成功", Toast.LENGTH_LONG).show();
                    mDownloadInfoTextView.setVisibility(View.GONE);
                }
            }
        }
    };

    @BindView(R.id.videoview)
    FullScreenVideoView mVideoView;

    @BindView(R.id.linear_channel_info)
    ScaleLinearLayout mChannelInfoLinear;
    @BindView(R.id.tv_channel_info_num)
    ScaleTextView mChannelInfoNumTextView;
    @BindView(R.id.tv_channel_info_name)
    ScaleTextView mChannelInfoNameTextView;

    @BindView(R.id.sdv_download_image)
    SimpleDraweeView mSdvDownloadImage;
    @BindView(R.id.tv_download_info)
    ScaleTextView mDownloadInfoTextView;

    @BindView(R.id.linear_channel_list)
    ScaleLinearLayout mChannelListLinear;
    @BindView(R.id.tv_category_name)
    TextView mCategoryNameTextView;
    @BindView(R.id.lv_channel)
    ListView mChannelListView;
    @BindView(R.id.iv_list_left)
    ImageView mListLeftImageView;
    @BindView(R.id.iv_list_right)
    ImageView mListRightImageView;

    @BindView(R.id.iv_offProgram)
    ImageView mOffProgramImageView;
    @BindView(R.id.tv_version)
    ScaleTextView mVersionTextView;
    @BindView(R.id.progress_bar)
    ScaleProgressBar mProgressBar;

    @BindView(R.id.relative_promote)
    ScaleRelativeLayout mPromoteRelative;
    @BindView(R.id.tv_promote_channel_num)
    ScaleTextView mPromoteChannelNumTextView;
    @BindView(R.id.tv_promote_channel_name)
    FocusScaleTextView mPromoteChannelNameTextView;

    @BindView(R.id.tv_about_content)
    TextView mAboutContentTextView;
    @BindView(R.id.sdv_shopping_ad_banner)
    SimpleDraweeView mShoppingAdBanner;

    private AudioManager audioManager;

    private ChannelManager channelManager;
    /**
     * Cache-side URL of the stream now playing, kept so it can be evicted later; null when the
     * current channel was played directly, which skips eviction.
     */
    private String currentPlayUrl;

    private ConfigManager playbackCache;

    private ChannelListAdapter channelListAdapter;
    private ArrayList<Channel> channelList;

    /**
     * One timer is reused for every digit-entry lookup; only the pending task is ever cancelled,
     * never this timer.
     */
    private Timer numberTimer = new Timer();
    private ChannelNumberTask numberInputTask;
    /**
     * Number parsed from the digits typed so far; ChannelNumberTask reads it on the timer thread.
     */
    private int channelNumberInput;
    /**
     * True while digits are being collected; when false, the next digit starts a new number
     * instead of appending.
     */
    private boolean numberInputPending;

    private Timer promoteTimer;
    private TimerTask promoteTimerTask;
    private Timer infoTimer;
    private TimerTask infoTimerTask;

    private GestureDetector gestureDetector;

    private CdeReadyReceiver cdeReadyReceiver;

    private UpdateData updateData;

    /**
     * Category and channel position saved when the list opens, and restored by hideChannelList.
     * Browsing categories without picking a channel therefore leaves playback where it was; -1
     * means nothing has been saved.
     */
    private int savedCategoryIndex = -1;
    private int savedChannelPos = -1;

    /**
     * Gate checked first by playCurrentChannel; nothing plays until the ready broadcast or
     * onChannelsLoaded sets it.
     */
    private boolean channelReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views must be bound before init runs, because init sets listeners and text on them
        // straight away.
        ButterKnife.bind(this);
        init();
    }

    /**
     * Prepared hides the loading bar and an error shows a toast. Completion only logs, so playback
     * simply stops at the end of a stream.
     */
    private void setupVideoListeners() {
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.e("MainActivity", "onCompletion");
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mProgressBar.setVisibility(View.GONE);
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(MainActivity.this, "暂时无法播放", Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
    }

    private void init() {
        channelManager = ChannelManager.getInstance();

        // Runs on the thread pool rather than the default serial executor, so the update fetch
        // does not queue behind other AsyncTasks.
        new UpdateCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // onReady leads to onChannelsLoaded, which reads the channel list from the manager and
        // builds the adapter; until then channelListAdapter stays null and showChannelList does
        // nothing.
        StartupChecker startupChecker = new StartupChecker(this, new StartupChecker.StartupCallback() {
            @Override
            public void onReady() {
                onChannelsLoaded();
            }
        });
        startupChecker.check();

        cdeReadyReceiver = new CdeReadyReceiver();
        // Registered here and unregistered in onDestroy; its broadcast is one of the two ways
        // channelReady becomes true.
        registerReceiver(cdeReadyReceiver, new IntentFilter("com.letv.pp.action.cde_ready"));
        gestureDetector = new GestureDetector(this, new GestureListener());

        UmengUpdateAgent.setUpdateCheckConfig(false);
        // The update agent is told not to limit its check to Wi-Fi before update is called.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);

        playbackCache = ConfigManager.getInstance();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        Intent intent = getIntent();
        if (intent != null) {
            // An optional image_url extra is shown in the download image view; an absent or empty
            // value leaves the view unchanged.
            String downloadImgUrl = intent.getStringExtra("image_url");
            loadDownloadImage(downloadImgUrl);
        }

        setupVideoListeners();


        mChannelListView.setOnItemClickListener(this);
        mChannelListView.setOnKeyListener(this);
        mAboutContentTextView.setOnKeyListener(this);
        mCategoryNameTextView.setOnClickListener(null);

        mVersionTextView.setText(getResources().getString(R.string.app_name) + "1.0.5");
        // Hides the version label after three seconds; showChannelInfoBanner shows it again with
        // each info banner.
        mVersionTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVersionTextView.setVisibility(View.GONE);
            }
        }, 3000);

        mListLeftImageView.setOnClickListener(clickListener);
        mListRightImageView.setOnClickListener(clickListener);
    }

    /**
     * Applies a channel_id extra before the adapter and banners are built, so the first playback
     * starts on that channel. The first playCurrentChannel returns at once unless the ready
     * broadcast has already set the gate.
     */
    private void onChannelsLoaded() {
        channelList = channelManager.getChannels();
        readChannelIdFromIntent();

        channelListAdapter = new ChannelListAdapter(MainActivity.this, channelList);
        mChannelListView.setAdapter(channelListAdapter);
        mCategoryNameTextView.setText(channelManager.getCurrentCategory().getChineseName());

        updateChannelInfo();
        playCurrentChannel();

        // If the cache already reports ready and the gate is still closed, this opens it and
        // plays. The flag check keeps this from running again once the broadcast has set it.
        if (playbackCache.isReady() && !channelReady) {
            channelReady = true;
            playCurrentChannel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen awake while the activity is in front; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the player and evicts the current cache entry, so onRestart has to start playback
        // again from scratch.
        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }

        if (!TextUtils.isEmpty(currentPlayUrl)) {
            // Eviction runs off the main thread. The thread reads the currentPlayUrl field when it
            // runs, not when it is started.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    playbackCache.evictCache(currentPlayUrl);
                }
            }.start();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Replays the current channel, since onStop stopped the player.
        playCurrentChannel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cdeReadyReceiver != null) {
            unregisterReceiver(cdeReadyReceiver);
        }
        // Releases the shared ConfigManager, then exits the whole process 200 ms later through the
        // handler.
        ConfigManager.getInstance().release();
        mVideoView = null;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 200);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows map directly to channel indexes in the current category, because the adapter holds
        // that category's channels. The list is hidden directly rather than through
        // hideChannelList, so the saved position is not restored and the chosen category and
        // channel stay.
        mChannelListLinear.setVisibility(View.GONE);
        channelManager.setChannelIndex(position);
        playCurrentChannel();
    }

    /**
     * For channels that need resolving, resolveStreamUrl first swaps the input for a cached URL.
     * That result is kept in currentPlayUrl for later eviction, and the cache then maps it to the
     * URL the player opens. Other channels play the input URL unchanged and clear currentPlayUrl,
     * so no eviction follows.
     */
    private String resolveChannelUrl(String inputUrl, Channel channel) {
        String realUrl = null;
        if (needsStreamResolve(channel)) {
            currentPlayUrl = resolveStreamUrl(inputUrl);
            realUrl = playbackCache.cacheUrl(currentPlayUrl);
        } else {
            currentPlayUrl = null;
            realUrl = inputUrl;
        }
        return realUrl;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is handled; key-up and repeats of other actions go on to normal handling.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        // Wraps list focus around its ends. With 5 rows, up on row 0 selects row 4, and down on
        // row 4 selects row 0.
        if (v == mChannelListView) {
            ListView lv = (ListView) v;
            int selection = lv.getSelectedItemPosition();
            if (selection == 0 && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                lv.setSelection(lv.getCount() - 1);
                return true;
            } else if (selection == lv.getCount() - 1 && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                lv.setSelection(0);
                return true;
            }
        }

        // In the list or about page, left and right switch categories. onKeyDown, which otherwise
        // maps these keys to volume, is not reached because true is returned here.
        if (v == mChannelListView || v == mAboutContentTextView) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                showPreviousCategory();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                showNextCategory();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Reached for keys the focused views' listeners did not consume. processed defaults to
        // true, so every listed key is reported handled unless a branch changes it.
        boolean processed = true;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            decreaseVolume();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            increaseVolume();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
            nextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            previousChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Center, menu and enter open the list only while it is hidden. If it is already
            // shown, the key is reported unhandled.
            if (mChannelListLinear.getVisibility() != View.VISIBLE) {
                processed = showChannelList();
            } else {
                processed = false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open list, which also restores the saved position. Only when no
            // list is open does it show the exit dialog.
            if (!hideChannelList()) {
                ExitFragmentDialog dialogFragment = ExitFragmentDialog.getInstance();
                dialogFragment.showDialog(getSupportFragmentManager(), "ExitFragmentDialog");
            }
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Digit keys build a channel number in the info banner. The name is hidden and the
            // list is closed while digits are typed.
            int num = keyCode - KeyEvent.KEYCODE_0;
            mChannelInfoNumTextView.setVisibility(View.VISIBLE);
            mChannelInfoNameTextView.setVisibility(View.GONE);
            mChannelInfoLinear.setVisibility(View.VISIBLE);
            mChannelListLinear.setVisibility(View.GONE);

            // Cancels the banner's auto-hide, so the typed number stays visible until the lookup
            // runs.
            if (infoTimerTask != null) {
                infoTimerTask.cancel();
            }
            if (infoTimer != null) {
                infoTimer.cancel();
            }

            // Entry is capped at five characters. A digit typed when the text is already five
            // long, or when no entry is pending, starts over with just that digit. Typing 1 then 2
            // shows 12, and a digit typed after 12345 shows only that digit.
            int textLength = 5;
            int textLengthNow = mChannelInfoNumTextView.getText().length();
            if (textLength == textLengthNow || !numberInputPending) {
                mChannelInfoNumTextView.setText("" + num);
                numberInputPending = true;
            } else {
                mChannelInfoNumTextView.setText(mChannelInfoNumTextView.getText() + String.valueOf(num));
            }


            // Each digit cancels the pending lookup and schedules a new one, so the lookup fires
            // two seconds after the last digit.
            if (numberInputTask != null) {
                numberInputTask.cancel();
            }

            try {
                channelNumberInput = Integer.valueOf(mChannelInfoNumTextView.getText().toString());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            numberInputTask = new ChannelNumberTask();
            numberTimer.schedule(numberInputTask, 2000);
        } else {
            processed = super.onKeyDown(keyCode, event);
        }
        return processed;
    }

    /**
     * Returns false until channels have loaded and the adapter exists. Otherwise it saves the
     * playing position, reloads the adapter with the current category, selects the playing row and
     * refreshes the info banner.
     */
    private boolean showChannelList() {
        if (channelListAdapter != null) {
            if (promoteTimerTask != null) {
                promoteTimerTask.cancel();
            }

            if (promoteTimer != null) {
                promoteTimer.cancel();
            }

            // Makes sure the list, not the about text, is what appears.
            hideAboutPage();

            savedCategoryIndex = channelManager.getCategoryIndex();
            savedChannelPos = channelManager.getChannelIndex();

            channelListAdapter.setChannels(channelManager.getChannels());
            channelListAdapter.notifyDataSetChanged();

            mCategoryNameTextView.setText(channelManager.getCurrentCategory().getChineseName());
            mChannelListLinear.setVisibility(View.VISIBLE);
            mPromoteRelative.setVisibility(View.VISIBLE);
            mChannelListView.setSelection(savedChannelPos);
            mChannelListView.requestFocusFromTouch();

            showChannelInfoBanner();
            return true;

        } else {
            return false;
        }
    }

    /**
     * Returns whether the list was open. If it was and a position was saved, that position is
     * restored. Example: at category 2, channel 5, opening the list and moving to category 0 then
     * pressing back sets the manager to 2 and 5 again.
     */
    private boolean hideChannelList() {
        boolean eventProcessed;
        if (mChannelListLinear.getVisibility() == View.VISIBLE) {
            if (savedCategoryIndex >= 0 && savedChannelPos >= 0) {
                channelManager.setCategoryIndex(savedCategoryIndex);
                channelManager.setChannelIndex(savedChannelPos);
            }
            mChannelListLinear.setVisibility(View.GONE);
            mPromoteRelative.setVisibility(View.GONE);
            eventProcessed = true;

        } else {
            eventProcessed = false;
        }
        return eventProcessed;
    }

    /**
     * Volume changes apply to the music stream and show the system volume UI.
     */
    private void decreaseVolume() {
        audioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI);
    }

    private void increaseVolume() {
        audioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_SHOW_UI);
    }

    /**
     * The manager moves the index and playback follows; what happens at the ends of a category is
     * decided inside ChannelManager.
     */
    private void nextChannel() {
        channelManager.nextChannel();
        playCurrentChannel();
    }

    private void previousChannel() {
        channelManager.previousChannel();
        playCurrentChannel();
    }

    /**
     * Does nothing until the gate is open and the manager has a current channel. Otherwise it
     * evicts the previous cache entry, refreshes every banner, and then plays or shows the offline
     * image.
     */
    private void playCurrentChannel() {
        if (!channelReady)
            return;

        Channel channel = channelManager.getCurrentChannel();
        if (channel == null) {
            return;
        }

        //cancel old cache
        if (!TextUtils.isEmpty(currentPlayUrl)) {
            // The old entry is evicted before resolveChannelUrl replaces currentPlayUrl. The
            // thread reads the field when it runs, though.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    playbackCache.evictCache(currentPlayUrl);
                }
            }.start();
        }

        updateChannelInfo();
        showPromoteBanner();
        showChannelInfoBanner();
        updateAdBanner(channel);

        // Offline channels stop the player and show the offline image instead of the loading bar.
        if (channel.isOffline()) {
            mVideoView.stopPlayback();
            mOffProgramImageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        } else {
            mOffProgramImageView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);

            String playUrl = null;
            // A channel with no streams is skipped by moving to the next index and calling this
            // method again.
            if (channel.getStreams() == null || channel.getStreams().size() <= 0) {
                // Play next channel automatically.
                channelManager.setChannelIndex(channelManager.getChannelIndex() + 1);
                playCurrentChannel();
            } else {
                // Only the first stream of a channel is ever played.
                String inputUrl = ((Stream) channel.getStreams().get(0)).getUrl();
                playUrl = resolveChannelUrl(inputUrl, channel);
                Log.i("MainActivity", "Play url : " + playUrl);
                mVideoView.setVideoPath(playUrl);
                mVideoView.start();
            }
        }
    }

    /**
     * No ad image hides the banner; otherwise it is sized from the channel data before the image
     * is loaded.
     */
    private void updateAdBanner(Channel channel) {
        if (TextUtils.isEmpty(channel.getAdImg())) {
            mShoppingAdBanner.setVisibility(View.INVISIBLE);
        } else {
            mShoppingAdBanner.setVisibility(View.VISIBLE);
            updateAdLayout(channel);
            mShoppingAdBanner.setImageURI(Uri.parse(channel.getAdImg()));
        }

    }

    /**
     * Sizes come from channel strings and are scaled by the ScaleViewHelper size against
     * 1920x1080. With a helper width of 1280 and an ad width of "480", the ratio is 0.667 and the
     * width is 320. An empty string keeps WRAP_CONTENT, and MATCH_PARENT or WRAP_CONTENT values
     * are not scaled.
     */
    private void updateAdLayout(Channel channel) {
        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        try {
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (!TextUtils.isEmpty(channel.getAdImgWidth())) {
                width = Integer.parseInt(channel.getAdImgWidth());
            }
            if (!TextUtils.isEmpty(channel.getAdImgHeight())) {
                height = Integer.parseInt(channel.getAdImgHeight());
            }

            Logger.info("MainActivity", "Channel bottom advertisement width: " +
                    channel.getAdImgWidth());
            Logger.info("MainActivity", "Channel bottom advertisement height: " +
                    channel.getAdImgHeight());

            // Sizes from the channel data refer to a 1920x1080 screen
            float widthRatio = ((float) ScaleViewHelper.getInstance().getWidth())
                    / 1920.0F;
            float heightRatio = ((float) ScaleViewHelper.getInstance().getHeight())
                    / 1080.0F;

            if (width != ViewGroup.LayoutParams.MATCH_PARENT
                    && width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                width = (int) (width * widthRatio);
            }

            if (height != ViewGroup.LayoutParams.MATCH_PARENT
                    && height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                height = (int) (height * heightRatio);
            }
            // Both sizes are assigned only after both parse. If either string is not a number, the
            // params keep WRAP_CONTENT in both directions and stay at the bottom gravity.
            adLayoutParams.height = height;
            adLayoutParams.width = width;

        } catch (NumberFormatException e) {
            Logger.error("MainActivity", "", e);
        }
        mShoppingAdBanner.setLayoutParams(adLayoutParams);
    }

    private void updateChannelInfo() {
        Channel channel = channelManager.getCurrentChannel();
        if (channel != null) {
            // Shows the channel's own number, or its index plus one when that number is negative;
            // for example, index 4 with number -1 shows "5". The same text fills both banners.
            mPromoteChannelNumTextView.setText(channel.getChannelNum() < 0 ? "" + (channelManager.getChannelIndex() + 1) : "" + channel.getChannelNum());
            mPromoteChannelNameTextView.setText("" + channel.getName());
            mChannelInfoNumTextView.setText(channel.getChannelNum() < 0 ? "" + (channelManager.getChannelIndex() + 1) : "" + channel.getChannelNum());
            mChannelInfoNameTextView.setText("" + channel.getName());
        }
    }

    /**
     * Each call replaces the timer, so the banner hides five seconds after the latest call. The
     * timer thread posts through the handler because views are changed only on the main thread.
     */
    private void showPromoteBanner() {
        mPromoteRelative.setVisibility(View.VISIBLE);
        if (promoteTimerTask != null) {
            promoteTimerTask.cancel();
        }
        if (promoteTimer != null) {
            promoteTimer.cancel();
        }
        promoteTimer = new Timer();
        promoteTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPromoteRelative.setVisibility(View.GONE);
                    }
                });
            }
        };
        promoteTimer.schedule(promoteTimerTask, 5000);
    }

    /**
     * Shows the number, name and version label together, then hides them three seconds after the
     * latest call using the same replace-and-post pattern.
     */
    private void showChannelInfoBanner() {
        mChannelInfoLinear.setVisibility(View.VISIBLE);
        mChannelInfoNameTextView.setVisibility(View.VISIBLE);
        mChannelInfoNumTextView.setVisibility(View.VISIBLE);
        mVersionTextView.setVisibility(View.VISIBLE);

        if (infoTimerTask != null) {
            infoTimerTask.cancel();
        }
        if (infoTimer != null) {
            infoTimer.cancel();
        }

        infoTimer = new Timer();
        infoTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mChannelInfoLinear.setVisibility(View.GONE);
                        mVersionTextView.setVisibility(View.GONE);
                    }
                });
            }
        };
        infoTimer.schedule(infoTimerTask, 3000);
    }

    /**
     * Exposes the main-thread handler whose what codes 0 to 3 drive the download status text.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Returns null for null input. Otherwise it returns the URL cached for this input, or the
     * input itself when the cache returns empty or null.
     */
    public String resolveStreamUrl(String url) {
        if (url == null) {
            return null;
        }
        String realUrl = playbackCache.getCachedUrl(url);
        if (TextUtils.isEmpty(realUrl)) {
            realUrl = url;
        }
        return realUrl;

    }


    /**
     * A channel needs resolving when its first stream URL contains a fixed host name or that
     * stream's from value is "1". Null streams or an empty URL return false.
     */
    public boolean needsStreamResolve(Channel channel) {
        if (channel.getStreams() == null) {
            return false;
        }
        String url = ((Stream) channel.getStreams().get(0)).getUrl();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.contains("video123456.com")
                || "1".equals(((Stream) channel.getStreams().get(0)).getFrom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch the views do not consume goes through the gesture detector, and the
        // detector's result becomes this method's result.
        return gestureDetector.onTouchEvent(event);
    }

    private void loadDownloadImage(String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            mSdvDownloadImage.setImageURI(Uri.parse(imgUrl));
        }
    }

    /**
     * On the ready action, logs the cache version and state, opens the playback gate and plays.
     * Before channels load, playCurrentChannel finds no current channel and returns.
     */
    private class CdeReadyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Log.d("MainActivity", playbackCache.getCdeVersion() + " "
                        + playbackCache.getCdeState());
                String action = intent.getAction();
                if ("com.letv.pp.action.cde_ready".equals(action)) {
                    channelReady = true;
                    playCurrentChannel();
                }
            }
        }
    }


    /**
     * Fetches the update JSON on a pool thread; parsing and any dialog happen in onPostExecute on
     * the main thread.
     */
    private class UpdateCheckTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            return fetchConfigJson(voids);
        }

        @Override
        protected void onPostExecute(String json) {
            applyUpdateConfig(json);
        }

        protected String fetchConfigJson(Void... voids) {
            // Appends a random number from 0 to 99999, so each request URL differs.
            String updateUrl = "http://updates.example/update.json?_="
                    + (int) (Math.random() * 100000);
            return HttpUtils.fetchText(updateUrl);
        }

        /**
         * Empty JSON, a parse failure or a config without update data ends quietly. The version
         * code counts as new only when it is all digits and parses to more than 6.
         */
        protected void applyUpdateConfig(String json) {
            super.onPostExecute(json);
            if (!TextUtils.isEmpty(json)) {
                Config config = null;
                try {
                    config = JsonParser.fromJson(json, Config.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (config == null || config.getUpdateData() == null) {
                    return;
                }

                updateData = config.getUpdateData();

                boolean isNewVersion = false;
                if (TextUtils.isDigitsOnly(updateData.getVersionCode())) {
                    isNewVersion = 6 < Integer.parseInt(updateData.getVersionCode());
                }

                if (updateData != null && isNewVersion) {
                    UpdateDialogFragment updateDialogFragment = new UpdateDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("update_data", updateData);
                    updateDialogFragment.setArguments(bundle);
                    updateDialogFragment.show(getFragmentManager(), "UpdateDialogFragment");
                    boolean forceUpdate = updateData.isForceUpdate();
                    // A forced update also evicts the current cache entry and stops playback,
                    // leaving only the update dialog active.
                    if (forceUpdate) {
                        if (!TextUtils.isEmpty(currentPlayUrl)) {
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    playbackCache.evictCache(currentPlayUrl);
                                }
                            }.start();
                        }
                        mVideoView.stopPlayback();
                    }
                }
            }
        }
    }

    /**
     * Turns touch gestures into player actions while the list is hidden. Horizontal drags on the
     * left half change volume and on the right half seek by seekStep. Vertical flings change
     * channel. Thresholds come from dimension resources, so they scale with the screen.
     */
    private class GestureListener implements GestureDetector.OnGestureListener {
        private final double swipeThresholdPx;
        private final int flingDistancePx;
        private final int flingVelocityPx;

        private final int seekStep = 15;
        /**
         * X position where the last step fired. Reset on each step, so a long drag repeats steps:
         * with a 10 px threshold, a drag from 100 to 135 fires steps at about 111, 122 and 133.
         */
        private float lastTouchX;

        private GestureListener() {
            swipeThresholdPx = getResources().getDimension(R.dimen.px_10);
            flingDistancePx = (int) getResources().getDimension(R.dimen.px_120);
            flingVelocityPx = (int) getResources().getDimension(R.dimen.px_200);
            lastTouchX = 0;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            lastTouchX = e.getX();
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {}

        /**
         * A tap closes an open list, or else opens it.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (!hideChannelList()) {
                showChannelList();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // While the list is shown, scrolls are left to the list.
            if (mChannelListLinear.getVisibility() == View.VISIBLE) {
                return false;
            }

            float currentX = e2.getX();
            float dx = currentX - lastTouchX;

            // A scroll is ignored when its vertical part is larger; vertical movement is left to
            // onFling.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                // scrolling vertically, doing nothing
                return false;
            } else if (ScreenUtil.isLeftHalf(MainActivity.this, e1.getX())) {
                if (dx > 0 && dx > swipeThresholdPx) {
                    increaseVolume();
                    lastTouchX = currentX;
                }
                if (dx < 0 && Math.abs(dx) > swipeThresholdPx) {
                    decreaseVolume();
                    lastTouchX = currentX;
                }
            } else if (ScreenUtil.isRightHalf(MainActivity.this, e1.getX())) {
                if (dx > 0 && dx > swipeThresholdPx) {
                    SeekHelper.seek(MainActivity.this, seekStep);
                    lastTouchX = currentX;
                }
                if (dx < 0 && Math.abs(dx) > swipeThresholdPx) {
                    SeekHelper.seek(MainActivity.this, -seekStep);
                    lastTouchX = currentX;
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, final MotionEvent e2,
                               float veloX, float veloY) {
            if (mChannelListLinear.getVisibility() == View.VISIBLE) {
                return false;
            }

            // An upward fling, where the start lies more than flingDistancePx below the end and
            // the vertical speed passes flingVelocityPx, goes to the next channel. A downward
            // fling of the same size goes to the previous channel.
            if (e1.getY() - e2.getY() > flingDistancePx
                    && Math.abs(veloY) > flingVelocityPx) {
                nextChannel();
                return true;
            } else if (e2.getY() - e1.getY() > flingDistancePx
                    && Math.abs(veloY) > flingVelocityPx) {
                previousChannel();
                return true;
            }
            return false;
        }
    }

    /**
     * Runs on the timer thread two seconds after the last digit. It looks the number up as a
     * channel id and posts playback, or a no-such-channel toast, to the handler. In both cases it
     * ends the pending entry, so the next digit starts fresh.
     */
    private class ChannelNumberTask extends TimerTask {

        @Override
        public void run() {
            boolean success = channelManager.selectChannelById("" + channelNumberInput);

            if (success) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        playCurrentChannel();
                    }
                });
                numberInputPending = false;
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mChannelInfoLinear.setVisibility(View.GONE);
                        Toast.makeText(MainActivity.this, "无此频道", Toast.LENGTH_SHORT).show();
                    }
                });

                numberInputPending = false;
            }

        }

    }

    /**
     * The arrow images beside the list switch categories just like left and right keys.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mListLeftImageView) {
                showPreviousCategory();
            } else if (view == mListRightImageView) {
                showNextCategory();
            }
        }
    };

    /**
     * The about page sits between the last and first categories. With 3 categories, left at
     * category 0 shows the about page. Left again hides it, and because it was visible, goes to
     * category 2. The channel index is reset to 0 before the category changes.
     */
    private void showPreviousCategory() {
        int categoryIndex = mAboutContentTextView.getVisibility() == View.VISIBLE
                ? channelManager.getCategoryCount() - 1 : channelManager.getCategoryIndex() - 1;

        if (!showAboutPage(false)) {
            channelManager.setChannelIndex(0);
            channelManager.setCategoryIndex(categoryIndex);
            restoreChannelList();
        }
    }

    /**
     * Mirror of showPreviousCategory. Right at the last category shows the about page, and right
     * again goes to category 0.
     */
    private void showNextCategory() {
        int categoryIndex = mAboutContentTextView.getVisibility() == View.VISIBLE
                ? 0 : channelManager.getCategoryIndex() + 1;

        if (!showAboutPage(true)) {
            channelManager.setChannelIndex(0);
            channelManager.setCategoryIndex(categoryIndex);
            restoreChannelList();
        }
    }

    /**
     * Returns false after hiding a visible about page, so the caller moves on to its category.
     * Otherwise it shows the about page only when the list is visible and the current category is
     * at the end in the given direction: the last for right, the first for left.
     */
    private boolean showAboutPage(boolean showRightBanner) {
        if (hideAboutPage()) {
            // Current visible layout is about page, hidden it firstly
            return false;
        }

        boolean showAboutPage = false;

        int categoryIndex = channelManager.getCategoryIndex();
        boolean cond = showRightBanner ? categoryIndex == channelManager.getCategoryCount() - 1 : categoryIndex == 0;
        if (mChannelListView.getVisibility() == View.VISIBLE && cond) {
            mCategoryNameTextView.setText(R.string.about_title);
            mChannelListView.setVisibility(View.GONE);
            mAboutContentTextView.setVisibility(View.VISIBLE);
            mAboutContentTextView.requestFocusFromTouch();
            showAboutPage = true;
        }

        return showAboutPage;
    }

    /**
     * Returns whether the about page was showing. If it was, the list comes back with the
     * all-channels title and takes focus.
     */
    private boolean hideAboutPage() {
        boolean hide = false;
        if (mAboutContentTextView.getVisibility() == View.VISIBLE) {
            mCategoryNameTextView.setText(R.string.all_channels);
            mAboutContentTextView.setVisibility(View.GONE);
            mChannelListView.setVisibility(View.VISIBLE);
            mChannelListView.requestFocusFromTouch();
            hide = true;
        }
        return hide;
    }

    /**
     * Reloads the adapter with the current category's channels, shows that category's name and
     * selects the first row. It needs the adapter to exist, as it does once the list has been
     * opened.
     */
    private void restoreChannelList() {
        mCategoryNameTextView.setText(channelManager.getCurrentCategory().getChineseName());
        mAboutContentTextView.setVisibility(View.GONE);
        mChannelListView.setVisibility(View.VISIBLE);
        channelListAdapter.setChannels(channelManager.getChannels());
        channelListAdapter.notifyDataSetChanged();
        mChannelListView.setSelection(0);
        mChannelListView.requestFocusFromTouch();
    }

    /**
     * A non-empty channel_id extra sets the manager's current channel before the first playback.
     */
    private void readChannelIdFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String channelId = bundle.getString("channel_id");
                if (!TextUtils.isEmpty(channelId)) {
                    channelManager.setChannelId(channelId);
                }
            }
        }
    }

}

/*
 * Runs a live TV playback screen. Once the update check finishes, it restores the last channel,
 * asks the spider parser for a playable URL, and plays the parse result in a player attached to
 * the layout. Key presses, swipes, list clicks and typed channel numbers all end in
 * playCurrentChannel, most of them through the 500 ms handler debounce in startCurrentChannel.
 * Parser failures, player errors and a 10 second watchdog step through the channel's streams and
 * then move to another channel. streamIndex, timeShiftOffset and the ChannelManager singleton's
 * category and channel indices are shared across these paths, and Timer threads post back to the
 * handler before touching any view.
 */
package com.dornelio.tv.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralredor.player.LivePlayer;
import com.ralredor.player.LiveVideoView;
import com.ralredor.player.PlayerConfig;
import com.ralredor.spider.ParseCallback;
import com.ralredor.spider.SpiderPresenter;
import com.ralredor.uicompat.scale.ScreenScale;
import com.dorvivia.live.pie.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.dornelio.tv.adapter.ChannelListAdapter;
import com.dornelio.tv.base.BaseActivity;
import com.dornelio.tv.base.util.ChannelManager;
import com.dornelio.tv.base.util.CollectionHelper;
import com.dornelio.tv.base.util.FileUtils;
import com.dornelio.tv.base.util.Logger;
import com.dornelio.tv.base.util.ProgramManager;
import com.dornelio.tv.config.ChannelDecoderManager;
import com.dornelio.tv.decoder.DecoderMode;
import com.dornelio.tv.exit.ExitFragmentDialog;
import com.dornelio.tv.fragment.BottomFragment;
import com.dornelio.tv.update.UpdateChecker;
import com.dornelio.tv.utils.DeviceUtils;
import com.dornelio.tv.util.PreferenceStore;
import com.dornelio.tv.lookback.LookBackProgramLoader;
import com.dornelio.tv.model.Category;
import com.dornelio.tv.model.Channel;
import com.dornelio.tv.model.Stream;
import com.dornelio.tv.model.TimeShiftStream;
import com.dornelio.tv.settings.SettingDialog;
import com.dornelio.tv.ui.FocusScaleTextView;
import com.dornelio.tv.ui.ScaleProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * All view fields below are filled by ButterKnife.bind in onCreate, so none of them may be used
 * before that call has run.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity {

    @BindView(R.id.tv_about_content)
    TextView mAboutContentTextView;
    @BindView(R.id.tv_category_name)
    TextView mCategoryNameTextView;
    @BindView(R.id.linear_channel_list)
    LinearLayout mChannelListLinear;
    @BindView(R.id.lv_channel)
    ListView mChannelListView;
    @BindView(R.id.tv_collect_hint)
    TextView mCollectHintTextView;
    @BindView(R.id.tv_download_info)
    TextView mDownloadInfoTextView;
    @BindView(R.id.iv_list_left)
    ImageView mListLeftImageView;
    @BindView(R.id.iv_list_right)
    ImageView mListRightImageView;
    @BindView(R.id.tv_playbill_next)
    FocusScaleTextView mNextPlayBillTextView;
    @BindView(R.id.tv_playbill_now)
    FocusScaleTextView mNowPlayBillTextView;
    @BindView(R.id.iv_offProgram)
    ImageView mOffProgramImageView;
    /**
     * initComponents attaches the player's video view inside this layout.
     */
    @BindView(R.id.layout_letv_player_parent)
    RelativeLayout mPlayerParentLayout;
    @BindView(R.id.progress_bar)
    ScaleProgressBar mProgressBar;
    @BindView(R.id.tv_promote_channel_name)
    FocusScaleTextView mPromoteChannelNameTextView;
    /**
     * Besides showing the playing channel's number, this view's text also holds the digits being
     * typed, and onKeyDown reads the channel number back from it.
     */
    @BindView(R.id.tv_promote_channel_num)
    TextView mPromoteChannelNumTextView;
    /**
     * This is the overlay with the channel number and name. schedulePromoteHide shows it and hides
     * it again after 5 seconds, and it stays up while the channel list is open.
     */
    @BindView(R.id.relative_promote)
    RelativeLayout mPromoteRelative;
    @BindView(R.id.sdv_download_image)
    SimpleDraweeView mSdvDownloadImage;
    @BindView(R.id.relative_settings_button)
    ImageButton mSettingImageButton;
    @BindView(R.id.sdv_shopping_ad_banner)
    SimpleDraweeView mShoppingAdBanner;
    @BindView(R.id.tv_version)
    TextView mVersionTextView;

    /**
     * The handler is created while the activity is constructed, so its messages and posted
     * runnables run on the UI thread. Timer tasks post here before changing views, and message 4
     * is the debounced request to play the current channel.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    playCurrentChannel();
                    break;
            }
        }
    };

    /**
     * deviceType is 0 on mobile and 1 otherwise. timeShiftOffset is set to -1 for live play, and a
     * positive value makes playCurrentChannel use the time-shift stream. inputChannelNum holds the
     * number parsed from the typed digits.
     */
    private int deviceType, decoderMode = 0, timeShiftOffset, inputChannelNum;
    /**
     * These hold the category and channel index captured when the channel list opens, and
     * hideChannelList restores them. -1 means nothing has been saved yet.
     */
    private int savedPosition = -1, savedSelection = -1;
    /**
     * streamIndex picks the stream of the current channel. streamCount is recomputed on every
     * playCurrentChannel call and is used only there.
     */
    private int streamIndex = 0, streamCount = 1;
    private CollectionHelper favoriteStore;
    private LivePlayer player;
    private ChannelManager channelManager;
    private ChannelSwitchTimer switchTimer;
    private NumberInputTask numberInputTask;
    /**
     * This counts consecutive time-shift requests on channels with no time-shift stream, so the
     * error toast shows on the first one only. It returns to 0 when a time shift opens.
     */
    private int timeShiftAttempts;
    /**
     * This is true while a number is being typed. A new digit is appended only while it is true,
     * and otherwise the digit starts a new number.
     */
    private boolean numberInputPending;
    //组件
    private Timer numberInputTimer = new Timer();
    private SettingDialog settingDialog;
    private ChannelListAdapter channelAdapter;
    /**
     * This entry fills the favorites list whenever it would otherwise be empty.
     */
    private Channel placeholderChannel;
    /**
     * Each schedule call replaces these timers and tasks and cancels the previous ones first, so
     * only one hide is ever pending per overlay.
     */
    private Timer promoteTimer, versionTimer;
    private TimerTask promoteHideTask, versionHideTask;
    private GestureDetector gestureDetector;
    /**
     * This serves both arrow images in the list header: the left arrow moves back one category and
     * the right arrow moves forward one.
     */
    private View.OnClickListener leftRightClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mListLeftImageView) {
                showPreviousCategory();
            } else if (v == mListRightImageView) {
                showNextCategory();
            }
        }

    };
    private View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(MainActivity.this, "click_setting");
            showSettings();
        }
    };

    private AdapterView.OnItemClickListener channelItemClickListener = new ListView.OnItemClickListener() {

        // A click plays the chosen row of the current category right away, without the 500 ms
        // debounce that key and swipe changes go through.
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            mChannelListLinear.setVisibility(View.GONE);
            channelManager.setChannelIndex(index);
            //Reset the streamIndex
            streamIndex = 0;
            // An offset of -1 turns time shift off, so the clicked channel starts on its live
            // stream at index 0.
            setTimeShiftOffset(-1);
            // The watchdog is started before playback so that a parse or prepare that never
            // finishes still moves on after 10 seconds.
            switchTimer.start();
            playCurrentChannel();
            BottomFragment.getInstance().setPaused(true);
        }

    };
    private AdapterView.OnItemLongClickListener channelItemLongClickListener = new ListView.OnItemLongClickListener() {
        // A long press toggles favorite state. The code assumes each row is a LinearLayout whose
        // first child is the heart icon. The favorites list is the channel list of the first
        // category.
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long id) {
            Channel item = channelManager.getChannels().get(index);
            ImageView imageView = (ImageView) (((LinearLayout) view).getChildAt(0));
            ArrayList<Channel> favoriteChannels = channelManager.getFirstCategoryChannels();
            if (item.isFavorite()) {
                item.setFavorite(false);
                favoriteStore.removeFavorite(item);
                imageView.setImageResource(R.mipmap.ic_love);
                // When the last favorite is removed, the placeholder takes its place, so the
                // favorites list is never empty.
                favoriteChannels.remove(item);
                if (favoriteChannels.size() == 0) {
                    favoriteChannels.add(placeholderChannel);
                }
                // If the favorites category is the one shown, matched by its Chinese name, the
                // adapter switches to the shrunken list so the removed row disappears.
                if ("我的收藏".equals(channelManager.getCurrentCategory().getChineseName())) {
                    channelAdapter.setChannels(favoriteChannels);
                }
                channelAdapter.notifyDataSetChanged();
            } else {
                MobclickAgent.onEvent(MainActivity.this, "click_collection");
                item.setFavorite(true);
                favoriteStore.addFavorite(item);
                imageView.setImageResource(R.mipmap.ic_loved);
                // The placeholder is removed before a real favorite is added, so the two never
                // appear together. The list is then handed back to the manager.
                favoriteChannels.remove(placeholderChannel);
                favoriteChannels.add(item);
                channelManager.setFirstCategoryChannels(favoriteChannels);
            }
            return true;
        }

    };
    /**
     * Only key-down events are handled. Up on the first row wraps to the last row and down on the
     * last row wraps to the first. Left and right change category both in the list and on the
     * about page.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            if (v == mChannelListView) {
                ListView listView = (ListView) v;
                int index = listView.getSelectedItemPosition();
                // With 10 rows, pressing up on row 0 selects row 9, and pressing down on row 9
                // selects row 0.
                if ((index == 0) && (keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
                    listView.setSelection(listView.getCount() - 1);
                    return true;
                }
                if (index == listView.getCount() - 1) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        listView.setSelection(0);
                        return true;
                    }
                }
            }
            if ((v == mChannelListView) || (v == mAboutContentTextView)) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    showPreviousCategory();
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    showNextCategory();
                    return true;
                }
            }
            // Returning false lets any other key fall through to normal ListView navigation or to
            // the activity's onKeyDown.
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding has to come before initComponents and updateDeviceType, because both of them
        // touch the bound views.
        ButterKnife.bind(this);
        initComponents();
        updateDeviceType();
    }

    /**
     * Playback is stopped in onStop, so returning to the activity takes parse results again and
     * starts the current channel along with a fresh watchdog.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        parseStreamUrl();
        playCurrentChannel();
        switchTimer.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is kept on only while the activity is in the foreground, and onStop clears
        // the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        player.stop();
        // Neither the watchdog, a queued play nor a parse result starts playback while stopped.
        switchTimer.cancel();
        handler.removeMessages(4);
        SpiderPresenter.getInstance().setParseCallback(null);
        // The id is stored under the same preference name and key that loadLastChannel reads on
        // the next start.
        PreferenceStore preferenceStore = new PreferenceStore(this, "current_channel_info");
        if (channelManager.getCurrentChannel() != null) {
            preferenceStore.putString("current_channel_id", channelManager.getCurrentChannel().getId());
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止URLParser服务
        SpiderPresenter.getInstance().stop();
        System.exit(0);
    }

    /**
     * Modes 0, 1 and 2 are passed straight to the player, but only when they differ from the
     * current mode. Any other value is ignored.
     */
    public void setDecoderMode(int mode) {
        switch (mode) {
            case 0:
                if (decoderMode != mode) {
                    decoderMode = mode;
                    player.switchPlayer(decoderMode);
                }
                break;

            case 1:
                if (decoderMode != mode) {
                    decoderMode = mode;
                    player.switchPlayer(decoderMode);
                }
                break;
            case 2:
                if (decoderMode != mode) {
                    decoderMode = mode;
                    player.switchPlayer(decoderMode);
                }
                break;
        }
    }

    private void updateProgramInfo() {
        // The guide lookup time is now minus BottomFragment's offset multiplied by 1000 to get
        // milliseconds. An offset of 600 looks up programs 600000 ms, or ten minutes, earlier.
        // Entry 0 is the current title and entry 1 is the next one.
        ArrayList<String> titles = ProgramManager.getInstance().getCurrentProgramTitles(channelManager.getCurrentChannel().getId(), System.currentTimeMillis() - BottomFragment.getInstance().getTimeShiftOffset() * 1000);
        if (titles != null) {
            mNowPlayBillTextView.setText(getString(R.string.program_play_now, titles.get(0)));
            mNextPlayBillTextView.setText(getString(R.string.program_play_next, titles.get(1)));
        } else {
            // When no guide data exists, both lines show the same hint text.
            mNowPlayBillTextView.setText(getString(R.string.program_hint));
            mNextPlayBillTextView.setText(getString(R.string.program_hint));
        }
    }

    private void updateDeviceType() {
        // On mobile the settings button is shown because there is no menu key, and the favorite
        // hint text also depends on the device type.
        if (DeviceUtils.getInstance(this).isMobile(this)) {
            deviceType = 0;
            MobclickAgent.onEvent(this, "mobile_device_type");
            mCollectHintTextView.setText(R.string.collect_hint_mobile);
            mSettingImageButton.setVisibility(View.VISIBLE);
        } else {
            deviceType = 1;
            MobclickAgent.onEvent(this, "tv_device_type");
            mCollectHintTextView.setText(R.string.collect_hint_tv);
            mSettingImageButton.setVisibility(View.GONE);
        }
    }

    private void initComponents() {
        favoriteStore = new CollectionHelper(this);
        channelManager = ChannelManager.getInstance();
        switchTimer = new ChannelSwitchTimer();
        // The player is built with a surface-view render and player type 0, and it is attached
        // before any callback is registered on it.
        PlayerConfig playerConfig = new PlayerConfig.Builder()
                .setRender(LiveVideoView.RENDER_SURFACE_VIEW)
                .setPlayerType(0)
                .build();
        player = new LivePlayer();
        player.init(getApplicationContext(), playerConfig);
        player.attachTo(mPlayerParentLayout);
        initPlayerListeners();
        bindListeners();
        createPlaceholderChannel();
        // The channel list loads only once the update check calls onFinished, so nothing plays
        // before then.
        UpdateChecker updateChecker = new UpdateChecker(this, new UpdateChecker.UpdateCallback() {
            @Override
            public void onFinished() {
                loadChannelList();
            }
        });
        updateChecker.check();
        gestureDetector = new GestureDetector(this, new GestureHandler());
        //Show version
        mVersionTextView.setText(getResources()
                .getString(R.string.version_name, "1.2.1(" + SpiderPresenter.getInstance().getVersionCode(this) + ")"));
        // The version label hides after 3 seconds. scheduleVersionHide shows it again and restarts
        // its own 3 second countdown.
        mVersionTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVersionTextView.setVisibility(View.GONE);
            }
        }, 3000);
    }

    private void parseStreamUrl() {

        // The parse callback is registered at creation and on each restart, and cleared in onStop.
        // Each parseUrl result lands here: success picks a decoder and plays, and failure falls
        // through to the next stream.
        SpiderPresenter.getInstance().setParseCallback(new ParseCallback() {
            @Override
            public void onSuccess(String url, HashMap<String, Object> tagMap) {
                Log.i("MainActivity","mURLParserUrl:"+url);
                // The decoder is chosen before setVideoPath, so the stream opens on the player
                // type picked for this URL.
                selectDecoder(url);
                if (player != null) {
                    player.setVideoPath(url);
                }
                updateProgramInfo();
                // Starting a new parsed stream clears any cached look-back program.
                LookBackProgramLoader.setCachedProgram(null);
            }

            @Override
            public void onFailure() {

                // The failed playback is stopped before the next stream is tried.
                player.stop();
                Log.e("MainActivity", "URLParser onFail");
                switchToNextStream();
            }
        });
    }

    private void selectDecoder(String url) {
        // This local decoderMode is read from the per-channel decoder setting, and it hides the
        // field of the same name.
        DecoderMode decoderMode = DecoderMode.fromValue(ChannelDecoderManager.getInstance().getCurrentChannelDecoder());
        int decoderType;
        // In intelligent mode the parser's type picks the player: 0 selects the hardware player and 1
        // the software one. Any other type keeps the current player.
        switch (decoderMode) {
            case INTELLIGENT_DECODER:
                decoderType = SpiderPresenter.getInstance().getDecoderType(url);
                if (decoderType == 0) {
                    player.switchPlayer(LiveVideoView.PLAYER_HARDWARE);
                } else if (decoderType == 1) {
                    player.switchPlayer(LiveVideoView.PLAYER_SOFTWARE);
                }
                break;
            case HARDWARE:
                player.switchPlayer(LiveVideoView.PLAYER_HARDWARE);
                break;
            case SOFTWARE:
                player.switchPlayer(LiveVideoView.PLAYER_SOFTWARE);
                break;
        }
    }

    private void bindListeners() {
        mChannelListView.setOnItemClickListener(channelItemClickListener);
        mChannelListView.setOnItemLongClickListener(channelItemLongClickListener);
        mChannelListView.setOnKeyListener(keyListener);
        mAboutContentTextView.setOnKeyListener(keyListener);
        // Passing null removes any click listener from the category title.
        mCategoryNameTextView.setOnClickListener(null);
        mSettingImageButton.setOnClickListener(settingClickListener);
        mListLeftImageView.setOnClickListener(leftRightClickListener);
        mListRightImageView.setOnClickListener(leftRightClickListener);
    }

    private void createPlaceholderChannel() {
        // The placeholder has channel number -1, so updateChannelNumber would show its 1-based
        // row. Its one stream has an empty URL, so playCurrentChannel finds nothing to play on it.
        placeholderChannel = new Channel();
        //空频道
        placeholderChannel.setName("空");
        placeholderChannel.setChannelNum(-1);
        placeholderChannel.setChnType(1);
        ArrayList<Stream> streamsList = new ArrayList<>();
        Stream stream = new Stream();
        stream.setUrl("");
        streamsList.add(stream);
        placeholderChannel.setStreams(streamsList);
    }

    private void loadChannelList() {
        // If there is no current category, nothing loads or plays. Otherwise the last channel is
        // restored, today's guide is loaded, the list adapter is built, and the restored channel
        // plays with the watchdog running.
        ArrayList<Channel> channels = channelManager.getChannels();
        Category category = channelManager.getCurrentCategory();
        if (category != null) {
            loadLastChannel();
            // The guide is loaded for the category of the restored channel, the one that plays.
            ProgramManager.getInstance().loadPrograms(channelManager.getCurrentCategory(), FileUtils.getDateString(0));
            channelAdapter = new ChannelListAdapter(this, channels);
            mChannelListView.setAdapter(channelAdapter);
            mCategoryNameTextView.setText(category.getChineseName());
            updateChannelNumber();
            playCurrentChannel();
            switchTimer.start();
        }
    }

    private void showTimeShift() {
        Channel channel = channelManager.getCurrentChannel();
        ArrayList<TimeShiftStream> timeshifts;
        // With attempts at 0 the toast shows and attempts becomes 1. The next failing call checks
        // 1 <= 0, which is false, so no toast shows and attempts becomes 2. A successful open
        // resets it to 0.
        if (channel != null && (timeshifts = channel.getTimeshifts()) != null && (timeshifts.size() > 0)) {
            timeShiftAttempts = 0;
            BottomFragment.getInstance().showSafely(getSupportFragmentManager(), "BottomFragment");
        } else if (timeShiftAttempts++ <= 0) {
            // hint only once until time shift is available again
            Toast.makeText(this, R.string.time_shift_error_hint, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mPromoteRelative.setVisibility(View.GONE);
                // Left reports the key as not handled, while right reports it handled. Both hide
                // the promote overlay before opening time shift.
                showTimeShift();
                handled = false;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mPromoteRelative.setVisibility(View.GONE);
                showTimeShift();
                break;
            // Up keys call channelUp, which selects the previous channel. Down keys call
            // channelDown, which selects the next one. Both then show the overlay and pause the
            // bottom fragment.
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP:
                channelUp();
                mPromoteRelative.setVisibility(View.VISIBLE);
                BottomFragment.getInstance().setPaused(true);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                channelDown();
                mPromoteRelative.setVisibility(View.VISIBLE);
                BottomFragment.getInstance().setPaused(true);
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // When the list is already open or cannot be shown, the key is left unhandled, and
                // the ListView handles the click itself.
                if ((mChannelListLinear.getVisibility() == View.VISIBLE) || (!showChannelList())) {
                    handled = false;
                }
                break;
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                // Android numbers KEYCODE_0 through KEYCODE_9 consecutively, so subtracting
                // KEYCODE_0 gives the digit itself.
                int value = keyCode - KeyEvent.KEYCODE_0;
                // Typing a digit hides the channel list and stops the pending version hide.
                mChannelListLinear.setVisibility(View.GONE);
                if (versionHideTask != null) {
                    versionHideTask.cancel();
                }
                if (versionTimer != null) {
                    versionTimer.cancel();
                }
                // For example, if "12" is pending, pressing 3 gives "123". If "12345" is pending,
                // five characters is the limit, so pressing 6 starts over at "6". When nothing is
                // pending, the first digit replaces the channel number shown.
                if (5 != mPromoteChannelNumTextView.getText().length() && numberInputPending) {
                    mPromoteChannelNumTextView.setText(mPromoteChannelNumTextView.getText() + String.valueOf(value));
                } else {
                    mPromoteChannelNumTextView.setText(value + "");
                    numberInputPending = true;
                }
                // Each digit cancels the earlier task, so the channel is chosen 2000 ms after the
                // last digit.
                if (numberInputTask != null) {
                    numberInputTask.cancel();
                }
                try {
                    inputChannelNum = Integer.valueOf(mPromoteChannelNumTextView.getText().toString());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                numberInputTask = new NumberInputTask();
                numberInputTimer.schedule(numberInputTask, 2000);
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back first closes the channel list. The exit dialog opens only when no list was
                // showing.
                if (!hideChannelList()) {
                    ExitFragmentDialog.getInstance().showSafely(getSupportFragmentManager(), "ExitFragmentDialog");
                }
                break;

            case KeyEvent.KEYCODE_MENU:
                // Menu opens the settings dialog and logs an analytics event.
                showSettings();
                MobclickAgent.onEvent(this, "click_time_shift");
                break;

            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private boolean showChannelList() {
        // This returns false until loadChannelList has created the adapter. On success it cancels
        // the pending promote hide, so the overlay stays up while the list is open.
        boolean success = false;
        if (channelAdapter != null) {
            if (promoteHideTask != null) {
                promoteHideTask.cancel();
            }
            if (promoteTimer != null) {
                promoteTimer.cancel();
            }
            hideAbout();
            // These indices are saved so that browsing other categories in the list can be undone
            // by hideChannelList if no row is clicked.
            savedPosition = channelManager.getCategoryIndex();
            savedSelection = channelManager.getChannelIndex();
            channelAdapter.setChannels(channelManager.getChannels());
            channelAdapter.notifyDataSetChanged();
            mCategoryNameTextView.setText(channelManager.getCurrentCategory().getChineseName());
            mChannelListLinear.setVisibility(View.VISIBLE);
            if (deviceType == 0) {
                mSettingImageButton.setVisibility(View.VISIBLE);
            }
            mPromoteRelative.setVisibility(View.VISIBLE);
            // The selection lands on the row of the playing channel.
            mChannelListView.setSelection(savedSelection);
            mChannelListView.requestFocusFromTouch();
            scheduleVersionHide();
            success = true;
        }
        return success;
    }

    private boolean hideChannelList() {
        boolean success = false;
        if (mChannelListLinear.getVisibility() == View.VISIBLE) {
            // Restoring the saved indices puts the manager back on the playing channel after the
            // list was used only to browse. This returns true only if the list was visible.
            if ((savedPosition >= 0) && (savedSelection >= 0)) {
                channelManager.setCategoryIndex(savedPosition);
                channelManager.setChannelIndex(savedSelection);
            }
            mChannelListLinear.setVisibility(View.GONE);
            mSettingImageButton.setVisibility(View.GONE);
            mPromoteRelative.setVisibility(View.GONE);
            success = true;
        }
        return success;
    }

    private void channelUp() {
        // channelUp moves to the previous channel and channelDown moves to the next, and both go
        // through the debounced start.
        channelManager.previousChannel();
        startCurrentChannel();
    }

    private void channelDown() {
        channelManager.nextChannel();
        startCurrentChannel();
    }

    /**
     * Starts the chosen channel live on its first stream with a fresh watchdog. Removing any
     * queued message 4 before sending a new one means quick repeated changes start only the last
     * channel, 500 ms after the final one. Without this, every intermediate channel would be
     * parsed.
     */
    private void startCurrentChannel() {
        setTimeShiftOffset(-1);
        streamIndex = 0;
        switchTimer.start();
        handler.removeMessages(4);
        handler.sendEmptyMessageDelayed(4, 500);
    }

    /**
     * A positive offset makes the next playCurrentChannel call use the channel's first time-shift
     * stream, with the offset appended to its URL.
     */
    public void setTimeShiftOffset(int offset) {
        timeShiftOffset = offset;
    }

    public void playCurrentChannel() {
        // The play request goes through the parser, and the parse callback sets the player path. A
        // channel with a null stream list makes the manager move one channel index further and try
        // again.
        Channel channel = channelManager.getCurrentChannel();
        String url;
        if (channel != null) {
            if (channel.getStreams() != null) {
                streamCount = channel.getStreams().size();
                // This clamps an out-of-range streamIndex back into the list. For example, index 5
                // with 3 streams becomes 2. When the list is empty, the count is 0, the modulo is
                // skipped, and the URL stays empty, so nothing is played.
                if (streamCount > 0 && streamCount <= streamIndex) {
                    streamIndex = streamIndex % streamCount;
                }
                // Time shift is used only when the offset is positive and the channel has at least
                // one time-shift stream. Otherwise the stream at streamIndex is used.
                if ((timeShiftOffset > 0) && (channel.getTimeshifts() != null) && (channel.getTimeshifts().size() > 0)) {
                    TimeShiftStream timeShiftStream = channel.getTimeshifts().get(0);
                    url = timeShiftStream.getUrl();
                } else {
                    url = streamCount > 0 ? channel.getStreams().get(streamIndex).getUrl() : null;
                }
                // A null or empty URL leaves the screen unchanged, so no overlay appears and no
                // parse starts.
                if (!TextUtils.isEmpty(url)) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    updateChannelNumber();
                    schedulePromoteHide();
                    scheduleVersionHide();
                    updateAdBanner(channel);
                    // An offline channel stops playback and shows the off-program image instead of
                    // parsing a URL.
                    if (channel.isOffline()) {
                        player.stop();
                        mOffProgramImageView.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.INVISIBLE);
                    } else {
                        mOffProgramImageView.setVisibility(View.INVISIBLE);
                        try {
                            // The offset is appended with "&", so this assumes the time-shift URL
                            // already carries a query string. For example, an offset of 300 adds
                            // "&timeshift=300".
                            String playUrl = timeShiftOffset > 0 ? (url + "&timeshift=" + timeShiftOffset) : url;
                            SpiderPresenter.getInstance().parseUrl(playUrl);
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                channelManager.setChannelIndex(channelManager.getChannelIndex() + 1);
                playCurrentChannel();
            }
        }
    }

    private void initPlayerListeners() {

        // The parse callback is registered before any play request, so the first result has
        // somewhere to land.
        parseStreamUrl();

        player.setCompletionCallback(new LivePlayer.CompletionCallback() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                Log.e("MainActivity", "OnCompletionListener.onCompletion()");
            }
        });
        player.setPreparedCallback(new LivePlayer.PreparedCallback() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                Log.i("MainActivity", "OnPreparedListener.onPrepared()");
                // Playback starts and the watchdog is cancelled at once, so a stream that prepared
                // is not skipped 10 seconds later.
                player.start();
                switchTimer.cancel();
                mProgressBar.setVisibility(View.GONE);
            }
        });
        player.setInfoCallback(new LivePlayer.InfoCallback() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Returning false leaves info events to the player's default handling.
                return false;
            }
        });
        player.setErrorCallback(new LivePlayer.ErrorCallback() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Log.e("MainActivity", "OnErrorListener.onError():what=" + what + ", extra=" + extra);
                // Any player error moves to the next stream, or on to another channel once the
                // streams run out.
                switchToNextStream();
                return false;
            }
        });
    }

    private void updateAdBanner(Channel channel) {
        // The banner is hidden when the channel has no ad image. Otherwise it is sized and loaded
        // from that image's URI.
        if (TextUtils.isEmpty(channel.getAdImg())) {
            mShoppingAdBanner.setVisibility(View.INVISIBLE);
        } else {
            mShoppingAdBanner.setVisibility(View.VISIBLE);
            applyAdLayout(channel);
            mShoppingAdBanner.setImageURI(Uri.parse(channel.getAdImg()));
        }
    }

    private void applyAdLayout(Channel channel) {
        // The ad's width and height are in pixels for a 1920x1080 layout and are scaled to the
        // real screen. On a 1280x720 screen, a width of "480" becomes 480*1280/1920 = 320, and a
        // height of "120" becomes 120*720/1080 = 80.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        try {
            if (!TextUtils.isEmpty(channel.getAdImgWidth())) {
                width = Integer.parseInt(channel.getAdImgWidth());
            }
            if (!TextUtils.isEmpty(channel.getAdImgHeight())) {
                height = Integer.parseInt(channel.getAdImgHeight());
            }
            Logger.logInfo("MainActivity", "Channel bottom advertisement width: " + channel.getAdImgWidth());
            Logger.logInfo("MainActivity", "Channel bottom advertisement height: " + channel.getAdImgHeight());

            float heightScale = ScreenScale.requireInstance().getScreenHeight() / 1080f;
            float widthScale = ScreenScale.requireInstance().getScreenWidth() / 1920f;
            // Values equal to MATCH_PARENT or WRAP_CONTENT pass through unscaled, so an ad width
            // of "-1" fills the parent.
            if (width != ViewGroup.LayoutParams.MATCH_PARENT && width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                width = (int) (width * widthScale);
            }
            if (height != ViewGroup.LayoutParams.MATCH_PARENT && height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                height = (int) (height * heightScale);
            }
            layoutParams.width = width;
            layoutParams.height = height;
        } catch (NumberFormatException ex) {
            Logger.logErrorWithThrowable("MainActivity", "", ex);
        }
        mShoppingAdBanner.setLayoutParams(layoutParams);
    }

    private void updateChannelNumber() {
        Channel currentChannel = channelManager.getCurrentChannel();
        if (currentChannel != null) {
            // A negative channel number is shown as the 1-based list position, so index 4 shows
            // "5".
            mPromoteChannelNumTextView.setText(currentChannel.getChannelNum() < 0 ? "" + (channelManager.getChannelIndex() + 1) : "" + currentChannel.getChannelNum());
            mPromoteChannelNameTextView.setText("" + currentChannel.getName());
            mPromoteChannelNumTextView.setText(currentChannel.getChannelNum() < 0 ? "" + (channelManager.getChannelIndex() + 1) : "" + currentChannel.getChannelNum());
        }
    }

    private void schedulePromoteHide() {
        // The Timer runs on its own thread, so the hide is posted to the handler to change the
        // views on the UI thread.
        mPromoteRelative.setVisibility(View.VISIBLE);
        if (promoteHideTask != null) {
            promoteHideTask.cancel();
        }
        if (promoteTimer != null) {
            promoteTimer.cancel();
        }
        promoteTimer = new Timer();
        promoteHideTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPromoteRelative.setVisibility(View.GONE);
                        mSettingImageButton.setVisibility(View.GONE);
                    }
                });
            }
        };
        promoteTimer.schedule(promoteHideTask, 5000);
    }

    private void scheduleVersionHide() {
        // This mirrors schedulePromoteHide with a 3000 ms delay, and it hides only the version
        // label.
        mVersionTextView.setVisibility(View.VISIBLE);
        if (versionHideTask != null) {
            versionHideTask.cancel();
        }
        if (versionTimer != null) {
            versionTimer.cancel();
        }
        versionTimer = new Timer();
        versionHideTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mVersionTextView.setVisibility(View.GONE);
                    }
                });
            }
        };
        versionTimer.schedule(versionHideTask, 3000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes go to the gesture detector for swipes and taps.
        return gestureDetector.onTouchEvent(event);
    }

    private void showPreviousCategory() {
        // From the about page, left goes to the last category. Otherwise it moves back one.
        // tryShowAbout may show the about page instead, and in that case the index is left
        // unchanged.
        int categoryIndex = channelManager.getCategoryIndex();
        if (mAboutContentTextView.getVisibility() == View.VISIBLE) {
            categoryIndex = channelManager.getCategoryCount() - 1;
        } else {
            categoryIndex--;
        }
        if (!tryShowAbout(false)) {
            channelManager.setChannelIndex(0);
            channelManager.setCategoryIndex(categoryIndex);
            restoreChannelList();
        }
    }

    private void showNextCategory() {
        // From the about page, right goes to category 0. Otherwise it moves forward one. After
        // switching, the guide for the new category is loaded.
        int categoryIndex = channelManager.getCategoryIndex();
        if (mAboutContentTextView.getVisibility() == View.VISIBLE) {
            categoryIndex = 0;
        } else {
            categoryIndex++;
        }
        if (!tryShowAbout(true)) {
            channelManager.setChannelIndex(0);
            channelManager.setCategoryIndex(categoryIndex);
            restoreChannelList();
            ProgramManager.getInstance().loadPrograms(channelManager.getCurrentCategory(), FileUtils.getDateString(0));
        }
    }

    private boolean tryShowAbout(boolean forward) {
        // This first closes the about page if it is open and returns false, so the caller then
        // changes category. For example, pressing left on the about page hides it, and the caller
        // jumps to the last category.
        boolean success = false;
        if (!hideAbout()) {
            int index = channelManager.getCategoryIndex();
            boolean edge;
            if (forward) {
                edge = (index == channelManager.getCategoryCount() - 1);
            } else {
                edge = (index == 0);
            }
            // The about page opens only when stepping past the first or last category while the
            // channel list is visible.
            if ((mChannelListView.getVisibility() == View.VISIBLE) && edge) {
                mCategoryNameTextView.setText(R.string.about_title);
                mChannelListView.setVisibility(View.GONE);
                mSettingImageButton.setVisibility(View.GONE);
                mAboutContentTextView.setVisibility(View.VISIBLE);
                mAboutContentTextView.requestFocusFromTouch();
                success = true;
            }
        }
        return success;
    }

    private boolean hideAbout() {
        boolean success = false;
        if (mAboutContentTextView.getVisibility() == View.VISIBLE) {
            // Closing the about page resets the title to all channels and gives focus back to the
            // list.
            mCategoryNameTextView.setText(R.string.all_channels);
            mAboutContentTextView.setVisibility(View.GONE);
            mChannelListView.setVisibility(View.VISIBLE);
            mChannelListView.requestFocusFromTouch();
            success = true;
        }
        return success;
    }

    private void restoreChannelList() {
        // This needs the adapter from loadChannelList. It shows the current category's channels
        // with row 0 selected.
        mCategoryNameTextView.setText(channelManager.getCurrentCategory().getChineseName());
        mAboutContentTextView.setVisibility(View.GONE);
        mChannelListView.setVisibility(View.VISIBLE);
        channelAdapter.setChannels(channelManager.getChannels());
        channelAdapter.notifyDataSetChanged();
        mChannelListView.setSelection(0);
        mChannelListView.requestFocusFromTouch();
    }

    private void loadLastChannel() {
        PreferenceStore preferenceStore = new PreferenceStore(this, "current_channel_info");
        // This reads the id that onStop saved. A fixed default id is used when none has been
        // stored.
        String lastPlaychannelId = preferenceStore.getString("current_channel_id", "cctv1");
        channelManager.selectChannelById(lastPlaychannelId);
    }

    private void showSettings() {
        // All overlays are hidden first. The dialog opens only when a current channel exists, and
        // it receives the stream index currently in use.
        mChannelListLinear.setVisibility(View.GONE);
        mPromoteRelative.setVisibility(View.GONE);
        mSettingImageButton.setVisibility(View.GONE);
        settingDialog = SettingDialog.getInstance();
        if (settingDialog != null) {
            Channel channel = channelManager.getCurrentChannel();
            if (channel != null) {
                settingDialog.setChannel(channel, streamIndex);
                settingDialog.showSafely(getSupportFragmentManager(), "SettingDialog");
            }
        }
    }

    public ChannelListAdapter getChannelAdapter() {
        return channelAdapter;
    }

    public Channel getPlaceholderChannel() {
        return placeholderChannel;
    }

    public CollectionHelper getFavoriteStore() {
        return favoriteStore;
    }

    /**
     * The new index takes effect on the next playCurrentChannel call, which wraps values past the
     * stream count back into range.
     */
    public void setStreamIndex(int streamIndex) {
        this.streamIndex = streamIndex;
    }

    public void switchToNextStream() {
        // This is posted to the handler because the watchdog Timer thread and the player and
        // parser callbacks all call it. For a channel with 3 streams, index 0 becomes 1 and that
        // stream plays. Index 2 becomes 3, so it resets to 0, shows a toast and calls channelUp. A
        // null or empty stream list does nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Channel channel = channelManager.getCurrentChannel();
                if (channel != null) {
                    List<Stream> streams = channel.getStreams();
                    if (streams != null && (streams.size() != 0)) {
                        streamIndex++;
                        if (streamIndex >= streams.size()) {
                            streamIndex = 0;
                            Toast.makeText(MainActivity.this, getString(R.string.toast_switch_next_channel), Toast.LENGTH_SHORT).show();
                            channelUp();
                        } else {
                            playCurrentChannel();
                        }
                    }
                }
            }
        });
    }

    /**
     * This is a watchdog that moves to the next stream if playback is not prepared within 10
     * seconds. It is restarted on every channel change and cancelled in onPrepared. Each start
     * replaces the previous Timer, so only one countdown is ever live.
     */
    private class ChannelSwitchTimer {
        private Timer timer;

        private void start() {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    switchToNextStream();
                }
            }, 10000L);
        }

        private void cancel() {
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    /**
     * The fling and scroll thresholds come from dimension resources, so they scale with the
     * density of the screen.
     */
    private class GestureHandler implements GestureDetector.OnGestureListener {
        final double scrollThreshold = getResources().getDimension(R.dimen.px_10);
        final int flingDistance = (int) getResources().getDimension(R.dimen.px_120);
        final int flingVelocity = (int) getResources().getDimension(R.dimen.px_200);
        final int threshold = 15;
        private float lastTouchX = 0;

        public boolean onDown(MotionEvent e) {
            // The x position where a touch started is the base for the horizontal scroll distance
            // checked in onScroll.
            lastTouchX = e.getX();
            return false;
        }

        /**
         * Swipes are ignored while the channel list is open. A swipe up longer than flingDistance
         * with vertical speed above flingVelocity calls channelUp, and a swipe down under the same
         * limits calls channelDown.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean success = false;
            if (mChannelListLinear.getVisibility() != View.VISIBLE) {
                float distance = e1.getY() - e2.getY();
                if (distance > flingDistance && Math.abs(velocityY) > flingVelocity) {
                    channelUp();
                    mPromoteRelative.setVisibility(View.VISIBLE);
                    BottomFragment.getInstance().setPaused(true);
                    success = true;
                } else if (e2.getY() - e1.getY() > flingDistance && Math.abs(velocityY) > flingVelocity) {
                    channelDown();
                    mPromoteRelative.setVisibility(View.VISIBLE);
                    BottomFragment.getInstance().setPaused(true);
                    success = true;
                }
            }
            return success;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        /**
         * A mostly horizontal scroll that moves more than scrollThreshold from the last base x
         * hides the overlays and resets the base. It returns true for any mostly horizontal
         * scroll, even one below the threshold.
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean success = false;
            float currentX;
            if (mChannelListLinear.getVisibility() != View.VISIBLE) {
                currentX = e2.getX();
                float distance = currentX - lastTouchX;
                if (!(Math.abs(distanceY) > Math.abs(distanceX))) {
                    if (Math.abs(distance) > scrollThreshold) {
                        mPromoteRelative.setVisibility(View.GONE);
                        mSettingImageButton.setVisibility(View.GONE);
                        lastTouchX = currentX;
                    }
                    success = true;
                }
            }
            return success;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            // A single tap closes the channel list if it is open and opens it otherwise.
            if (!hideChannelList()) {
                showChannelList();
            }
            return true;
        }
    }

    /**
     * This runs on the Timer thread and matches the typed number as a string. Starting the channel
     * or showing the not-found toast is posted to the handler, and pending is cleared either way
     * so the next digit begins a new number.
     */
    private class NumberInputTask extends TimerTask {
        public void run() {
            if (channelManager.selectChannelByNum(inputChannelNum + "")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Playback starts as for channel up and down, so all channel changes
                        // share one 500 ms debounce.
                        startCurrentChannel();
                    }
                });
                numberInputPending = false;
            } else {
                handler.post(new Runnable() {
                    @Override

                    public void run() {
                        Toast.makeText(MainActivity.this, "无此频道", Toast.LENGTH_SHORT).show();
                    }
                });
                numberInputPending = false;
            }
        }
    }
}

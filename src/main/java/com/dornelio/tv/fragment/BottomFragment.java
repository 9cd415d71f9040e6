/*
 * Bottom dialog that drives time-shifted and look-back playback from a seek bar whose progress 200
 * marks the end and live. playMode decides how a position is read: 2 is live, 0 shifts back within
 * TimeUtil.getTimeShiftRange() seconds, and 1 plays a program whose start and length
 * LookBackFragment sets. UI work runs through a main-looper handler: message 4 is a minute tick
 * from TimeUpdateTask, 5 is a minute tick from LookBackFragment, 6 is a debounced seek and 7 is
 * the auto-dismiss. Each seek passes the computed offset to MainActivity and replays the current
 * channel. The collect button toggles the current channel's favorite state.
 */
package com.dornelio.tv.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvivia.live.pie.R;
import com.umeng.analytics.MobclickAgent;
import com.dornelio.tv.activity.MainActivity;
import com.dornelio.tv.base.util.ChannelManager;
import com.dornelio.tv.base.util.ScreenUtils;
import com.dornelio.tv.lookback.LookBackProgramLoader;
import com.dornelio.tv.model.Channel;
import com.dornelio.tv.util.TimeUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BottomFragment extends BaseDialogFragment {
    @BindView(R.id.tv_time_shift)
    TextView mTimeShiftTextView;
    @BindView(R.id.seekbar_time_shift)
    SeekBar mTimeShiftSeekBar;
    @BindView(R.id.tv_move_text)
    TextView mMoveTextView;

    @BindView(R.id.btn_look_back)
    Button mLookBackButton;
    @BindView(R.id.btn_collect)
    Button mCollectButton;

    private static BottomFragment instance;
    private static ChannelManager channelManager;
    private MainActivity mainActivity;
    private Channel currentChannel;

    /**
     * Wall-clock ms taken at view setup and at each minute tick; time-shift labels are computed
     * from it.
     */
    private long baseTime;
    /**
     * Length of the look-back program in ms, set by LookBackFragment.
     */
    private long programDuration;
    /**
     * Seconds passed to MainActivity.setTimeShiftOffset; resetToLive sets it to 0.
     */
    private int timeShiftOffset;
    /**
     * Start of the look-back program, in the same units as programDuration.
     */
    private long startTime;
    /**
     * Time-shift position in seconds from the left end of the bar; it grows by 60 on each tick so
     * the thumb follows playback.
     */
    private float pendingOffset;

    /**
     * Screen width, used as the travel distance of the moving label.
     */
    private int seekBarWidth;
    /**
     * progress/200, stored by updateMoveTextMargin for refreshDisplay to read next.
     */
    private float progressRatio;
    /**
     * Seconds played into the look-back program.
     */
    private float elapsedSeconds;

    private TimeUpdateTask timeTask;
    private Timer timer = new Timer();
    /**
     * Starts in live mode (2).
     */
    private int  playMode = 2;
    /**
     * Set from outside; the next setupViews cancels the minute tick, returns to live and clears
     * it.
     */
    private boolean paused;
    /**
     * Lets the look-back failure callback touch resources only while attached.
     */
    private boolean attached;

    /**
     * Lazily creates the one shared dialog. channelManager is refreshed on every call, and
     * refreshCollectButton does nothing until this has run once.
     */
    public static BottomFragment getInstance() {
        if (instance == null) {
            instance = new BottomFragment();
            instance.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
        }
        channelManager = ChannelManager.getInstance();
        return instance;
    }

    public void resetToLive() {
        mTimeShiftTextView.setText("直播中");
        playMode = 2;
        // Posting defers the progress change to the seek bar's message queue. The resulting
        // onProgressChanged sees ratio 1 and clears the moving label.
        mTimeShiftSeekBar.post(new Runnable() {
            @Override
            public void run() {
                mTimeShiftSeekBar.setProgress(200);
            }
        });
        timeShiftOffset = 0;
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Minute tick in time-shift mode: unless the bar is at live, the position moves 60 s
            // right. With a 3600 s range, pendingOffset 1800 becomes 1860, and progress becomes
            // (int)(1860/3600*200) = 103.
            if (4 == msg.what) {
                mTimeShiftTextView.setText(TimeUtil.formatTime(baseTime + TimeUtil.getTimeOffset()));
                if (mTimeShiftSeekBar.getProgress() < 200) {
                    pendingOffset = pendingOffset + 60;
                }
                mTimeShiftSeekBar.setProgress((int) (pendingOffset / TimeUtil.getTimeShiftRange() * 200));
                refreshDisplay();
            } else if (5 == msg.what) {
                // Message 5 comes from the look-back ProgressCheckTask: advances the kept seconds 60
                // through the program. 1800 s into a 3,600,000 ms program becomes 1860 s.
                elapsedSeconds = elapsedSeconds + 60;
                // Seconds divided by ms, times 1000, gives the played fraction; 1860 s of a
                // 3,600,000 ms program gives progress 103.
                mTimeShiftSeekBar.setProgress((int) (elapsedSeconds / programDuration * 1000 * 200));
                // At the end, the look-back timer task is cancelled and playback returns to live
                // with offset 0.
                if (mTimeShiftSeekBar.getProgress() >= 200) {
                    LookBackFragment.getInstance().getProgressTask().cancel();
                    mainActivity.setTimeShiftOffset(0);
                    mainActivity.playCurrentChannel();
                    mTimeShiftTextView.setText("直播中");
                }
                showTimeAtOffset(elapsedSeconds);
            } else if (6 == msg.what) {
                applySeekPosition(mTimeShiftSeekBar);
            } else if (7 == msg.what) {
                dismissFragment();
            }
        }
    };

    private void dismissFragment() {
        // Allows dismissal after state save, because message 7 can arrive at any time.
        dismissAllowingStateLoss();
    }

    public Handler getHandler() {
        return handler;
    }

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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        if (window != null) {
            // Full width and wrapped height, docked to the bottom.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bottom, container, false);
        ButterKnife.bind(this, rootView);
        setupViews(rootView);
        return rootView;
    }

    /**
     * Moves the label with the thumb by setting its left margin to ratio * 0.95 * seekBarWidth, so
     * progress 100 on a 1920 px screen gives 912 px. The cast assumes the label sits in a
     * FrameLayout.
     */
    private void updateMoveTextMargin() {
        progressRatio = mTimeShiftSeekBar.getProgress() / 200f;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mMoveTextView.getLayoutParams();
        layoutParams.setMargins((int) (progressRatio * 0.95f * seekBarWidth), 0, 0, 0);
        mMoveTextView.setLayoutParams(layoutParams);
    }

    private void refreshDisplay() {
        updateMoveTextMargin();

        // At the right end, the label is emptied rather than showing a time.
        if (progressRatio == 1) {
            mMoveTextView.setText("");
        } else if (playMode == 0) {
            // Time-shift shows the wall time the position stands for: baseTime minus the unfilled
            // part of the range. A 3600 s range at ratio 0.75 gives baseTime minus 900,000 ms.
            long currentMs = baseTime - (long) ((1 - progressRatio) * TimeUtil.getTimeShiftRange() * 1000);
            mMoveTextView.setText(TimeUtil.formatTime(currentMs));
        } else {
            // Any other mode shows elapsed program time: progress 50 of a 3,600,000 ms program
            // formats 900,000 ms.
            mMoveTextView.setText(TimeUtil.formatDuration(mTimeShiftSeekBar.getProgress() * programDuration / 200));
        }
    }

    private void showTimeAtOffset(float seconds) {
        updateMoveTextMargin();
        // The cast applies to seconds before the multiply, so 90.5 s shows as 90,000 ms.
        mMoveTextView.setText(TimeUtil.formatDuration((long)seconds * 1000));
    }

    public void resetMoveText() {
        elapsedSeconds = 0;
        // This can be called from LookBackFragment before the views are bound.
        if (mMoveTextView != null) {
            mMoveTextView.setText("0:0");
        }
    }

    @Override
    protected void setupViews(View rootView) {
        // Each rebuild resets baseTime to now, so time-shift labels count from when the dialog
        // opened.
        baseTime = System.currentTimeMillis();

        // Measured once and kept across rebuilds, since the instance is shared.
        if (seekBarWidth == 0) {
            seekBarWidth = ScreenUtils.getScreenWidth(getContext());
        }
        refreshCollectButton();

        // Replaces any pending dismiss, so the dialog closes 5 s after this setup unless a drag
        // pushes it back.
        handler.removeMessages(7);
        handler.sendEmptyMessageDelayed(7, 5000);

        // A recorded pause takes precedence over playMode. The tick is cancelled and nulled so the
        // next time-shift seek schedules a fresh task.
        if (paused) {
            if (timeTask != null) {
                timeTask.cancel();
                timeTask = null;
            }
            resetToLive();
            paused = false;
        } else if (playMode == 0) {
            mTimeShiftTextView.setText(TimeUtil.formatTime(baseTime + TimeUtil.getTimeOffset()));
        } else if (playMode == 2) {
            mTimeShiftTextView.setText("直播中");
        }

        if (mainActivity == null) {
            // Cached across rebuilds; the cast assumes the host is MainActivity.
            mainActivity = (MainActivity) getActivity();
        }

        mTimeShiftSeekBar.setOnSeekBarChangeListener(seekListener);
        mLookBackButton.setOnClickListener(lookBackListener);
        mCollectButton.setOnClickListener(collectListener);
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // In look-back mode, the top label keeps showing the full program length.
            if (playMode == 1) {
                mTimeShiftTextView.setText(TimeUtil.formatDuration(programDuration));
            }
            if (fromUser) {
                // A user drag restarts two delays: the seek fires 500 ms after the last move, and
                // the dismiss fires 5 s after it. As a result, a drag neither seeks on every step
                // nor closes the dialog mid-drag.
                handler.removeMessages(6);
                handler.sendEmptyMessageDelayed(6, 500);
                handler.removeMessages(7);
                handler.sendEmptyMessageDelayed(7, 5000);
            }
            // Leaving the live position by the user switches to time-shift mode.
            if (fromUser && "直播中".equals(mTimeShiftTextView.getText())) {
                playMode = 0;
            }
            refreshDisplay();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The release seeks at once, in place of the pending debounced seek.
            handler.removeMessages(6);
            applySeekPosition(seekBar);
        }
    };

    private void applySeekPosition(SeekBar seekBar) {
        // Analytics event for each applied seek.
        MobclickAgent.onEvent(getActivity(), "click_time_shift");
        float ratio = seekBar.getProgress() / 200f;
        float complement = 1.0f - ratio;
        // pendingOffset is resynced to the new position so later ticks advance from here.
        pendingOffset = seekBar.getProgress() / 200f * TimeUtil.getTimeShiftRange();

        if (playMode == 1) {
            // Look-back offset is how many seconds before now the chosen point lies. For example,
            // baseTime - startTime = 7,200,000, programDuration 3,600,000 and ratio 0.5 give
            // (7,200,000 - 1,800,000)/1000 = 5400.
            timeShiftOffset = (int) (baseTime - startTime - programDuration * ratio) / 1000;
            // Ratio 0.5 of 3,600,000 ms gives 1800 s, from which message 5 keeps counting.
            elapsedSeconds = programDuration * ratio / 1000;
        } else if (playMode == 0) {
            // Time-shift offset is the unfilled share of the range: ratio 0.75 with a 3600 s range
            // gives 900 s.
            timeShiftOffset = (int) (complement * TimeUtil.getTimeShiftRange());
            mTimeShiftTextView.setText(TimeUtil.formatTime(baseTime + TimeUtil.getTimeOffset()));
            // The minute timer is started only once, unless a pause cancelled the earlier task.
            if (paused || timeTask == null) {
                timeTask = new TimeUpdateTask();
                timer.schedule(timeTask, 60000L, 60000L);
            }
        }

        // Whichever mode set timeShiftOffset, MainActivity receives it before the channel
        // restarts.
        mainActivity.setTimeShiftOffset(timeShiftOffset);
        mainActivity.playCurrentChannel();

        if (ratio == 1.0f) {
            // 拖到最后，立即移除时间
            mTimeShiftTextView.setText("直播中");
            mMoveTextView.setText("");
        }
    }

    private View.OnClickListener collectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first-category list is the one this handler maintains as the favorites list.
            currentChannel = channelManager.getCurrentChannel();
            if (currentChannel != null) {
                ArrayList<Channel> channels = channelManager
                        .getFirstCategoryChannels();
                if (currentChannel.isFavorite()) {
                    mCollectButton.setText("收藏");
                    currentChannel.setFavorite(false);
                    mainActivity.getFavoriteStore().removeFavorite(currentChannel);
                    channels.remove(currentChannel);
                    // When the last favorite is removed, the placeholder channel is added so the
                    // list does not end up empty.
                    if (channels.size() == 0) {
                        channels.add(mainActivity.getPlaceholderChannel());
                    }
                    // The adapter is pointed at the list only while the favorites category is
                    // showing, but it is refreshed either way.
                    if ("我的收藏".equals(channelManager.getCurrentCategory()
                            .getChineseName())) {
                        mainActivity.getChannelAdapter().setChannels(channels);
                    }
                    mainActivity.getChannelAdapter()
                            .notifyDataSetChanged();
                } else {
                    MobclickAgent.onEvent(getActivity(), "click_collection");
                    mCollectButton.setText("已收藏");
                    currentChannel.setFavorite(true);
                    mainActivity.getFavoriteStore().addFavorite(currentChannel);
                    // Adding removes the placeholder first so it does not sit beside a real
                    // favorite, then stores the list back.
                    channels.remove(mainActivity.getPlaceholderChannel());
                    channels.add(currentChannel);
                    channelManager.setFirstCategoryChannels(channels);
                }
            }
        }
    };

    /**
     * Syncs the button label with the current channel's favorite flag.
     */
    private void refreshCollectButton() {
        if (channelManager == null) {
            return;
        }
        currentChannel = channelManager.getCurrentChannel();
        if (currentChannel != null) {
            if (currentChannel.isFavorite()) {
                mCollectButton.setText("已收藏");
            } else {
                mCollectButton.setText("收藏");
            }
        }
    }

    public void setSeekProgress(int progress) {
        if (mTimeShiftSeekBar != null) {
            mTimeShiftSeekBar.setProgress(progress);
        }
    }

    public SeekBar getSeekBar() {
        return mTimeShiftSeekBar;
    }

    private View.OnClickListener lookBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(getActivity(), "click_look_back_button");
            // 节目单加载回调
            LookBackProgramLoader.LoadCallback callback =
                    new LookBackProgramLoader.LoadCallback() {
                @Override
                public void onLoaded() {
                    // showSafely keeps the list dialog from being added twice.
                    LookBackFragment.getInstance().showSafely(getFragmentManager(), "LookBackFragment");
                }

                @Override
                public void onLoadFailed() {
                    // disableLookBack calls getResources, which needs the fragment attached.
                    if (attached) {
                        disableLookBack();
                    }
                }
            };

            // 开始加载节目单
            LookBackProgramLoader.load(channelManager.getCurrentChannel() != null
                    ? channelManager.getCurrentChannel().getId() : "", callback);
        }
    };

    private void disableLookBack() {
        mTimeShiftTextView.setText(R.string.text_no_time_shift);
        // Look-back is marked unavailable: the label shows the no-time-shift text and the button
        // stops taking clicks.
        mLookBackButton.setBackgroundColor(getResources().getColor(R.color.notice_notice_bg));
        mLookBackButton.setClickable(false);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Setter
    ///////////////////////////////////////////////////////////////////////////

    public void setTimeShiftText(String text) {
        if (mTimeShiftTextView != null) {
            mTimeShiftTextView.setText(text);
        }
    }

    public void setProgramDuration(long programDuration) {
        this.programDuration = programDuration;
    }

    public void setMode(int mode) {
        // Values read by this class: 0 is time-shift, 1 is look-back and 2 is live.
        this.playMode = mode;
    }

    public int getTimeShiftOffset() {
        return timeShiftOffset;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    class TimeUpdateTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so it only refreshes baseTime and posts message 4; all
            // view work happens in the handler on the main thread.
            baseTime = System.currentTimeMillis();
            handler.sendEmptyMessage(4);
        }
    }
}

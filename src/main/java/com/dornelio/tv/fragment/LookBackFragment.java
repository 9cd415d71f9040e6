/*
 * Dialog that shows the cached look-back schedule as two linked lists: program groups on the left
 * and the entries of the chosen group on the right. setupViews groups cached entries by the
 * ideograph part of their title, keeping first-seen order. Clicking an entry sets the offset and
 * program length on MainActivity and BottomFragment, restarts playback, switches BottomFragment to
 * look-back mode and starts a minute timer. Each tick posts message 5 to BottomFragment's handler,
 * which advances its bar until the end.
 */
package com.dornelio.tv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvivia.live.pie.R;
import com.dornelio.tv.activity.MainActivity;
import com.dornelio.tv.base.util.ScreenUtils;
import com.dornelio.tv.lookback.LookBackProgramLoader;
import com.dornelio.tv.lookback.ProgramNameAdapter;
import com.dornelio.tv.lookback.ProgramTimeAdapter;
import com.dornelio.tv.model.LookBackProgramEntity;
import com.dornelio.tv.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LookBackFragment extends BaseDialogFragment {
    @BindView(R.id.lv_program_name)
    ListView mProgramNameListView;
    @BindView(R.id.lv_program_time)
    ListView mProgramTimeListView;
    private static LookBackFragment instance;

    /**
     * Index of the group last selected or clicked; the time-list click reads its entries from this
     * group.
     */
    private int selectedGroup;
    /**
     * BottomFragment's main-looper handler, borrowed so ticks from the timer thread update that
     * bar.
     */
    private Handler handler;
    private BottomFragment bottomFragment;
    /**
     * BottomFragment cancels this task when its bar reaches the end.
     */
    private ProgressCheckTask progressTask;
    private Timer timer = new Timer();

    public static LookBackFragment getInstance() {
        if (instance == null) {
            instance = new LookBackFragment();
            instance.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // The window takes 60% of the screen's width and height; 1920x1080 gives 1152x648.
                window.setLayout((int) (ScreenUtils.getScreenWidth(getContext()) * 0.6f)
                        , (int) (ScreenUtils.getScreenHeight(getContext()) * 0.6f));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_look_back, container, false);
        ButterKnife.bind(this, rootView);
        setupViews(rootView);
        return rootView;
    }

    @Override
    protected void setupViews(View rootView) {
        // 拖动时刻度值更新，需要操作进度条
        if (bottomFragment == null) {
            bottomFragment = BottomFragment.getInstance();
        }

        if (handler == null) {
            handler = bottomFragment.getHandler();
        }

        /** 刷新列表 */
        final Map<String, List<LookBackProgramEntity.DataBean>> hashMap = new HashMap<>();
        final List<String> headTitleList = new ArrayList<>();

        // Without a cached schedule, the lists keep no adapter.
        if (LookBackProgramLoader.getCachedProgram() == null
                || LookBackProgramLoader.getCachedProgram().getData() == null) {
            return;
        }

        /** 分组所有请求成功的节目单数据 */
        for (LookBackProgramEntity.DataBean dataBean : LookBackProgramLoader.getCachedProgram().getData()) {
            // Null entries and entries with empty titles are skipped.
            if (dataBean != null && !TextUtils.isEmpty(dataBean.getTitle())) {
                List<LookBackProgramEntity.DataBean> dataBeanList = new ArrayList<>();

                // Both title parts are recomputed and stored on the entry on every setup.
                dataBean.setTitleMain(extractMainTitle(dataBean.getTitle()));
                dataBean.setTitleExtra(extractExtraTitle(dataBean.getTitle()));

                // The first entry with a given main title opens a group, and later ones append to
                // it.
                if (hashMap.containsKey(dataBean.getTitleMain())) {
                    dataBeanList = hashMap.get(dataBean.getTitleMain());
                } else {
                    headTitleList.add(dataBean.getTitleMain());
                }

                dataBeanList.add(dataBean);
                hashMap.put(dataBean.getTitleMain(), dataBeanList);
            }
        }

        /** 显示节目标题到ListView */
        final ProgramNameAdapter programNameAdapter
                = new ProgramNameAdapter(getActivity(), headTitleList);
        // With no titled entry there is no group to show, so setup returns before any adapter is
        // attached.
        if (headTitleList.size() == 0) {
            return;
        }

        // The time list starts with the first group's entries.
        final ProgramTimeAdapter programTimeAdapter
                = new ProgramTimeAdapter(getActivity(), hashMap.get(headTitleList.get(0)));

        mProgramNameListView.setAdapter(programNameAdapter);
        // Selection changes from moving through the list and the click listener below do the same
        // thing: swap the time list to that group and mark it selected.
        mProgramNameListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                programTimeAdapter.setPrograms(hashMap.get(headTitleList.get(position)));
                programTimeAdapter.notifyDataSetChanged();
                selectedGroup = position;
                programNameAdapter.setSelectedPosition(position);
                programNameAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /** 处焦点时响应项目点击事件 */
        mProgramNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                programTimeAdapter.setPrograms(hashMap.get(headTitleList.get(position)));
                programTimeAdapter.notifyDataSetChanged();
                selectedGroup = position;
                programNameAdapter.setSelectedPosition(position);
                programNameAdapter.notifyDataSetChanged();
            }
        });

        /** 时间单 */
        mProgramTimeListView.setAdapter(programTimeAdapter);
        /** 设置回看播放事件 */
        mProgramTimeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // An exception from bad entry data, such as a missing group or index, abandons the
                // click partway through.
                try {
                    mainActivity.setTimeShiftOffset(TimeUtil
                            .toTimeShiftOffset(hashMap.get(headTitleList.get(selectedGroup))
                                    .get(position).getStartTime()));
                    // End minus start is the value BottomFragment treats as milliseconds.
                    long duration = hashMap.get(headTitleList.get(selectedGroup))
                                    .get(position).getEndTime()
                                    - hashMap.get(headTitleList.get(selectedGroup))
                                    .get(position).getStartTime();
                    bottomFragment.setProgramDuration(duration);
                    bottomFragment.setStartTime(hashMap.get(headTitleList.get(selectedGroup))
                            .get(position).getStartTime());
                    mainActivity.playCurrentChannel();

                    // A fresh task is made because a TimerTask can be scheduled only once. It is
                    // created only when none exists or BottomFragment is paused.
                    if (bottomFragment.isPaused() || progressTask == null) {
                        progressTask = new ProgressCheckTask();
                        timer.schedule(progressTask, 60000, 60000);
                    }

                    // BottomFragment is reset to the program's start: bar at 0, label showing the
                    // full length and elapsed time 0. Mode 1 is then set so its handlers read
                    // positions as program time.
                    bottomFragment.setSeekProgress(0);
                    bottomFragment.setTimeShiftText(TimeUtil.formatDuration(duration));
                    bottomFragment.resetMoveText();
                    bottomFragment.setMode(1);
                } catch (Exception e) {
                    // 忽略异常的节目数据
                }
            }
        });
    }

    public ProgressCheckTask getProgressTask() {
        return progressTask;
    }

    /**
     * Runs each minute on the Timer thread and posts message 5 only while the bar is below 200, so
     * ticks stop advancing at the end.
     */
    class ProgressCheckTask extends TimerTask {
        @Override
        public void run() {
            if (bottomFragment == null) {
                bottomFragment = BottomFragment.getInstance();
            }
            if (bottomFragment.getSeekBar() != null
                    && bottomFragment.getSeekBar().getProgress() < 200) {
                handler.sendEmptyMessage(5);
            }
        }
    }

    private String extractMainTitle(String title) {
        return title.replaceAll("[^(\\u4e00-\\u9fa5:·，《》“”)]", "");
    }

    /**
     * Removes the characters the main title keeps, then hyphens and one fixed string, so "体育新闻-2"
     * gives "2".
     */
    private String extractExtraTitle(String title) {
        return title.replaceAll("[(\\u4e00-\\u9fa5:·，《》“”)]", "")
                .replaceAll("-", "").replaceAll("CCTV", "");
    }
}

/*
 * Shows a settings dialog with a title list of three tabs (stream source, decoding mode, start on
 * boot) and a detail list whose adapter follows the tab that is selected or clicked. setChannel
 * must run before the view is built, because initViews hands the stored streams and index to the
 * stream adapter. A click in the detail list acts on the current tab: it switches the host
 * activity's stream and replays, saves and applies the channel's decoder choice, or stores the
 * boot flag under the preference name and key the boot receiver reads. The host activity must be
 * MainActivity, since the click handler casts to it.
 */
package com.dornelio.tv.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorvivia.live.pie.R;
import com.dornelio.tv.activity.MainActivity;
import com.dornelio.tv.base.fragment.BaseDialogFragment;
import com.dornelio.tv.base.util.ScreenUtils;
import com.dornelio.tv.config.ChannelDecoderManager;
import com.dornelio.tv.util.PreferenceStore;
import com.dornelio.tv.model.Channel;
import com.dornelio.tv.model.Stream;

import java.util.ArrayList;
import java.util.List;

public class SettingDialog extends BaseDialogFragment {
    /**
     * One shared instance: getInstance returns it on every call after the first, so channel,
     * streams, titles and currentTab carry over between showings.
     */
    private static SettingDialog instance;
    private final List<String> titles = new ArrayList<>();
    private ListView detailListView;
    private ListView titleListView;
    /**
     * Tab index 0, 1 or 2 that decides what a detail click does; switchTab keeps it in step with
     * the adapter shown.
     */
    private int currentTab = 0;

    //视频流
    private ArrayList<Stream> streams;
    private int streamIndex = 0;
    private Channel channel;

    private BootSysAdapter bootSysAdapter;
    private StreamAdapter streamAdapter;
    private DecodeTypeAdapter decodeTypeAdapter;

    private AdapterView.OnItemClickListener detailItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MainActivity mainActivity = (MainActivity) getActivity();
            // For tab 0 the position is the stream index. For tab 1 it is 0, 1 or 2 in the order
            // the decode labels were added. For tab 2 it is 0 to start on boot and 1 not to.
            if (currentTab == 0) {
                mainActivity.setStreamIndex(position);
                mainActivity.playCurrentChannel();
                streamAdapter.setSelectedPosition(position);
            } else if (currentTab == 1) {
                decodeTypeAdapter.setSelectedPosition(position);
                // The choice is stored for this channel before the activity applies it, and the
                // row position itself is passed as the decoder mode.
                saveDecodeType(position);
                mainActivity.setDecoderMode(position);
            } else if (currentTab == 2) {
                bootSysAdapter.setSelectedPosition(position);
                onBootSysSelected(position);
            }
        }
    };
    /**
     * Both a selection change and a click on the title list call switchTab, so the detail list
     * follows either way.
     */
    private AdapterView.OnItemSelectedListener titleItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switchTab(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Tab 0 keeps the stream adapter's current highlight, while tabs 1 and 2 reload their stored
     * value each time so the tick matches storage. Positions above 2 change nothing.
     */
    private void switchTab(int position) {
        switch (position) {
            case 0:
                detailListView.setAdapter(streamAdapter);
                currentTab = 0;
                break;
            case 1:
                detailListView.setAdapter(decodeTypeAdapter);
                decodeTypeAdapter.setSelectedPosition(loadDecodeType());
                currentTab = 1;
                break;
            case 2:
                detailListView.setAdapter(bootSysAdapter);
                bootSysAdapter.setSelectedPosition(loadAutoBoot());
                currentTab = 2;
                break;
        }
    }

    private AdapterView.OnItemClickListener titleItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switchTab(position);
        }
    };
    private PreferenceStore decodeTypePrefs;
    private PreferenceStore autoBootPrefs;

    /**
     * Not synchronized; the first call creates the dialog with no title and DialogStyle.
     */
    public static SettingDialog getInstance() {
        if (null == instance) {
            instance = new SettingDialog();
            instance.setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getDialog() != null) {
            final Window window = getDialog().getWindow();
            if (window != null) {
                // Sizes the window to 40% of screen width and height, for example 768 by 432 on a
                // 1920 by 1080 screen.
                window.setLayout((int) (ScreenUtils.getScreenWidth(getContext()) * 0.4f), (int) (ScreenUtils.getScreenHeight(getContext()) * 0.4f));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both stores are built here; the save methods rebuild them if they are still null.
        autoBootPrefs = new PreferenceStore(getContext(), "AUTO_BOOT");
        decodeTypePrefs = new PreferenceStore(getContext(), "DECODE_TYPE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_dialog, null);
        initViews(view);

        return view;
    }

    private void initViews(View baseView) {
        detailListView = findView(baseView, R.id.lv_setting_detail);
        titleListView = findView(baseView, R.id.lv_setting_title);

        // If setChannel was never called, streams is null and the adapter shows zero rows.
        streamAdapter = new StreamAdapter(context, streams, streamIndex);

        //硬解码，软解码，默认
        ArrayList<String> decodeTypes = new ArrayList<String>();
        decodeTypes.add(context.getString(R.string.switch_to_hw));
        decodeTypes.add(context.getString(R.string.switch_to_sw));
        decodeTypes.add(context.getString(R.string.switch_to_defult));
        decodeTypeAdapter = new DecodeTypeAdapter(context, decodeTypes);

        //开机启动
        ArrayList<String> bootSyses = new ArrayList<String>();
        bootSyses.add(context.getString(R.string.sys_boot));
        bootSyses.add(context.getString(R.string.sys_boot_disallow));
        bootSysAdapter = new BootSysAdapter(context, bootSyses);

        // titles is final and outlives each view on the shared instance, so this check stops the
        // three titles from being added again on every rebuild.
        if (titles.size() == 0) {
            titles.add("换　　源");
            titles.add("解码方式");
            titles.add("开机启动");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                R.layout.item_setting_title, titles);
        titleListView.setAdapter(adapter);
        titleListView.setOnItemSelectedListener(titleItemSelectedListener);
        titleListView.setOnItemClickListener(titleItemClickListener);

        detailListView.setAdapter(streamAdapter);
        detailListView.setOnItemClickListener(detailItemClickListener);
    }

    /**
     * channel must not be null, since its streams are read here.
     */
    public void setChannel(Channel channel, int streamIndex) {
        this.channel = channel;
        this.streams = channel.getStreams();
        this.streamIndex = streamIndex;
    }

    //-----------------------开机启动设置----------------------------------------
    private void onBootSysSelected(int position) {
        // Position 0 stores 0, the value the boot receiver starts on; position 1 stores 1. Any
        // other position stores nothing.
        switch (position) {
            case 0:
                saveAutoBoot(0);
                break;
            case 1:
                saveAutoBoot(1);
                break;
        }
    }

    /**
     * Falls back to 1, the second row, when the store is missing, matching the receiver's default.
     */
    private int loadAutoBoot() {
        if (autoBootPrefs != null) {
            return autoBootPrefs.getInt("auto_boot", 1);
        } else {
            return 1;
        }
    }

    private void saveAutoBoot(int type) {
        if (autoBootPrefs == null) {
            autoBootPrefs = new PreferenceStore(getContext(), "AUTO_BOOT");
        }
        autoBootPrefs.putInt("auto_boot", type);
    }

    //-----------------------设置结束----------------------------------------

    //-----------------------解码设置----------------------------------------
    private int loadDecodeType() {
        // Stored per channel ID. Channels without an ID share one fallback key; the check mark shows
        // the decoder that playback uses, the global one while nothing is saved.
        return ChannelDecoderManager.getInstance().getChannelDecoder(channel);
    }

    /**
     * channel must be set, because its id forms the key.
     */
    private void saveDecodeType(int type) {
        if (decodeTypePrefs == null) {
            decodeTypePrefs = new PreferenceStore(getContext(), "DECODE_TYPE");
        }
        decodeTypePrefs.putInt(channel.getId() == null ? "" : channel.getId(), type);
    }
    //-----------------------设置结束----------------------------------------
}

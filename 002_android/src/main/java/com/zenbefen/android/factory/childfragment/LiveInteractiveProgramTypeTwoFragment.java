/*
 * Shows a live channel's program schedule in a sticky-header list and lets the user switch
 * playback to a listed program. When the view is first created it fetches the channel detail,
 * turns its save_time into a starting zone, then requests program pages one zone at a time up to
 * zone 1, appending each page to the adapter. After the last zone arrives it picks the current
 * program, then selects it and scrolls to it; for audio channels it also mirrors that choice into
 * shared preferences under the live_play_* keys. Item taps read the same keys to decide whether
 * the listener must load a new stream.
 */
package com.zenbefen.android.factory.childfragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.adapter.LiveInteractiveProgramTypeTwoAdapter;
import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.LiveChannelBean;
import com.zenbefen.android.factory.bean.LiveProgramBean;
import com.zenbefen.android.factory.live.interfaces.LiveInteractiveListener;
import com.zenbefen.android.factory.parse.LiveJsonParse;
import com.zenbefen.android.factory.ui.views.stickylistheaders.StickyListHeadersListView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataConvertUtil;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveInteractiveProgramTypeTwoFragment extends BaseFragment implements StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener, StickyListHeadersListView.OnStickyHeaderChangedListener {

    /**
     * Filled when onCreateView runs Injection.init on the inflated layout, before initView and the
     * requests use these views.
     */
    @InjectByName
    private StickyListHeadersListView program_list;
    @InjectByName
    private LinearLayout loading_failure_layout;
    @InjectByName
    private LinearLayout request_layout;
    /**
     * Must be set before a tap selects a program that isn't the stored one, since
     * playVideoAndMedia calls it directly.
     */
    private LiveInteractiveListener mLiveInteractiveListener;
    private LiveInteractiveProgramTypeTwoAdapter mAdapter;

    private String channel_id = "";
    private boolean isAudio = false;
    /**
     * Starts as the constructor's position and stays there when no loaded program is flagged
     * zhi_play and no stored id matches.
     */
    private int nowPosition = 0;
    /**
     * Raw save_time from the channel detail; setTagData parses it as an integer and divides it by
     * 24.
     */
    private String save_time;
    /**
     * Next zone to request; setTagData overwrites the -2 default before any program request, and
     * the value ends at 2 once loading finishes.
     */
    private int zone = -2;
    /**
     * Derived from save_time and never below 3.
     */
    private int num;
    /**
     * Cleared after the first audio load stores its program, so later loads restore from
     * preferences instead.
     */
    private boolean isFirst;

    public LiveInteractiveProgramTypeTwoFragment() {
    }

    public LiveInteractiveProgramTypeTwoFragment(Map<String, String> module_data, String channel_id, int position, boolean isFirst, boolean isAudio) {
        this.module_data = module_data;
        this.channel_id = channel_id;
        this.isAudio = isAudio;
        this.isFirst = isFirst;
        this.nowPosition = position;
    }

    public void setLiveInteractiveListener(LiveInteractiveListener mLiveInteractiveListener) {
        this.mLiveInteractiveListener = mLiveInteractiveListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its requests are built only once; later calls reuse the cached view without
        // reloading data.
        if (mContentView == null) {
            mContentView = mLayoutInflater.inflate(R.layout.live_interactive_program2, null);

            initBaseViews();
            Injection.init(this, mContentView);

            initView();
            getChannelData();
        }

        // The cached view may still be attached to its old container, and Android refuses to add a
        // view that already has a parent.
        ViewGroup parent = (ViewGroup) mContentView.getParent();

        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    private void initView() {
        mAdapter = new LiveInteractiveProgramTypeTwoAdapter(mContext);
        program_list.setOnHeaderClickListener(this);
        program_list.setOnStickyHeaderChangedListener(this);
        program_list.setOnStickyHeaderOffsetChangedListener(this);
        program_list.setDrawingListUnderStickyHeader(true);
        program_list.setFastScrollAlwaysVisible(false);
        program_list.setFastScrollEnabled(false);
        program_list.setAreHeadersSticky(true);
        program_list.setAdapter(mAdapter);
        // The tapped list position goes straight to playVideoAndMedia as the adapter index.
        program_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playVideoAndMedia(position);
            }
        });
    }

    /**
     * 获取频道信息
     */
    private void getChannelData() {
        // Offline, only a toast appears; no failure layout is shown, so there is no tap-to-retry
        // path.
        if (!Util.isConnected()) {
            showToast(R.string.no_connection, 100);
        } else if (!TextUtils.isEmpty(channel_id)) {
            String url = ConfigureUtils.getUrl(api_data, "channel_detail") + "&channle_id=" + channel_id;
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                @Override
                public void successResponse(String response) {
                    request_layout.setVisibility(View.GONE);
                    if (!Util.isEmpty(response)) {
                        try {
                            // Only the first parsed channel is used; an empty result or a parse
                            // error is swallowed, and loading stops with the list left as it was.
                            LiveChannelBean bean = LiveJsonParse.getChannelData(response).get(0);
                            save_time = bean.getSave_time();
                            program_list.setVisibility(View.VISIBLE);
                            setTagData(save_time);
                        } catch (Exception e) {

                        }
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {

                @Override
                public void errorResponse(String error) {
                    if (Util.isConnected()) {
                        showToast(R.string.error_connection, 100);
                    }
                    // The failure layout doubles as a retry button that restarts the whole
                    // channel-then-program chain.
                    loading_failure_layout.setVisibility(View.VISIBLE);
                    loading_failure_layout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            program_list.setVisibility(View.GONE);
                            loading_failure_layout.setVisibility(View.GONE);
                            request_layout.setVisibility(View.VISIBLE);
                            getChannelData();
                        }
                    });
                }
            });
        }
    }

    private void setTagData(String time) {
        // Worked example: save_time "120" gives 120/24 = 5, so num is 5; "48" gives 2, raised to
        // 3; empty also gives 3.
        if (TextUtils.isEmpty(time)) {
            num = 3;
        } else {
            int t = Integer.parseInt(time) / 24;
            num = t < 3 ? 3 : t;
        }
        // Loading runs from zone 1-num up to 1, which is num+1 requests; num 3 gives zones -2, -1,
        // 0, 1.
        zone = 1 - num;
        getProgramData();
    }

    /**
     * 节目列表
     */
    private void getProgramData() {
        // The same URL also serves as the cache key passed to Util.save below.
        String url = ConfigureUtils.getUrl(api_data, "program") + "&channel_id=" + channel_id + "&zone=" + zone;
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                // A response that fails this check neither advances the zone nor triggers
                // setProgramData, so the chain stops there.
                if (ValidateHelper.isHogeValidData(mContext, response)) {
                    Util.save(fdb, DBListBean.class, response, url);
                    List<LiveProgramBean> programList = LiveJsonParse.parseJsonData(response);
                    if (programList != null && programList.size() > 0) {
                        // Pages are appended in request order, so older zones come first in the
                        // adapter; the cast assumes the parser returns an ArrayList.
                        mAdapter.appendData((ArrayList<LiveProgramBean>) programList);
                    }
                    // keep requesting the following zone until zone 1 has been loaded
                    zone++;
                    if (zone <= 1) {
                        getProgramData();
                    } else {
                        setProgramData();
                    }
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            // A failed page only shows a toast; later zones are not requested and no selection is
            // made.
            @Override
            public void errorResponse(String error) {
                if (Util.isConnected()) {
                    showToast(R.string.error_connection, 100);
                }
            }
        });
    }

    /**
     * Called once, after zone 1 has loaded, to choose which program is highlighted.
     */
    private void setProgramData() {
        List<LiveProgramBean> datas = mAdapter.getItems();
        if (datas == null || datas.size() == 0) {
            return;
        }
        // The first program whose zhi_play converts to true becomes the current one.
        for (int i = 0; i < datas.size(); i++) {
            if (ConvertUtils.toBoolean(datas.get(i).getZhi_play())) {
                nowPosition = i;
                break;
            }
        }
        if (isAudio) {
            // On the first load, the current program becomes the stored playback state.
            if (isFirst) {
                LiveProgramBean bean = datas.get(nowPosition);
                mSharedPreferenceService.put("live_play_id", bean.getId());
                mSharedPreferenceService.put("live_play_program", bean.getTheme());
                mSharedPreferenceService.put("live_play_position", nowPosition);
                mSharedPreferenceService.put("live_play_chinnal_id", channel_id);
                isFirst = false;
            } else {
                // On later loads the stored id takes priority; if no id is stored, nothing is
                // written and nowPosition stays as chosen above.
                String id = mSharedPreferenceService.get("live_play_id", "");
                if (!TextUtils.isEmpty(id)) {
                    for (int i = 0; i < datas.size(); i++) {
                        if (TextUtils.equals(datas.get(i).getId(), id)) {
                            nowPosition = i;
                            break;
                        }
                    }
                    // If the stored id is not in the list, nowPosition keeps its previous value
                    // and that program is written back as the stored one.
                    LiveProgramBean bean = datas.get(nowPosition);
                    mSharedPreferenceService.put("live_play_id", bean.getId());
                    mSharedPreferenceService.put("live_play_program", bean.getTheme());
                    mSharedPreferenceService.put("live_play_position", nowPosition);
                    mSharedPreferenceService.put("live_play_chinnal_id", channel_id);
                }
            }
        }
        // The adapter highlight and the list scroll position are both driven by the same index.
        mAdapter.setSelectedItem(nowPosition);
        program_list.setSelection(nowPosition);
    }

    private void playVideoAndMedia(int position) {
        // Guards against taps arriving before any program page has loaded.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            showToast("节目单获取失败");
            return;
        }

        LiveProgramBean bean = (LiveProgramBean) mAdapter.getItem(position);
        // Date and start time are joined, then reformatted to minute precision, the same pattern
        // used for the current time in the comparison.
        String time = bean.getDates() + " " + bean.getStart_time();
        // Acts only when display is not "0" and compareTime on the program start and the current
        // minute returns false; otherwise the tap does nothing.
        if (!"0".equals(bean.getDisplay()) && !DataConvertUtil.compareTime(DataConvertUtil.formatTime(time, "yyyy-MM-dd HH:mm"), DataConvertUtil.getNowTime("yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm")) {
            String id = mSharedPreferenceService.get("live_play_id", "");
            // Tapping the program whose id is already stored skips reloading the stream but still
            // moves the highlight.
            if (!TextUtils.equals(bean.getId(), id)) {
                mLiveInteractiveListener.setProgramText(bean.getTheme());
                mLiveInteractiveListener.loadVideoHandler(bean.getM3u8(), bean.getChannel_stream());
            }
            // Only audio channels update the stored id, so for video the comparison above keeps
            // using whatever id was last stored.
            if (isAudio) {
                mSharedPreferenceService.put("live_play_id", bean.getId());
                mSharedPreferenceService.put("live_play_program", bean.getTheme());
                mSharedPreferenceService.put("live_play_position", position);
                mSharedPreferenceService.put("live_play_chinnal_id", channel_id);
            }
            mAdapter.setSelectedItem(position);
        }
    }

    /**
     * Registered in initView; header taps intentionally do nothing.
     */
    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {

    }

    /**
     * Registered in initView; offset changes are ignored.
     */
    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {

    }

    /**
     * Registered in initView; sticky header changes are ignored.
     */
    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {

    }
}

/*
 * Runs a live-channel screen: a video player area on top and a five-tab pager below (program list,
 * two chat views, topic detail, notice), with a one-time touch-to-dismiss guide overlay. The
 * content view is built once; building it starts two requests, one for channel detail (title,
 * share data, aspect ratio, stream) and one for the notice count, and only the notice request's
 * callbacks build the pager. The static LiveApi.LIVE_NOTICE_NUM and LIVE_NOTICE_SHOW values,
 * together with shared preferences, decide whether the notice tab shows its label. The
 * program-list page receives this fragment as its LiveInteractiveListener, and orientation changes
 * switch between fullscreen video and the normal layout.
 */
package com.zenbefen.android.factory.childfragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.LiveChannelBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.bean.VideoRateBean;
import com.zenbefen.android.factory.constants.LiveApi;
import com.zenbefen.android.factory.live.interfaces.LiveInteractiveListener;
import com.zenbefen.android.factory.parse.LiveJsonParse;
import com.zenbefen.android.factory.ui.views.interfaces.OnPageSelectListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.VideoViewLayout;
import com.zenbefen.android.factory.views.tab.FragmentPagerView;
import com.zenbefen.android.factory.views.tab.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveInteractiveVideoTypeTwoFragment extends BaseSimpleFragment
        implements LiveInteractiveListener, VideoViewLayout.VideoLayoutListener {

    /**
     * Filled through Injection.init on the inflated layout in getContentView; lifecycle methods
     * and network callbacks use them afterwards.
     */
    @InjectByName
    private RelativeLayout live_detail_top_layout;
    @InjectByName
    private VideoViewLayout live_video_detail_video_layout;
    @InjectByName
    private FrameLayout pager_layout;

    /**
     * Starts at 4:3 and is replaced by the server ratio once channel detail arrives.
     */
    private int ratioWidth = 4, ratioHeight = 3;
    /**
     * brief and snap come from channel detail and feed share(); they stay null if that request
     * never succeeds.
     */
    private String channel_id, brief, snap;
    private TabLayout tabLayout;
    private FragmentPagerView mPagerView;
    private List<TabData> tags;
    private List<Fragment> views;
    /**
     * nowPosition is handed to the program-list page; day is reset to 0 whenever a new channel
     * stream is started.
     */
    private int nowPosition = 0, day = 0;
    private String channel_name = "", program_name = "";
    /**
     * Set true when the channel differs from the stored "live_play_id". The program-list page gets
     * whatever value this holds when initView runs, which depends on which of the two requests
     * answered first.
     */
    private boolean isFirst;
    /**
     * Share parameters from channel detail, passed through to the share activity.
     */
    private Map<String, String> map;

    /**
     * The id given here is only a fallback: getContentView prefers an "id" entry in the arguments
     * bundle.
     */
    public LiveInteractiveVideoTypeTwoFragment(String id) {
        channel_id = id;
    }

    /**
     * With this constructor the channel id can come only from the arguments bundle.
     */
    public LiveInteractiveVideoTypeTwoFragment() {
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // The view and its requests are created only on the first call; later calls reuse the
        // cached view.
        if (mContentView == null) {
            mContentView = mLayoutInflater.inflate(R.layout.live_video_interactive2, null);
            Injection.init(this, mContentView);
            // getArguments() must be non-null here, or this line throws.
            channel_id = getArguments().getString("id", channel_id);
            // The preference defaults to true, so the guide appears until the user first touches
            // it.
            if (mSharedPreferenceService.get("live_interactive_is_first_open", true)) {
                final RelativeLayout guide_layout = new RelativeLayout(mContext);
                guide_layout.setBackgroundColor(Color.parseColor("#000000"));
                // Alpha 230 of 255 leaves the black backdrop about 90% opaque.
                guide_layout.getBackground().setAlpha(230);
                ImageView img = new ImageView(mContext);
                ThemeUtil.setImageResource(mContext, img, R.drawable.live_interactive_guide_icon);
                // Guide image spans the screen width, with height at 0.234375 of it; for example,
                // 1080 px wide gives 253 px tall.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Variable.WIDTH, (int) (Variable.WIDTH * 0.234375));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                guide_layout.addView(img, params);
                guide_layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                ((ViewGroup) mContentView).addView(guide_layout);
                // Any touch records the guide as seen and removes it; returning false lets the
                // touch continue to other handlers.
                guide_layout.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        mSharedPreferenceService.put("live_interactive_is_first_open", false);
                        ((ViewGroup) mContentView).removeView(guide_layout);
                        return false;
                    }
                });
            }
            // Both requests run in parallel; the pager is built only when the notice request
            // completes, on success or error.
            getChannelData();
            getNewNotice();
        }
        // Detaching the cached view from its previous parent is required, because adding a view
        // that already has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        live_video_detail_video_layout.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        live_video_detail_video_layout.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        live_video_detail_video_layout.onDestroy();
    }

    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    /**
     * Fetches the total notice count for this topic and compares it with the count stored the last
     * time the notice tab was opened.
     */
    private void getNewNotice() {
        String url = ConfigureUtils.getUrl(api_data, "live_interactive_new_count") + "&topic_id=" + channel_id;
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                if (!Util.isEmpty(response)) {
                    try {
                        // If parsing fails, the static count keeps its previous value.
                        LiveApi.LIVE_NOTICE_NUM = ConvertUtils.toInt(JsonUtil.parseJsonBykey(new JSONObject(response), "total"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Example: stored 3 and server total 5 gives 3 < 5, so the clicked flag resets
                    // and the label shows; with both at 5, the label shows only if the tab was not
                    // clicked.
                    int notice_num = mSharedPreferenceService.get("LIVE_IINTERACTIVE_NOTICE_NUM", 0);
                    if (notice_num < LiveApi.LIVE_NOTICE_NUM) {
                        mSharedPreferenceService.put("LIVE_IINTERACTIVE_NOTICE_CLICK", false);
                        LiveApi.LIVE_NOTICE_SHOW = true;
                    } else {
                        boolean isClicked = mSharedPreferenceService.get("LIVE_IINTERACTIVE_NOTICE_CLICK", false);
                        LiveApi.LIVE_NOTICE_SHOW = !isClicked;
                    }
                }
                // Empty responses still build the pager, just with the existing static flags.
                initView();
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                initView();
            }
        });
    }

    @Override
    protected void initActionBar() {
        actionBar.setBackView(R.drawable.nav_back_selector);
        actionBar.hideDivider();
        actionBar.setTitleColor(Color.WHITE);
        actionBar.setBackgroundColor(Color.TRANSPARENT);
        // Adds the share menu with id 3 only when attrs/isOpenShare converts to true.
        if (ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data,
                "attrs/isOpenShare", "0"), true))
            actionBar.addMenu(3, R.drawable.photo_share_selector);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        // -2 is handled as the back button; 3 matches the share menu id added in initActionBar.
        switch (mid) {
            case -2:
                this.back();
                break;
            case 3://分享
                this.share();
                break;
        }
    }

    private void initView() {
        // Lays out the player with the current ratio: 4:3 unless channel detail already replaced
        // it.
        live_video_detail_video_layout.setVideoLayoutBaseData(module_data, ratioWidth, ratioHeight, Variable.WIDTH).setOnVideoLayoutListener(this).onOrientationPortrait();
        final int tabHeight = ConfigureUtils.getMultiNum(module_data, "attrs/columnHeight", 35);
        mPagerView = new FragmentPagerView(mContext, R.layout.default_tag_pager_layout, module_data, null);
        mPagerView.setEnablePager(true);
        tabLayout = mPagerView.getTagLayout();
        tabLayout.setShowType(1);
        // Top padding equal to the tab height, e.g. 35 units by default, keeps page content from
        // sitting under the tab strip.
        mPagerView.getViewPager().setPadding(0, Util.toDip(tabHeight), 0, 0);
        final int textSize = ConfigureUtils.getMultiNum(module_data, "attrs/columnFontSize", 15);

        final ColorStateList tabStateList = ConfigureUtils.getTabTextColor(module_data);

        tabLayout.setInitTagCallback(new TabLayout.InitTagCallback() {

            @Override
            public View getView(int position, TabData bean) {
                View tabView = mLayoutInflater.inflate(R.layout.live_interactive_tab_item, null);
                ImageView live_tab_lable = (ImageView) tabView.findViewById(R.id.live_tab_lable);
                TextView live_tab_text = (TextView) tabView.findViewById(R.id.live_tab_text);
                live_tab_text.setTextSize(textSize);
                live_tab_text.setTextColor(tabStateList);
                live_tab_text.setPadding(Util.toDip(4), Util.toDip(2), Util.toDip(4), Util.toDip(2));
                live_tab_text.setText(bean.getTitle());
                // Only the tab titled "公告" can show the label, and only while LIVE_NOTICE_SHOW is
                // true.
                if (TextUtils.equals(bean.getTitle(), "公告") && LiveApi.LIVE_NOTICE_SHOW) {
                    Util.setVisibility(live_tab_lable, View.VISIBLE);
                } else {
                    Util.setVisibility(live_tab_lable, View.GONE);
                }
                return tabView;
            }
        });

        mPagerView.setPageSelectListener(new OnPageSelectListener() {

            @Override
            public void onPageSelect(int position) {
                // Index 4 is the notice tab, because it is added last below; reordering tabs
                // requires changing this index. Storing the clicked flag and the current total
                // keeps the label hidden until the server total grows past it.
                if (position == 4) {
                    mSharedPreferenceService.put("LIVE_IINTERACTIVE_NOTICE_CLICK", true);
                    View tabView = tabLayout.getTagViews().get(position);
                    ImageView live_tab_lable = (ImageView) tabView.findViewById(R.id.live_tab_lable);
                    live_tab_lable.setVisibility(View.GONE);
                    LiveApi.LIVE_NOTICE_SHOW = false;
                    mSharedPreferenceService.put("LIVE_IINTERACTIVE_NOTICE_NUM", LiveApi.LIVE_NOTICE_NUM);
                }
            }
        });
        // views and tags must stay in the same order, since tab position indexes both lists.
        views = new ArrayList<Fragment>();
        tags = new ArrayList<TabData>();
        // nowPosition and isFirst are copied at construction, so later changes to the fields do
        // not reach this page.
        LiveInteractiveProgramTypeTwoFragment mLiveInteractiveProgramTypeTwoFragment = new LiveInteractiveProgramTypeTwoFragment(module_data, channel_id, nowPosition, isFirst, false);
        mLiveInteractiveProgramTypeTwoFragment.setLiveInteractiveListener(LiveInteractiveVideoTypeTwoFragment.this);
        views.add(mLiveInteractiveProgramTypeTwoFragment);
        tags.add(new TabData("节目单", 0));
        views.add(new LiveInteractiveChatTypeTwoFragment(module_data, channel_id, false, null));
        tags.add(new TabData("聊天室", 1));
        views.add(new LiveInteractiveChatTypeTwoFragment(module_data, channel_id, true, null));
        tags.add(new TabData("@主持人", 2));
        views.add(new LiveInteractiveDetailTypeTwoFragment(module_data, channel_id));
        tags.add(new TabData("直播主题", 3));
        views.add(new LiveInteractiveNoticeFragment(module_data, channel_id));
        tags.add(new TabData("公告", 4));
        // The child fragment manager is used because these pages are nested inside this fragment.
        mPagerView.setViews(views, getChildFragmentManager());
        tabLayout.setTags(tags);
        pager_layout.addView(mPagerView);
    }

    private void getChannelData() {
        // Without a connection only a toast is shown; the channel is not loaded and the player
        // gets no stream.
        if (!Util.isConnected()) {
            showToast(R.string.no_connection, 100);
        } else {
            String url = ConfigureUtils.getUrl(api_data, "channel_detail") + "&channel_id=" + channel_id;
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                @Override
                public void successResponse(String response) {
                    if (!Util.isEmpty(response)) {
                        // Uses the first parsed channel; a response that parses to an empty list
                        // would throw here.
                        LiveChannelBean bean = LiveJsonParse.getChannelData(response).get(0);
                        channel_name = bean.getName();
                        program_name = bean.getCur_program_name();
                        map = bean.getShareMap();
                        snap = bean.getSnap();
                        brief = bean.getBrief();
                        actionBar.setTitle(channel_name);
                        ratioWidth = bean.getRatioWidth();
                        ratioHeight = bean.getRatioHeight();
                        // Re-lays out the player with the server ratio, shows snap as the logo and
                        // sets the caption to "channel program".
                        live_video_detail_video_layout.setVideoLayoutBaseData(module_data, ratioWidth, ratioHeight, Variable.WIDTH).setLiveVideoData(true, channel_id).displayLogo(snap).setProgramName(channel_name + " " + bean.getCur_program_name()).onOrientationPortrait();
                        // The stream is loaded only when this channel differs from the stored
                        // "live_play_id" (default ""), so reopening the same channel does not
                        // restart playback from here.
                        if (!channel_id.equals(mSharedPreferenceService.get("live_play_id", ""))) {
                            isFirst = true;
                            loadVideoHandler(bean.getM3u8(), null);
                            day = 0;
                        }
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {

                @Override
                public void errorResponse(String error) {
                    // Shows the error toast only when still connected, so a lost connection does
                    // not produce a server-error toast.
                    if (Util.isConnected())
                        showToast(R.string.error_connection, 100);
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the action bar and pager and sets the window fullscreen; portrait
        // reverses each step.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCanL2R = false;
            live_video_detail_video_layout.onOrientationLandscape();
            actionBar.setVisibility(View.GONE);
            pager_layout.setVisibility(View.GONE);
            ((Activity) mContext).getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Util.enabledSystemBarTintManager(tintManager, mActivity, layout_4, false);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCanL2R = true;
            live_video_detail_video_layout.onOrientationPortrait();
            actionBar.setVisibility(View.VISIBLE);
            pager_layout.setVisibility(View.VISIBLE);
            ((Activity) mContext).getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Util.enabledSystemBarTintManager(tintManager, mActivity, layout_4, true);
        }
    }

    @Override
    public void loadVideoUrl(String url) {
        // Null or empty URLs are ignored, leaving the current video unchanged.
        if (!TextUtils.isEmpty(url))
            live_video_detail_video_layout.setVideoUrl(url);
    }

    /**
     * Only requests landscape; the resulting onConfigurationChanged call does the layout switch.
     */
    @Override
    public void fullScreen() {
        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void back() {
        // In landscape, back returns to portrait instead of leaving the screen.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            goBack();
        }
    }

    @Override
    public void comment() {

    }

    @Override
    public void finish() {

    }

    @Override
    public void share() {
        // Builds the share payload from channel detail; before that request succeeds, brief, snap
        // and map are null.
        Bundle bundle = new Bundle();
        bundle.putString("content", brief);
        bundle.putString("pic_url", snap);
        bundle.putString("module", "common");
        // channel_name and program_name default to "", so the title still builds before channel
        // detail arrives.
        bundle.putString("title", "直播分享:" + channel_name + program_name + "正在热播");
        Go2Util.goShareActivity(mContext, sign, bundle, map);
    }

    @Override
    public void loadVideoHandler(String url, ArrayList<VideoRateBean> channel_stream) {
        // getCurrentRateUrl picks the URL from the rate list and the fallback url; getChannelData
        // passes a null list.
        loadVideoUrl(live_video_detail_video_layout.getCurrentRateUrl(channel_stream, url));
    }

    @Override
    public void setProgramText(String name) {
        // Uses the same "channel program" caption format as getChannelData.
        live_video_detail_video_layout.setProgramName(channel_name + " " + name);
    }

    @Override
    public void onDetach() {
        // The video layout's onDestroy is also called from onDestroy, so it runs twice on
        // teardown.
        live_video_detail_video_layout.onDestroy();
        super.onDetach();
    }
}

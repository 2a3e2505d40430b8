/*
 * Shows a live audio channel screen: a top area with the current program name, a play/pause button
 * and a progress bar, and below it five tabs built from child fragments. Startup runs as a chain.
 * getContentView fetches the channel details, which may start playback. Then getNewNotice fetches
 * the notice count, and only after that does initView build the tabs, register the broadcast
 * receivers and attach the button listener. Playback runs in AudioService: the handler turns
 * message codes into service intents, and three receivers read the service's broadcasts back into
 * the play field and the button image. The last played channel, the play state and the notice
 * counters are kept in shared preferences and static LiveApi fields.
 */
package com.zenbefen.android.factory.childfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.LiveChannelBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.bean.VideoRateBean;
import com.zenbefen.android.factory.constants.LiveApi;
import com.zenbefen.android.factory.live.interfaces.LiveInteractiveListener;
import com.zenbefen.android.factory.parse.LiveJsonParse;
import com.zenbefen.android.factory.service.AudioService;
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
import com.zenbefen.android.factory.views.tab.FragmentPagerView;
import com.zenbefen.android.factory.views.tab.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the LiveInteractiveListener for the program list tab, so that tab can set the program
 * name and start a stream through setProgramText and loadVideoHandler.
 */
public class LiveInteractiveAudioTypeTwoFragment extends BaseSimpleFragment implements LiveInteractiveListener {
    @InjectByName
    private TextView program_name;
    @InjectByName
    private ImageView top_bg;

    @InjectByName
    private RelativeLayout root_layout;
    @InjectByName
    private RelativeLayout top_layout;
    @InjectByName
    private RelativeLayout control_layout;
    @InjectByName
    private ImageView play_pause_btn;
    @InjectByName
    private FrameLayout pager_layout;
    @InjectByName
    private SeekBar seekbar;

    /**
     * Fade animations loaded once in getContentView and replayed on control_layout each time
     * setTopLayout runs.
     */
    private Animation anim_top_in, anim_top_out;

    /**
     * tags and views below are filled in the same order, so tab index i shows fragment i, and
     * onPageSelect relies on that index.
     */
    private TabLayout tabLayout;
    private FragmentPagerView mPagerView;
    private List<TabData> tags;
    private List<Fragment> views;

    /**
     * A non-empty "id" argument takes precedence over the value given to the constructor.
     */
    private String channel_id = "";//频道ID
    /**
     * Last known playback state as a string: "play", "playing" or "pause" from this class, "" when
     * unknown, or any value a state broadcast carries, such as "stop"; the play button's click
     * handler branches on it.
     */
    private String play;
    /**
     * Read from preferences in onResume and passed to the program list tab when initView builds
     * it; it is -1 when nothing is stored.
     */
    private int nowPosition = 0;

    /**
     * Created and registered only in initReceiver, so onDetach checks each one for null before
     * unregistering it.
     */
    private MediaStateBroadcastReceiver stateReceiver;
    private TelephoneBroadcastReceiver telReceiver;
    private MyProgressBroadCastReceiver receiver;

    private String channel_name = "";//分享名
    /**
     * Share parameters from the channel bean, passed unchanged to Go2Util.goShareActivity.
     */
    private Map<String, String> map;
    private String snap = "";//分享图
    private String brief;//分享摘要
    /**
     * Set by getChannelData before the chain reaches initView, so the program list tab is built
     * knowing whether this screen started a new channel.
     */
    private boolean isFirst = false; //是否第一次开启

    /**
     * Message codes for the handler; each one sends a different "state" extra to AudioService.
     */
    private static final int STATE_PLAY               = 0x0;
    private static final int STATE_PLAYING            = 0x1;
    private static final int STATE_PAUSE              = 0x2;
    private static final int STATE_RESET              = 0x3;
    /**
     * Handler created with the no-argument constructor, so it runs messages on the looper of the
     * thread that built the fragment and each service call and button update happens there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_PLAY://音频，播放
                    // Sets the static mode before the service starts, so AudioService sees "live"
                    // while it handles this intent.
                    AudioService.MODE="live";
                    Intent intent = new Intent(mContext, AudioService.class);
                    intent.putExtra("state", "play");
                    // The stream URL comes in through msg.obj; loadVideoHandler only posts this
                    // message with a non-empty URL.
                    intent.putExtra("url", msg.obj + "");
                    Map<String, String> maps = new HashMap<>();
                    maps.put("id", channel_id);
                    // Gives the service a link back to this screen made from sign, the target name
                    // and the channel id, e.g. id "12" gives a map with id=12.
                    intent.putExtra("outLink", Go2Util.join(sign,"LiveInteractiveTypeTwo", maps));
                    mContext.startService(intent);
                    ThemeUtil.setImageResource(mContext,play_pause_btn, R.drawable.live_radio_button_play_on);
                    play = "play";
                    break;
                case STATE_PLAYING://音频，开始
                    Intent intent1 = new Intent(mContext, AudioService.class);
                    intent1.putExtra("state", "playing");
                    mContext.startService(intent1);
                    ThemeUtil.setImageResource(mContext,play_pause_btn, R.drawable.live_radio_button_play_on);
                    play = "playing";
                    break;
                case STATE_PAUSE://音频，暂停
                    Intent intent2 = new Intent(mContext, AudioService.class);
                    intent2.putExtra("state", "pause");
                    mContext.startService(intent2);
                    ThemeUtil.setImageResource(mContext,play_pause_btn, R.drawable.live_radio_button_play_off);
                    play = "pause";
                    break;
                case STATE_RESET://音频，停止服务
                    Intent intent3 = new Intent(mContext, AudioService.class);
                    // Stopping the service does not change play or the button; onResume shows
                    // them as not playing.
                    mContext.stopService(intent3);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /***
     * 构造方法
     *
     * @param id 当前id
     */
    public LiveInteractiveAudioTypeTwoFragment(String id) {
        // Keeps the id only as a fallback, since getContentView reads the "id" argument over it.
        channel_id = id;
    }

    public LiveInteractiveAudioTypeTwoFragment() {
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // The view is inflated, injected and loaded once; later calls reuse the cached
        // mContentView.
        if (mContentView == null) {
            mContentView = mLayoutInflater.inflate(R.layout.live_audio_interactive2, null);
            Injection.init(this,mContentView);
            // getString with a default keeps the constructor id when the arguments hold no "id"
            // key.
            channel_id = getArguments().getString("id", channel_id);
            //动画效果
            anim_top_in = AnimationUtils.loadAnimation(mContext, R.anim.abc_fade_in);
            anim_top_out = AnimationUtils.loadAnimation(mContext, R.anim.abc_fade_out);
            // Style 0 is the tall layout with the controls showing.
            setTopLayout(0);
            // The first-run guide overlay appears only until the stored flag is set false by the
            // first touch on it.
            if (mSharedPreferenceService.get("live_interactive_is_first_open", true)) {
                final RelativeLayout guide_layout = new RelativeLayout(mContext);
                guide_layout.setBackgroundColor(Color.parseColor("#000000"));
                // Alpha 230 out of 255 on a black background makes the overlay almost opaque.
                guide_layout.getBackground().setAlpha(230);
                ImageView img = new ImageView(mContext);
                ThemeUtil.setImageResource(mContext,img, R.drawable.live_interactive_guide_icon);
                // The guide image fills the screen width with a height of width times 0.234375;
                // for a width of 1080 that is 253 pixels after the int cast.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Variable.WIDTH, (int) (Variable.WIDTH * 0.234375));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                guide_layout.addView(img, params);
                guide_layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                root_layout.addView(guide_layout);

                guide_layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Storing false before removing the overlay makes sure it is not shown on
                        // any later open.
                        mSharedPreferenceService.put("live_interactive_is_first_open", false);
                        root_layout.removeView(guide_layout);
                        // Returning false leaves the touch event unconsumed.
                        return false;
                    }
                });
            }
            // Starts the request chain that ends in initView; offline or with an empty channel_id
            // it stops here, so no tabs, receivers or button listener are set up.
            getChannelData();
        }
        // A cached view may still be attached to an earlier container; Android throws if a view
        // with a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    private void getNewNotice() {
        String url = ConfigureUtils.getUrl(api_data, "live_interactive_new_count");
        // The topic is the channel id, so the count is per channel.
        url += "&topic_id=" + channel_id;
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (!Util.isEmpty(response)) {
                    try {
                        // Stores the server "total" in the shared static field; if parsing throws,
                        // the previous value stays and the comparisons below still run with it.
                        LiveApi.LIVE_NOTICE_NUM = ConvertUtils.toInt(JsonUtil.parseJsonBykey(new JSONObject(response), "total"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Compares the count the user last saw with the server total. Seen 3 with
                    // total 5 clears the click flag and shows the badge. Seen 5 with total 5 shows
                    // the badge only if the notice tab has not been clicked.
                    int notice_num = mSharedPreferenceService.get("LIVE_IINTERACTIVE_NOTICE_NUM", 0);
                    if (notice_num < LiveApi.LIVE_NOTICE_NUM) {
                        mSharedPreferenceService.put("LIVE_IINTERACTIVE_NOTICE_CLICK", false);
                        LiveApi.LIVE_NOTICE_SHOW = true;
                    } else {
                        boolean isNoticeClick = mSharedPreferenceService.get("LIVE_IINTERACTIVE_NOTICE_CLICK", false);
                        LiveApi.LIVE_NOTICE_SHOW = !isNoticeClick;
                    }
                }
                // initView runs on both success and error, so the tabs are built even when the
                // notice count can't be fetched.
                initView();
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                initView();
            }
        });
    }

    private void initReceiver() {
        receiver = new MyProgressBroadCastReceiver();
        // Each receiver listens to an action named after the package, so only this app's
        // broadcasts with that action reach it.
        mContext.registerReceiver(receiver, new IntentFilter(mContext.getPackageName() + ".progress"));
        stateReceiver = new MediaStateBroadcastReceiver();
        mContext.registerReceiver(stateReceiver, new IntentFilter(mContext.getPackageName() + ".media.state"));
        telReceiver = new TelephoneBroadcastReceiver();
        mContext.registerReceiver(telReceiver, new IntentFilter(mContext.getPackageName() + ".telephone"));
    }

    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    @Override
    protected void initActionBar() {
        actionBar.setBackView(R.drawable.nav_back_selector);
        actionBar.hideDivider();
        actionBar.setTitleColor(Color.WHITE);
        actionBar.setBackgroundColor(Color.TRANSPARENT);
        // The share menu item is added only when the module setting attrs/isOpenShare converts to
        // true.
        if (ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/isOpenShare", "0"), true)) {
            // Menu id 3 is the id onMenuClick matches to call share.
            actionBar.addMenu(3, R.drawable.photo_share_selector);
        }
    }

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            // Id 3 is the share item added in initActionBar.
            case 3:
                share();
                break;
            // -2 is the id this class handles as going back.
            case -2:
                goBack();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The id of the last played channel is the same preference key getChannelData compares
        // with before it starts playback.
        String last_channel = mSharedPreferenceService.get("live_play_chinnal_id", "");
        if (!TextUtils.equals(last_channel, channel_id)) {//判断是否是播放的同一频道，不是则停止服务
            handler.sendEmptyMessage(STATE_RESET);
        }
        // nowPosition is re-read each time the fragment resumes; initView uses whatever value it
        // holds when it runs.
        nowPosition = mSharedPreferenceService.get("live_play_position", -1);

        // The saved play state applies only to the same channel; for another channel play becomes
        // "", so the button's click handler asks the user to choose a program.
        play = TextUtils.equals(last_channel, channel_id) ? mSharedPreferenceService.get("audio_play_state", "") : "";
        if ("play".equals(play) || "playing".equals(play)) {
            ThemeUtil.setImageResource(mContext,play_pause_btn, R.drawable.live_radio_button_play_on);
        } else if ("pause".equals(play)) {
            ThemeUtil.setImageResource(mContext,play_pause_btn, R.drawable.live_radio_button_play_off);
        } else {
            ThemeUtil.setImageResource(mContext,play_pause_btn, R.drawable.live_radio_button_play_off);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering at detach matches registration on mContext; receivers left null because
        // initView never ran are skipped.
        if (receiver != null) mContext.unregisterReceiver(receiver);
        if (telReceiver != null) mContext.unregisterReceiver(telReceiver);
        if (stateReceiver != null) mContext.unregisterReceiver(stateReceiver);
        // Playback can continue after the screen is gone, so when audio is still playing and Wi-Fi
        // is not active, a tip toast is shown.
        if (!Util.isWifiActive(mContext) && AudioService.playing)
            showToast(mContext.getString(R.string.audio_playing_tip), 100);
    }

    private void initView() {
        // Column height from the module config, default 35, used to pad the top of the view pager
        // through Util.toDip.
        int tabHeight = ConfigureUtils.getMultiNum(module_data, "attrs/columnHeight", 35);
        mPagerView = new FragmentPagerView(mContext, R.layout.default_tag_pager_layout, module_data, null);
        mPagerView.setEnablePager(true);
        tabLayout = mPagerView.getTagLayout();
        tabLayout.setShowType(1);
        mPagerView.getViewPager().setPadding(0, Util.toDip(tabHeight), 0, 0);

        final int textSize = ConfigureUtils.getMultiNum(module_data, "attrs/columnFontSize", 15);
        final ColorStateList tabStateList = ConfigureUtils.getTabTextColor(module_data);
        // Each tab view is inflated per tab; its badge is visible only on the tab titled 公告, and
        // only while LiveApi.LIVE_NOTICE_SHOW is true.
        tabLayout.setInitTagCallback(new TabLayout.InitTagCallback() {
            @Override
            public View getView(int position, TabData bean) {
                View v = mLayoutInflater.inflate(R.layout.live_interactive_tab_item, null);
                ImageView live_tab_lable = (ImageView) v.findViewById(R.id.live_tab_lable);
                TextView live_tab_text = (TextView) v.findViewById(R.id.live_tab_text);
                live_tab_text.setTextSize(textSize);
                live_tab_text.setTextColor(tabStateList);
                live_tab_text.setPadding(Util.toDip(4), Util.toDip(2), Util.toDip(4), Util.toDip(2));
                live_tab_text.setText(bean.getTitle());
                if (TextUtils.equals(bean.getTitle(), "公告") && LiveApi.LIVE_NOTICE_SHOW) {
                    Util.setVisibility(live_tab_lable, View.VISIBLE);
                } else {
                    Util.setVisibility(live_tab_lable, View.GONE);
                }
                return v;
            }
        });
        // Position 4 is the notice tab, the fifth one added below; if the tab order changes, this
        // index has to change with it.
        mPagerView.setPageSelectListener(new OnPageSelectListener() {
            @Override
            public void onPageSelect(int position) {
                if (position == 4) {
                    mSharedPreferenceService.put("LIVE_IINTERACTIVE_NOTICE_CLICK", true);
                    View tabView = tabLayout.getTagViews().get(position);
                    ImageView live_tab_lable = (ImageView) tabView.findViewById(R.id.live_tab_lable);
                    live_tab_lable.setVisibility(View.GONE);
                    LiveApi.LIVE_NOTICE_SHOW = false;
                    // Saves the current total as seen, so the next getNewNotice with the same
                    // total keeps the badge hidden.
                    mSharedPreferenceService.put("LIVE_IINTERACTIVE_NOTICE_NUM", LiveApi.LIVE_NOTICE_NUM);
                }
            }
        });

        views = new ArrayList<>();

        tags = new ArrayList<>();
        // Only the program list tab gets this fragment as its listener, which is how picking a
        // program reaches loadVideoHandler and setProgramText.
        final LiveInteractiveProgramTypeTwoFragment mLiveInteractiveProgramTypeTwoFragment = new LiveInteractiveProgramTypeTwoFragment(module_data, channel_id, nowPosition, isFirst, true);
        mLiveInteractiveProgramTypeTwoFragment.setLiveInteractiveListener(this);
        views.add(mLiveInteractiveProgramTypeTwoFragment);
        tags.add(new TabData("节目单", 0));

        // The chat room and host tabs use the same fragment class and differ only by the boolean
        // flag; both get top_bg.
        views.add(new LiveInteractiveChatTypeTwoFragment(module_data, channel_id, false, top_bg));
        tags.add(new TabData("聊天室", 1));

        views.add(new LiveInteractiveChatTypeTwoFragment(module_data, channel_id, true, top_bg));
        tags.add(new TabData("@主持人", 2));

        views.add(new LiveInteractiveDetailTypeTwoFragment(module_data, channel_id));
        tags.add(new TabData("直播主题", 3));

        // The notice tab is index 4, the position onPageSelect checks.
        views.add(new LiveInteractiveNoticeFragment(module_data, channel_id));
        tags.add(new TabData("公告", 4));

        // Child fragments go through getChildFragmentManager, so they are managed by this fragment
        // rather than by the activity.
        mPagerView.setViews(views, getChildFragmentManager());
        tabLayout.setTags(tags);

        pager_layout.addView(mPagerView);
        // Receivers and the button listener are attached only at the end of the request chain, so
        // the play button does nothing before then.
        initReceiver();
        setListeners();
    }

    private void setTopLayout(int style) {
        RelativeLayout.LayoutParams params;
        // Style 0 makes top_layout width times 0.625 tall and fades the controls in; for a width
        // of 1080 that is 675 pixels.
        if (style == 0) {
            params = new RelativeLayout.LayoutParams(Variable.WIDTH, (int) (Variable.WIDTH * 0.625));
            control_layout.setVisibility(View.VISIBLE);
            control_layout.startAnimation(anim_top_in);
        } else {
            // Any other style makes it width times 0.198 tall and hides the controls, e.g. 1080
            // gives 213 pixels after the int cast.
            params = new RelativeLayout.LayoutParams(Variable.WIDTH, (int) (Variable.WIDTH * 0.198));
            control_layout.setVisibility(View.GONE);
            control_layout.startAnimation(anim_top_out);
        }
        top_layout.setLayoutParams(params);
    }

    private void setListeners() {
        play_pause_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//播放暂停
                // "play" and "playing" both count as playing, so a click pauses; "pause" resumes
                // through STATE_PLAYING without sending the URL again.
                if ("play".equals(play) || "playing".equals(play)) {
                    handler.sendEmptyMessage(STATE_PAUSE);
                } else if ("pause".equals(play)) {
                    handler.sendEmptyMessage(STATE_PLAYING);
                } else {
                    // Any other state, such as "" or "stop", has nothing to resume, so the user is
                    // asked to choose a program.
                    showToast("请选择要播放的节目", 0);
                }
            }
        });
    }

    @Override
    public void setProgramText(String name) {
        // The name is dropped if the program_name view field is null.
        if (program_name != null)
            program_name.setText(name);
    }

    @Override
    public void loadVideoHandler(String url, ArrayList<VideoRateBean> channel_stream) {
        // Offline, only a toast is shown; with an empty URL nothing happens at all.
        if (!Util.isConnected()) {
            showToast(R.string.no_connection, 100);
        } else if (!TextUtils.isEmpty(url)) {
            //开启播放服务
            Message msg = new Message();
            // Posting to the handler instead of calling the service directly keeps the service
            // start and button update on the handler's thread.
            msg.what = STATE_PLAY;
            msg.obj = url;
            handler.sendMessage(msg);
        }
    }

    private void getChannelData() {
        // Neither branch reaches getNewNotice when offline or when channel_id is empty, so the
        // chain ends here in those cases.
        if (!Util.isConnected()) {
            showToast(R.string.no_connection, 100);
        } else {
            if (!TextUtils.isEmpty(channel_id)) {
                String url = ConfigureUtils.getUrl(api_data, "channel_detail");
                url += "&channel_id=" + channel_id;
                mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                    @Override
                    public void successResponse(String response) {
                        if (!Util.isEmpty(response)) {
                            try {
                                // Only the first parsed channel is used; an empty list or a parse
                                // failure throws into the catch below, which leaves the share
                                // fields and title unchanged.
                                LiveChannelBean bean = LiveJsonParse.getChannelData(response).get(0);
                                channel_name = bean.getName();//分享模块数据
                                map = bean.getShareMap();
                                snap = bean.getSnap();
                                brief = bean.getBrief();
                                actionBar.setTitle(bean.getName());

                                program_name.setText(bean.getCur_program_name());
                                // A different stored channel means this screen starts its own
                                // stream and marks isFirst; the same channel leaves the running
                                // service alone.
                                if (!channel_id.equals(mSharedPreferenceService.get("live_play_chinnal_id", ""))) {
                                    isFirst = true;
                                    loadVideoHandler(bean.getM3u8(), null);
                                } else {
                                    isFirst = false;
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Runs whether or not parsing succeeded, so the chain goes on to
                        // getNewNotice and then initView.
                        getNewNotice();
                    }
                }, new DataRequestUtil.ErrorResponseListener() {
                    @Override
                    public void errorResponse(String error) {
                        // When the request fails while still connected, a toast is shown; either
                        // way the notice count is fetched, which builds the tabs.
                        if (Util.isConnected())
                            showToast(R.string.error_connection, 100);
                        getNewNotice();
                    }
                });
            }
        }
    }

    private class MyProgressBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Position and total both default to 0 when the extras are missing.
            long position = intent.getLongExtra("position", 0);
            long total = intent.getLongExtra("total", 0);
            // Checking total first prevents division by zero when the service reports no duration.
            if (total > 0) {
                // Multiplying before dividing keeps precision in long arithmetic: position 30000
                // and total 120000 give 25.
                int progress = (int) (100 * position / total);
                seekbar.setProgress(progress);
                seekbar.invalidate();
            }
        }
    }

    private class MediaStateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // play takes whatever state the service broadcasts, so values like "stop" can end up
            // in the field the button's click handler checks.
            play = intent.getStringExtra("state");
            // Only pause, playing and stop change the image; "play" leaves the button as it is.
            if (play.equals("pause")) {
                ThemeUtil.setImageResource(mContext,play_pause_btn, R.drawable.live_radio_button_play_off);
            }
            if (play.equals("playing")) {
                ThemeUtil.setImageResource(mContext,play_pause_btn, R.drawable.live_radio_button_play_on);
            }
            if (play.equals("stop")) {
                ThemeUtil.setImageResource(mContext,play_pause_btn, R.drawable.live_radio_button_play_off);
            }
        }
    }

    private class TelephoneBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any telephone broadcast shows the paused image and sets play to "pause", so the next
            // click resumes; no intent is sent to the service here.
            ThemeUtil.setImageResource(mContext,play_pause_btn, R.drawable.live_radio_button_play_off);
            play = "pause";
        }
    }

    public void share() {
        Bundle bundle = new Bundle();
        // brief, snap and map come from getChannelData; until that succeeds they keep their
        // initial values.
        bundle.putString("content", brief);
        bundle.putString("pic_url", snap);
        bundle.putString("module", "common");
        // The title joins the channel name and the current program text between a fixed prefix and
        // suffix, using "" when the program view is null.
        bundle.putString("title", "直播分享:" + channel_name + (program_name != null ? program_name.getText() : "") + "正在热播");
        Go2Util.goShareActivity(mContext, sign, bundle, map);
    }
}

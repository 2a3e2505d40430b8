/*
 * Builds one city's page of a weather screen. The page has a full-screen background image, a
 * dimming overlay and a pull-to-refresh scroller that holds the inflated weather layout. show
 * starts a single first load through WeatherProcessor, and a pull on the scroller reaches
 * onRefresh, which asks for fresh weather and astrology data after a short delay. Results come
 * back as messages to the handler, which stops the refresh indicator and passes a non-empty list
 * of daily beans to setDataToView to fill the forecast row, today's header, the index grid and the
 * air-quality figures. Two static settings on WeatherFragment decide which sections are shown or
 * clickable.
 */
package com.zenbefen.android.factory.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.WeatherFragment;
import com.zenbefen.android.factory.bean.HoroscopeBean;
import com.zenbefen.android.factory.bean.WeatherBean;
import com.zenbefen.android.factory.bean.WeatherIndexBean;
import com.zenbefen.android.factory.listeners.WeatherScrollListener;
import com.zenbefen.android.factory.ui.views.interfaces.IXListViewListener;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.WeatherProcessor;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.db.FinalDb;

/**
 * A RelativeLayout that stacks its own background views under a WeatherScrollerView, and listens
 * to that scroller's refresh and load-more callbacks.
 */
public class WeatherCityView extends RelativeLayout implements IXListViewListener {


    /**
     * Large icon for today, filled from the first bean's first image URL.
     */
    private ImageView
            mWeatherImg;
    /**
     * Header and air-quality text views, all found in mContentView by initView and written by
     * setDataToView.
     */
    private TextView
            mTempRange,
            mWeatherBrief,
            mWindLevel,
            mHumidity,
            mRay,
            mAirIndex,
            mAirLevel,
            mAirFrom,
            mPm25,
            mPm10,
            mNO2,
            mSO2,
            mCO,
            mO3,
            mUpdateTime,
            mCurrentDayTv;
    /**
     * mHorLayout receives one inflated item per daily bean; the humidity and UV rows are hidden or
     * shown on each load.
     */
    private LinearLayout mHumidityLayout, mRayLayout,
            mHorLayout;
    /**
     * The six tappable index cells; the fifth and sixth are hidden when their entry has no usable
     * name.
     */
    private LinearLayout weather_index_1_layout, weather_index_2_layout, weather_index_3_layout,
            weather_index_4_layout, weather_index_5_layout, weather_index_6_layout;
    private TextView weather_index1, weather_index2, weather_index3, weather_index4, weather_index5, weather_index6;
    private TextView weather_index_name1, weather_index_name2, weather_index_name3, weather_index_name4, weather_index_name5, weather_index_name6;
    /**
     * Same six cells in slot order, so a loop can attach one click listener to each.
     */
    private LinearLayout[] weather_index_ll_arr;

    /**
     * Header strip that links out when WeatherFragment.show_information is set.
     */
    private LinearLayout mHeaderNewsLayout;
    private TextView mHeaderAirIndex;
    private Context mContext;
    private String cityName;
    /**
     * Ranges from 0 for Sunday to 6 for Saturday, and picks the first label in mDayList.
     */
    private int mCurrentDay;// 当前的天数
    /**
     * Set by the first show call so later calls do not start another load.
     */
    private boolean isLoad = false;
    /**
     * Seven weekday labels starting with today; setDataToView pairs entry i with bean i.
     */
    private List<String> mDayList = new ArrayList<String>();
    private WeatherProcessor weatherProcessor = new WeatherProcessor();
    /**
     * Public so the owner can reach the scroller; created in the three-argument constructor before
     * initView, which adds content to it.
     */
    public WeatherScrollerView mWeatherScrollerView;
    private LayoutInflater mInflater;

    private ImageView astrology_img;
    private ImageView astrology_setting;
    private RadioGroup radioGroup;

    private ImageView weatherBgOverlay;
    private View mContentView;

    /**
     * Only the three-argument constructor builds the view tree; this form and the next leave
     * mInflater, mWeatherScrollerView and mContentView null, so show, onRefresh and the setters
     * that touch views need the three-argument form.
     */
    public WeatherCityView(Context context) {
        super(context);
        mContext = context;
    }

    public WeatherCityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Maps a city name to its background view; initView stores one entry under the constructor's
     * cityName, and setDataToView looks it up by the bean's city name, so the background is
     * replaced only when the two names match.
     */
    protected Map<String, ImageView> mWeatherBgMap = new HashMap<>();

    /**
     * cityName and mInflater are set and the scroller created first, because initView uses all
     * three; the weekday list is built after it, and the listener is registered last so that pulls
     * reach onRefresh.
     */
    public WeatherCityView(Context context, AttributeSet attrs, String cityName) {
        super(context, attrs);
        this.cityName = cityName;
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mWeatherScrollerView = new WeatherScrollerView(mContext);

        // Index 0 is Sunday, matching Calendar.DAY_OF_WEEK minus one in calculateWeekday.
        String[] mDayNames = {mContext.getString(R.string.weather_sun), mContext.getString(R.string.weather_mon),
                mContext.getString(R.string.weather_tues), mContext.getString(R.string.weather_wed),
                mContext.getString(R.string.weather_thur), mContext.getString(R.string.weather_fri),
                mContext.getString(R.string.weather_sat)};
        initView();
        calculateWeekday(mDayNames);
        mWeatherScrollerView.setXListViewListener(this);
    }

    /**
     * Must be set through setFragment before any index cell is tapped or a refresh runs, since
     * both call into it.
     */
    WeatherFragment fragment;

    public void setFragment(WeatherFragment fragment) {
        this.fragment = fragment;
    }

    public RadioGroup getRadioGroup() {
        return radioGroup;
    }

    /**
     * Replaces only the stored reference; the RadioGroup inside the inflated layout stays where it
     * is.
     */
    public void setRadioGroup(RadioGroup radioGroup) {
        this.radioGroup = radioGroup;
    }

    public ImageView getAstrology_img() {
        return astrology_img;
    }

    public ImageView getAstrology_setting() {
        return astrology_setting;
    }

    @SuppressLint("InflateParams")
    private void initView() {

        // Inflated with no parent and then added to the scroller's content container, so the whole
        // weather layout scrolls as one page.
        mContentView = mInflater.inflate(R.layout.weather_layout, null);
        mWeatherScrollerView.dataView.addView(mContentView);

        // Both background layers are sized to the full screen as given by Variable.WIDTH and
        // Variable.HEIGHT.
        LayoutParams params = new LayoutParams(Variable.WIDTH, Variable.HEIGHT);
        ImageView weatherBg = new ImageView(mContext);
        weatherBg.setLayoutParams(params);
        weatherBg.setScaleType(ImageView.ScaleType.FIT_XY);
        // Starts from the file that loadBgPic downloads to, so a background saved during an
        // earlier load shows at once on the next construction; the bundled weather_bg drawable is
        // passed as well.
        ImageLoaderUtil.loadingImg(mContext, new File(Variable.FILE_PATH, "weather.png"), weatherBg, R.drawable.weather_bg);

        // A black layer at half opacity over the background, hidden at first; the owner reaches it
        // through getWeatherBgImg.
        weatherBgOverlay = new ImageView(mContext);
        weatherBgOverlay.setLayoutParams(params);
        weatherBgOverlay.setVisibility(View.INVISIBLE);
        weatherBgOverlay.setBackgroundColor(0x80000000);
        // Children draw in the order they are added, so the background lies at the bottom, the
        // overlay above it and the scrolling content on top.
        addView(weatherBg);
        addView(weatherBgOverlay);
        addView(mWeatherScrollerView);
        mWeatherBgMap.put(cityName, weatherBg);

        astrology_img = (ImageView) mContentView.findViewById(R.id.cur_astrology_img);
        astrology_setting = (ImageView) mContentView.findViewById(R.id.astrology_settting);
        radioGroup = (RadioGroup) mContentView.findViewById(R.id.astrology_rg);

        mHeaderNewsLayout = (LinearLayout) mContentView.findViewById(R.id.weather_news_layout);
        // The strip is visible unless the setting is empty or "0"; a tap passes the setting's
        // value to Go2Util.goTo.
        if (!TextUtils.isEmpty(WeatherFragment.show_information) && !TextUtils.equals("0", WeatherFragment.show_information)) {
            mHeaderNewsLayout.setVisibility(View.VISIBLE);
            mHeaderNewsLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Go2Util.goTo(mContext, "", WeatherFragment.show_information, "", null);
                }
            });
        } else {
            mHeaderNewsLayout.setVisibility(View.GONE);
        }
        LinearLayout mPMLayout = (LinearLayout) mContentView.findViewById(R.id.header_air_quality_index_layout);

        // Read once here, so the air-quality shortcut is left without a listener when the setting
        // is "1" at construction, even if it changes later.
        if (!TextUtils.equals("1", WeatherFragment.weather_concoct_type)) {
            mPMLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    TextView air_quality_index_tv = (TextView) mContentView.findViewById(R.id.air_quality_index_tv);
                    int[] location = new int[2];
                    air_quality_index_tv.getLocationOnScreen(location);
                    // Scrolls on from where the page is so the air quality title ends 40 dp below
                    // the top; the on-screen position is read at click time because it changes as
                    // the page scrolls.
                    mWeatherScrollerView.scrollBy(0, location[1] - Util.toDip(40));
                }
            });
        }

        mHeaderAirIndex = (TextView) mContentView.findViewById(R.id.header_air_quality_index);

        mCurrentDayTv = (TextView) mContentView.findViewById(R.id.week_day);
        mWeatherImg = (ImageView) mContentView.findViewById(R.id.weather_img);
        mTempRange = (TextView) mContentView.findViewById(R.id.temperature_range);
        // Scales the 42 sp size down for screens narrower than 800 px; a width of 720 gives 720 /
        // 800 × 42 = 37.8 sp, and wider screens keep the size from the layout.
        if (Variable.WIDTH < 800) {
            mTempRange.setTextSize(Variable.WIDTH / 800f * 42f);
        }
        mWeatherBrief = (TextView) mContentView.findViewById(R.id.weather_brief);
        mWindLevel = (TextView) mContentView.findViewById(R.id.weather_wind);
        mHumidity = (TextView) mContentView.findViewById(R.id.weather_humidity);
        mHumidityLayout = (LinearLayout) mContentView.findViewById(R.id.weather_humidity_layout);
        mRay = (TextView) mContentView.findViewById(R.id.weather_ray);
        mRayLayout = (LinearLayout) mContentView.findViewById(R.id.weather_ray_layout);
        mUpdateTime = (TextView) mContentView.findViewById(R.id.release_time);

        mHorLayout = (LinearLayout) mContentView.findViewById(R.id.weather_horizontal_item_layout);
        weather_index_1_layout = (LinearLayout) mContentView.findViewById(R.id.weather_index_1_layout);
        weather_index_2_layout = (LinearLayout) mContentView.findViewById(R.id.weather_index_2_layout);
        weather_index_3_layout = (LinearLayout) mContentView.findViewById(R.id.weather_index_3_layout);
        weather_index_4_layout = (LinearLayout) mContentView.findViewById(R.id.weather_index_4_layout);
        weather_index_5_layout = (LinearLayout) mContentView.findViewById(R.id.weather_index_5_layout);
        weather_index_6_layout = (LinearLayout) mContentView.findViewById(R.id.weather_index_6_layout);

        weather_index_ll_arr = new LinearLayout[]{weather_index_1_layout, weather_index_2_layout, weather_index_3_layout,
                weather_index_4_layout, weather_index_5_layout, weather_index_6_layout};
        for (int i = 0; i < weather_index_ll_arr.length; i++) {
            // One listener per cell; it maps the tapped cell's id to a position from 0 to 5 and
            // hands the fragment that position with the current mIndexList, which is null until a
            // load has set it.
            weather_index_ll_arr[i].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.weather_index_1_layout) {
                        fragment.showIndex(0, mIndexList);
                    } else if (v.getId() == R.id.weather_index_2_layout) {
                        fragment.showIndex(1, mIndexList);
                    } else if (v.getId() == R.id.weather_index_3_layout) {
                        fragment.showIndex(2, mIndexList);
                    } else if (v.getId() == R.id.weather_index_4_layout) {
                        fragment.showIndex(3, mIndexList);
                    } else if (v.getId() == R.id.weather_index_5_layout) {
                        fragment.showIndex(4, mIndexList);
                    } else if (v.getId() == R.id.weather_index_6_layout) {
                        fragment.showIndex(5, mIndexList);
                    }
                }
            });
        }

        weather_index_name1 = (TextView) mContentView.findViewById(R.id.weather_index_1_name);
        weather_index_name2 = (TextView) mContentView.findViewById(R.id.weather_index_2_name);
        weather_index_name3 = (TextView) mContentView.findViewById(R.id.weather_index_3_name);
        weather_index_name4 = (TextView) mContentView.findViewById(R.id.weather_index_4_name);
        weather_index_name5 = (TextView) mContentView.findViewById(R.id.weather_index_5_name);
        weather_index_name6 = (TextView) mContentView.findViewById(R.id.weather_index_6_name);

        weather_index1 = (TextView) mContentView.findViewById(R.id.weather_index_1);
        weather_index2 = (TextView) mContentView.findViewById(R.id.weather_index_2);
        weather_index3 = (TextView) mContentView.findViewById(R.id.weather_index_3);
        weather_index4 = (TextView) mContentView.findViewById(R.id.weather_index_4);
        weather_index5 = (TextView) mContentView.findViewById(R.id.weather_index_5);
        weather_index6 = (TextView) mContentView.findViewById(R.id.weather_index_6);

        mAirIndex = (TextView) mContentView.findViewById(R.id.air_quality_index);
        mAirLevel = (TextView) mContentView.findViewById(R.id.air_quality_level);
        mAirFrom = (TextView) mContentView.findViewById(R.id.air_quality_from);
        mPm25 = (TextView) mContentView.findViewById(R.id.pm2_5_txt);
        mPm10 = (TextView) mContentView.findViewById(R.id.pm10_txt);
        mNO2 = (TextView) mContentView.findViewById(R.id.no2_txt);
        mSO2 = (TextView) mContentView.findViewById(R.id.so2_txt);
        mCO = (TextView) mContentView.findViewById(R.id.co_txt);
        mO3 = (TextView) mContentView.findViewById(R.id.o3_txt);

    }

    /**
     * Returns the dimming overlay, not the background image stored in mWeatherBgMap.
     */
    public ImageView getWeatherBgImg() {
        return weatherBgOverlay;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * 计算出一星期
     */
    private void calculateWeekday(String[] mDayNames) {

        // Uses the device's current date and default time zone. DAY_OF_WEEK runs from 1 for Sunday
        // to 7 for Saturday, so subtracting one gives an index into mDayNames; this runs only in
        // the constructor.
        Calendar calendar = new GregorianCalendar();
        Date trialTime = new Date();
        calendar.setTime(trialTime);
        mCurrentDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        getDayList(mDayNames);

    }

    /**
     * Rotates the names so the list starts at today and wraps after Saturday. For a Wednesday
     * mCurrentDay is 3, so i = 4 gives (3 + 4) % 7 = 0, Sunday, and the list reads Wed, Thu, Fri,
     * Sat, Sun, Mon, Tue.
     */
    private void getDayList(String[] mDayNames) {
        mDayList.clear();
        for (int i = 0; i < 7; i++) {
            mDayList.add(mDayNames[(mCurrentDay + i) % 7]);
        }

    }

    private FinalDb fdb;

    /**
     * The database handle is stored on every call, but the weather request starts only on the
     * first; later data comes through onRefresh.
     */
    public void show(FinalDb fdb) {
        this.fdb = fdb;
        if (!isLoad) {
            weatherProcessor.getWeatherInfo(fdb, cityName, handler);
            isLoad = true;
        }
    }

    /**
     * Rebuilds the forecast row from the beans in order and uses the first bean, taken as today,
     * for the header, the index grid, the air figures and the background. The list may hold at
     * most seven beans, because bean i takes its label from mDayList, which has seven entries.
     */
    @SuppressLint("InflateParams")
    private void setDataToView(List<WeatherBean> list, View view) {
        // The refresh time is handed to the scroller as the current epoch milliseconds in text
        // form.
        mWeatherScrollerView.setRefreshTime("" + System.currentTimeMillis());
        // Each forecast item is a third of the screen wide.
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(Variable.WIDTH / 3,
                LayoutParams.WRAP_CONTENT);
        LinearLayout horItemLayout;
        TextView mDayTv, weather_brief, weather_wind, mTemp;
        ImageView weather_icon;
        // Clears items from an earlier load so a refresh replaces the row instead of adding to it.
        if (mHorLayout.getChildCount() > 0)
            mHorLayout.removeAllViews();


        WeatherBean bean;
        int len = list.size();
        for (int i = 0; i < len; i++) {
            bean = list.get(i);
            horItemLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.weather_item_layout, null);
            horItemLayout.setLayoutParams(params);
            mDayTv = (TextView) horItemLayout.findViewById(R.id.date1);
            weather_icon = (ImageView) horItemLayout.findViewById(R.id.weather_icon1);
            mTemp = (TextView) horItemLayout.findViewById(R.id.temp1);
            weather_brief = (TextView) horItemLayout.findViewById(R.id.weather_brief1);
            weather_wind = (TextView) horItemLayout.findViewById(R.id.weather_wind1);

            mDayTv.setText(mDayList.get(i));

            // Null fields leave the text from the inflated item layout; the icon is loaded only
            // when the bean has at least one image URL.
            if (bean.getTemp_range() != null)
                mTemp.setText(bean.getTemp_range());
            if (bean.getWeather_brief() != null)
                weather_brief.setText(bean.getWeather_brief());
            if (bean.getWind_level() != null)
                weather_wind.setText(bean.getWind_level());
            if (null != bean.getImage_url_list()
                    && bean.getImage_url_list().size() > 0) {
                ImageLoaderUtil.loadingImg(mContext, bean.getImage_url_list().get(0), weather_icon, ImageLoaderUtil.loading_50, null, false, true, 0, 0);
            }
            mHorLayout.addView(horItemLayout);
            // Only the first bean fills the header and detail sections below.
            if (i == 0) {
                if (bean.getPm2_5() != null)
                    mHeaderAirIndex.setText(bean.getPm2_5());
                // Unlike the forecast item, this load does not check the URL list first; a null or
                // empty list throws and is caught here, so the rest of the header is still filled.
                try {
                    ImageLoaderUtil.loadingImg(mContext, bean.getImage_url_list().get(0), mWeatherImg, ImageLoaderUtil.loading_50, null, true, true, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (bean.getTemp_range() != null)
                    mTempRange.setText(bean.getTemp_range());
                if (bean.getWeather_brief() != null)
                    mWeatherBrief.setText(bean.getWeather_brief());
                if (bean.getWind_level() != null)
                    mWindLevel.setText(bean.getWind_level());
                // A row hidden for a load that lacks humidity or UV data is shown again by a later
                // refresh that has it.
                if (!TextUtils.isEmpty(bean.getHumidity())) {
                    mHumidity.setText(bean.getHumidity());
                    mHumidityLayout.setVisibility(View.VISIBLE);
                } else {
                    mHumidityLayout.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(bean.getRay())) {
                    mRay.setText(bean.getRay().trim());
                    mRayLayout.setVisibility(View.VISIBLE);
                } else {
                    mRayLayout.setVisibility(View.GONE);
                }
                // The update time is appended to a label from resources.
                mUpdateTime.setText(mContext.getString(R.string.weather_update_time) + bean.getUpdate_time());

                try {
                    // Saved in the field so the index cell listeners pass this list to the
                    // fragment.
                    mIndexList = bean.getWeather_index_list();
                    if (null != mIndexList && mIndexList.size() > 0) {
                        // Entries beyond the sixth have no cell and are skipped by the default
                        // branch; a cell with no matching entry keeps the text it had.
                        int l = mIndexList.size();
                        for (int j = 0; j < l; j++) {
                            WeatherIndexBean index_bean = mIndexList.get(j);
                            switch (j) {
                                case 0:
                                    weather_index_name1.setText(index_bean.getName());
                                    weather_index1.setText(index_bean.getHint());
                                    break;
                                case 1:
                                    weather_index_name2.setText(index_bean.getName());
                                    weather_index2.setText(index_bean.getHint());
                                    break;
                                case 2:
                                    weather_index_name3.setText(index_bean.getName());
                                    weather_index3.setText(index_bean.getHint());
                                    break;
                                case 3:
                                    weather_index_name4.setText(index_bean.getName());
                                    weather_index4.setText(index_bean.getHint());
                                    break;
                                case 4:
                                    // The fifth and sixth cells are shown only for a non-empty
                                    // name that does not contain the text "null"; otherwise the
                                    // whole cell is hidden.
                                    if (TextUtils.isEmpty(index_bean.getName()) || null == index_bean.getName() || index_bean.getName().contains("null")) {
                                        weather_index_5_layout.setVisibility(View.GONE);
                                    } else {
                                        weather_index_5_layout.setVisibility(View.VISIBLE);
                                        weather_index_name5.setText(index_bean.getName());
                                        weather_index5.setText(index_bean.getHint());
                                    }
                                    break;
                                case 5:
                                    if (TextUtils.isEmpty(index_bean.getName()) || null == index_bean.getName() || index_bean.getName().contains("null")) {
                                        weather_index_6_layout.setVisibility(View.GONE);
                                    } else {
                                        weather_index_6_layout.setVisibility(View.VISIBLE);
                                        weather_index_name6.setText(index_bean.getName());
                                        weather_index6.setText(index_bean.getHint());
                                    }
                                    break;

                                default:
                                    break;
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mAirIndex.setText(bean.getAir_index());
                mAirLevel.setText(bean.getAir_quality());
                // Same scaling as the temperature range: at width 720 the sizes become 54, 32.4
                // and 9 sp.
                if (Variable.WIDTH < 800) {
                    mAirIndex.setTextSize(Variable.WIDTH / 800f * 60f);
                    mAirLevel.setTextSize(Variable.WIDTH / 800f * 36f);
                    mAirFrom.setTextSize(Variable.WIDTH / 800f * 10f);
                }
                mPm25.setText(bean.getPm2_5());
                mPm10.setText(bean.getPm10());
                mNO2.setText(bean.getNo2());
                mSO2.setText(bean.getSo2());
                mCO.setText(bean.getCo());
                mO3.setText(bean.getO3());

                // Saves the background to disk for the next construction, while the lines below
                // change the one shown now.
                loadBgPic(bean.getBg_img_url());

                mCurrentDayTv.setText(mDayList.get(0));
                // With a URL, the background is loaded straight from it at screen size; without
                // one, it falls back to the cached file and the bundled drawable.
                if (null != mWeatherBgMap && mWeatherBgMap.size() > 0) {
                    ImageView weatherBg = mWeatherBgMap.get(bean.getCity_name());
                    if (null != weatherBg) {
                        if (!Util.isEmpty(bean.getBg_img_url())) {
                            ImageLoaderUtil.loadingImgWithOutAnim(mContext, bean.getBg_img_url(), weatherBg, Variable.WIDTH, Variable.HEIGHT);
                        } else {
                            ImageLoaderUtil.loadingImg(mContext, new File(Variable.FILE_PATH, "weather.png"), weatherBg, R.drawable.weather_bg);
                        }
                    }
                }
            }
        }

        // Checked on every load. When the setting is "1", today's index grid, the air-quality
        // title and four further layout blocks are hidden; any other value shows them again.
        if (!TextUtils.isEmpty(WeatherFragment.weather_concoct_type) && TextUtils.equals("1", WeatherFragment.weather_concoct_type)) {
            mContentView.findViewById(R.id.weather_index_today).setVisibility(View.GONE);
            mContentView.findViewById(R.id.air_quality_index_tv).setVisibility(View.GONE);
            mContentView.findViewById(R.id.weather_layout4).setVisibility(View.GONE);
            mContentView.findViewById(R.id.weather_layout5).setVisibility(View.GONE);
            mContentView.findViewById(R.id.weather_layout6).setVisibility(View.GONE);
            mContentView.findViewById(R.id.weather_layout7).setVisibility(View.GONE);
        } else {
            mContentView.findViewById(R.id.weather_index_today).setVisibility(View.VISIBLE);
            mContentView.findViewById(R.id.air_quality_index_tv).setVisibility(View.VISIBLE);
            mContentView.findViewById(R.id.weather_layout4).setVisibility(View.VISIBLE);
            mContentView.findViewById(R.id.weather_layout5).setVisibility(View.VISIBLE);
            mContentView.findViewById(R.id.weather_layout6).setVisibility(View.VISIBLE);
            mContentView.findViewById(R.id.weather_layout7).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Each of the four ratings is parsed as a whole number, and values 1 to 5 replace that row's
     * stars with the matching star layout. Other numbers leave the stars from before, and text
     * that is not a number, or null, makes Integer.parseInt throw NumberFormatException before any
     * text below is set.
     */
    @SuppressLint({"NewApi", "InflateParams"})
    public void setAstrologyDataToView(HoroscopeBean bean) {
        LinearLayout zhys_layout = (LinearLayout) mContentView.findViewById(R.id.zhys_layout);
        LinearLayout aqys_layout = (LinearLayout) mContentView.findViewById(R.id.aqys_layout);
        LinearLayout gzzk_layout = (LinearLayout) mContentView.findViewById(R.id.gzzk_layout);
        LinearLayout tzlc_layout = (LinearLayout) mContentView.findViewById(R.id.tzlc_layout);
        TextView health_index = (TextView) mContentView.findViewById(R.id.health_index);
        TextView business_index = (TextView) mContentView.findViewById(R.id.business_index);
        TextView lucky_color = (TextView) mContentView.findViewById(R.id.lucky_color);
        TextView lucky_num = (TextView) mContentView.findViewById(R.id.lucky_num);
        TextView match_astrology = (TextView) mContentView.findViewById(R.id.match_astrology);
        TextView lucky_summary = (TextView) mContentView.findViewById(R.id.lucky_summary);

        switch (Integer.parseInt(bean.getZhys())) {
            case 1:
                View view1 = mInflater.inflate(R.layout.star_layout1, null);
                zhys_layout.removeAllViews();
                zhys_layout.addView(view1);
                break;
            case 2:
                View view2 = mInflater.inflate(R.layout.star_layout2, null);
                zhys_layout.removeAllViews();
                zhys_layout.addView(view2);
                break;
            case 3:
                View view3 = mInflater.inflate(R.layout.star_layout3, null);
                zhys_layout.removeAllViews();
                zhys_layout.addView(view3);
                break;
            case 4:
                View view4 = mInflater.inflate(R.layout.star_layout4, null);
                zhys_layout.removeAllViews();
                zhys_layout.addView(view4);
                break;
            case 5:
                View view5 = mInflater.inflate(R.layout.star_layout5, null);
                zhys_layout.removeAllViews();
                zhys_layout.addView(view5);
                break;

            default:
                break;
        }
        switch (Integer.parseInt(bean.getAqys())) {
            case 1:
                View view1 = mInflater.inflate(R.layout.star_layout1, null);
                aqys_layout.removeAllViews();
                aqys_layout.addView(view1);
                break;
            case 2:
                View view2 = mInflater.inflate(R.layout.star_layout2, null);
                aqys_layout.removeAllViews();
                aqys_layout.addView(view2);
                break;
            case 3:
                View view3 = mInflater.inflate(R.layout.star_layout3, null);
                aqys_layout.removeAllViews();
                aqys_layout.addView(view3);
                break;
            case 4:
                View view4 = mInflater.inflate(R.layout.star_layout4, null);
                aqys_layout.removeAllViews();
                aqys_layout.addView(view4);
                break;
            case 5:
                View view5 = mInflater.inflate(R.layout.star_layout5, null);
                aqys_layout.removeAllViews();
                aqys_layout.addView(view5);
                break;

            default:
                break;
        }
        switch (Integer.parseInt(bean.getGzzk())) {
            case 1:
                View view1 = mInflater.inflate(R.layout.star_layout1, null);
                gzzk_layout.removeAllViews();
                gzzk_layout.addView(view1);
                break;
            case 2:
                View view2 = mInflater.inflate(R.layout.star_layout2, null);
                gzzk_layout.removeAllViews();
                gzzk_layout.addView(view2);
                break;
            case 3:
                View view3 = mInflater.inflate(R.layout.star_layout3, null);
                gzzk_layout.removeAllViews();
                gzzk_layout.addView(view3);
                break;
            case 4:
                View view4 = mInflater.inflate(R.layout.star_layout4, null);
                gzzk_layout.removeAllViews();
                gzzk_layout.addView(view4);
                break;
            case 5:
                View view5 = mInflater.inflate(R.layout.star_layout5, null);
                gzzk_layout.removeAllViews();
                gzzk_layout.addView(view5);
                break;

            default:
                break;
        }
        switch (Integer.parseInt(bean.getLctz())) {
            case 1:
                View view1 = mInflater.inflate(R.layout.star_layout1, null);
                tzlc_layout.removeAllViews();
                tzlc_layout.addView(view1);
                break;
            case 2:
                View view2 = mInflater.inflate(R.layout.star_layout2, null);
                tzlc_layout.removeAllViews();
                tzlc_layout.addView(view2);
                break;
            case 3:
                View view3 = mInflater.inflate(R.layout.star_layout3, null);
                tzlc_layout.removeAllViews();
                tzlc_layout.addView(view3);
                break;
            case 4:
                View view4 = mInflater.inflate(R.layout.star_layout4, null);
                tzlc_layout.removeAllViews();
                tzlc_layout.addView(view4);
                break;
            case 5:
                View view5 = mInflater.inflate(R.layout.star_layout5, null);
                tzlc_layout.removeAllViews();
                tzlc_layout.addView(view5);
                break;

            default:
                break;
        }
        // Text fields are trimmed; the matching-sign text also has every "&nbsp;" entity removed.
        health_index.setText(bean.getJkzs().trim());
        business_index.setText(bean.getStzs().trim());
        lucky_color.setText(bean.getXyys().trim());
        lucky_num.setText(bean.getXysz().trim());
        match_astrology.setText(bean.getSpxz().replace("&nbsp;", "").trim());
        lucky_summary.setText(bean.getZhgs().trim());
    }

    /**
     * Shows or hides the block that holds the astrology section.
     */
    public void hideAstrology(Boolean isHide) {
        if (isHide) {
            mContentView.findViewById(R.id.weather_layout8).setVisibility(View.GONE);
        } else {
            mContentView.findViewById(R.id.weather_layout8).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes to the same FILE_PATH/weather.png that initView reads, passing a URL built for the
     * screen size; a null or empty URL skips the download and keeps the old file.
     */
    private void loadBgPic(String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            DataRequestUtil.getInstance(mContext).downLoad(
                    Util.getImageUrlByWidthHeight(imgUrl, Variable.WIDTH, Variable.HEIGHT), Variable.FILE_PATH, "weather.png",
                    null, null, null);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Runs first for every message, so the pull indicator stops on success and on error
            // alike.
            mWeatherScrollerView.stopRefresh();
            switch (msg.what) {
                // Codes 1 and 3 both carry a List of WeatherBean; an empty list shows the failure
                // toast and leaves the page as it was, and a non-empty one fills the page and
                // shows the success toast.
                case 1:
                case 3:
                    List<WeatherBean> list = (List<WeatherBean>) msg.obj;
                    if (list.toString().equals("[]") || list.isEmpty()) {
                        CustomToast.showToast(mContext, mContext.getString(R.string.weather_get_weahter_fail), 0);
                    } else {
                        setDataToView(list, mContentView);
                        CustomToast.showToast(mContext, mContext.getString(R.string.weather_get_weather), 0);
                    }
                    break;
                // Code 2 carries a message that is shown as text with toast type 101; any other
                // code only stops the refresh.
                case 2:
                    CustomToast.showToast(mContext, msg.obj + "", 101);
                    break;
            }

        }
    };


    @Override
    public void onRefresh() {

        // Waits 600 ms on a Handler bound to the calling thread, then asks for weather by city
        // name without the database handle and asks the fragment for astrology data; weather
        // results come back to the handler above.
        new Handler().postDelayed(
                new Runnable() {

                    @Override
                    public void run() {
                        weatherProcessor.getWeather(mContext, cityName, handler);
                        fragment.getAstrology();
                    }
                }, 600);

    }

    /**
     * Left empty, so pulling past the end starts no further load.
     */
    @Override
    public void onLoadMore() {

    }


    /**
     * Null until a load brings an index list; written by setDataToView and read by the index cell
     * listeners.
     */
    private List<WeatherIndexBean> mIndexList;

    /**
     * Forwards the listener to the inner scroller, which does the scrolling.
     */
    public void setWeatherScrollListener(WeatherScrollListener scrollViewListener) {
        mWeatherScrollerView.setWeatherScrollListener(scrollViewListener);
    }
}

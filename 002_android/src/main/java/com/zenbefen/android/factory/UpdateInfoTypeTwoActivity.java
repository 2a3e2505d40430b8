/*
 * Shows the signed-in user's profile from the UserBean passed in the bundle and lets each row be
 * edited: avatar, nickname, sex, birthday, bound platforms and password. onCreate injects the
 * views, reads the extras, builds a UserSettingUtil, attaches the row listeners and then fills the
 * rows. Nickname, sex and birthday edits update their label at once and call changeUserInfo, which
 * sends only the changed field to the update endpoint and saves the user it returns. A new avatar
 * comes back through onActivityResult, which then calls getUserInfo to reload the picture. The
 * birthday picker keeps its position in the current_year, current_month and current_day fields
 * between openings.
 */
package com.zenbefen.android.factory;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.base.LoginBaseActivity;
import com.zenbefen.android.factory.bean.BindPlatBean;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.ui.views.imageview.CircleImageView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.ShareCallBack;
import com.zenbefen.android.factory.util.UserJsonUtil;
import com.zenbefen.android.factory.util.UserSettingUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.DateView;
import com.zenbefen.android.factory.widget.MMAlert;
import com.zenbefen.android.factory.widget.MMProgress;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UpdateInfoTypeTwoActivity extends BaseSimpleActivity {

    /**
     * These view fields are never assigned in this class; they are set up by the Injection.init
     * call in onCreate, so setListener and setData must run after that call.
     */
    @InjectByName
    private CircleImageView update_head_img;
    @InjectByName
    private LinearLayout update_bind_item, update_head_layout, update_nickname_layout, update_bind_layout, update_sex_layout, update_brithday_layout, update_pwd_layout;
    @InjectByName
    private TextView update_nick_tv, // 昵称
            update_brith_tv, // 生日
            update_sex_tv, // 性别
            update_pwd_tv // 修改密码 或 设置密码
    ;
    /**
     * Menu id handled in onMenuClick, where its case only hides the soft keyboard for the clicked
     * view.
     */
    private final int MENU_SUBMIT = 3;
    private String type = "";
    /**
     * User passed in by the caller. setData reads it, and the password row reads it to choose the
     * operation type; the success handler in changeUserInfo declares its own local bean and does
     * not change this field.
     */
    private UserBean bean;
    private UserSettingUtil settingUtil;
    /**
     * Progress dialog shown by changeUserInfo; both of its response callbacks close it.
     */
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen in the shared list kept by LoginBaseActivity.
        LoginBaseActivity.activities.add(this);
        setContentView(R.layout.user_update_info_type_2);
        // Views must be injected before setListener and setData touch them.
        Injection.init(mActivity);
        // bean may be absent from the bundle; setData checks it for null before filling any row.
        bean = (UserBean) bundle.getSerializable("bean");
        type = bundle.getString("type");
        initView();
        setListener();
        setData();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle("修改资料");
    }

    @Override
    public void onMenuClick(int mid, View v) {
        super.onMenuClick(mid, v);
        switch (mid) {
            case MENU_SUBMIT:
                Util.hideSoftInput(v);
                break;
        }
    }

    private void initView() {
        // Built from base-class state; later used for avatar selection, the sex picker and avatar
        // results in onActivityResult.
        settingUtil = new UserSettingUtil(mContext, fdb, mSharedPreferenceService, sign);
    }

    private void setData() {
        if (bean != null) {
            // The nickname label is replaced only when a name is present, so an empty name keeps
            // the layout's text.
            if (!TextUtils.isEmpty(bean.getNick_name())) {
                update_nick_tv.setText(bean.getNick_name());
            }

            if (!TextUtils.isEmpty(bean.getAvatar())) {
                // Avatar is loaded at 38dp square, only when a URL is present.
                ImageLoaderUtil.loadingImg(mContext, bean.getAvatar(), update_head_img, Util.toDip(38), Util.toDip(38));
            }
            update_sex_tv.setText(bean.getSex());
            update_brith_tv.setText(bean.getBirthday());

            // Becomes true when any bound platform has type "shouji" or "email"; it decides
            // whether the "set password" entry appears.
            boolean needExistPwd = false;
            List<BindPlatBean> plats = bean.getBindPlats();
            if (plats != null && plats.size() > 0) {
                // One 30dp by 30dp LayoutParams object is shared by every platform icon.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Util.toDip(30), Util.toDip(30));
                for (BindPlatBean bindPlatBean : plats) {
                    // An image view is added for each entry; a type other than the five checked
                    // below gets no image but still takes a 30dp slot.
                    ImageView imageView = new ImageView(mContext);
                    if ("sina".equals(bindPlatBean.getType())) {
                        ThemeUtil.setImageResource(mContext, imageView, R.drawable.bind_sina);
                    }

                    if ("weixin".equals(bindPlatBean.getType())) {
                        ThemeUtil.setImageResource(mContext, imageView, R.drawable.bind_weixin);
                    }

                    if ("qq".equals(bindPlatBean.getType())) {
                        ThemeUtil.setImageResource(mContext, imageView, R.drawable.bind_qq);
                    }

                    if ("shouji".equals(bindPlatBean.getType())) {
                        ThemeUtil.setImageResource(mContext, imageView, R.drawable.bind_mobile);
                        needExistPwd = true;
                    }

                    if ("email".equals(bindPlatBean.getType())) {
                        ThemeUtil.setImageResource(mContext, imageView, R.drawable.bind_email);
                        needExistPwd = true;
                    }

                    update_bind_item.addView(imageView, lp);
                }
            }

            // "1" means a password already exists, so the row offers to change it. Otherwise a
            // phone or email binding shows "set password". With neither, the row's visibility is
            // left as the layout defines it.
            if ("1".equals(bean.getIs_exist_password())) {
                Util.setVisibility(update_pwd_layout, View.VISIBLE);
                update_pwd_tv.setText("修改密码");
            } else if (needExistPwd) {
                Util.setVisibility(update_pwd_layout, View.VISIBLE);
                update_pwd_tv.setText("设置密码");
            }
        }
    }

    /**
     * 修改用户信息
     */
    private void changeUserInfo(String nickName, String birthday, String sex) {
        // Offline check comes first, so no dialog is shown and no request is made.
        if (!Util.isConnected()) {
            showToast(getResources().getString(R.string.no_connection), 100);
            return;
        }
        mDialog = MMProgress.showProgressDlg(mContext, null, R.string.user_updating, false, true, null);
        Map<String, String> params = new HashMap<>();
        // Only non-empty arguments become parameters, so callers pass null for the fields they
        // leave unchanged. A sex change, for example, sends only sex.
        if (!TextUtils.isEmpty(nickName)) {
            try {
                // If encoding throws, the unencoded nickname is still put in the parameters.
                nickName = Util.enCodeUtf8(nickName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("nick_name", nickName);
        }
        if (!TextUtils.isEmpty(birthday)) {
            // Sent under the key "brithday", in the unpadded year-month-day form built by the
            // birthday picker, for example 1990-1-1.
            params.put("brithday", birthday);
        }
        if (!TextUtils.isEmpty(sex)) {
            params.put("sex", sex);
        }
        // The parameters are handed to ConfigureUtils.getUrl together with the endpoint path.
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_update_baseinfo", params);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                // The dialog is closed before parsing so it disappears whatever the outcome; an
                // empty response then shows nothing at all.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // A response containing both the ErrorCode and ErrorText keys is treated
                        // as an error without checking their values.
                        if (response.contains("ErrorCode") && response.contains("ErrorText")) {
                            JSONObject obj = new JSONObject(response);
                            String error = JsonUtil.parseJsonBykey(obj, "ErrorText");
                            // Falls back to the error code when the text is empty, starts with
                            // "0x" or is the literal "null".
                            if (TextUtils.isEmpty(error) || error.startsWith("0x") || error.equalsIgnoreCase("null")) {
                                error = JsonUtil.parseJsonBykey(obj, "ErrorCode");
                            }
                            UpdateInfoTypeTwoActivity.this.showToast(error, 100);
                            return;
                        } else {
                            // Takes the first parsed user. get(0) on an empty list throws and
                            // lands in the catch below, which only prints the trace and shows no
                            // toast.
                            UserBean bean = UserJsonUtil.getSettingList(response).get(0);
                            if (bean != null) {
                                // Stores the returned user through fdb.
                                UserSettingUtil.saveUserInfo(fdb, bean);
                                showToast("修改成功", 102);

                            } else {
                                showToast("修改失败", 101);
                            }
                            // The credit animation runs only when the value is non-empty and is
                            // neither "false" nor "0".
                            if (!TextUtils.isEmpty(bean.getCopywriting_credit()) && !"false".equals(bean.getCopywriting_credit()) && !"0".equals(bean.getCopywriting_credit())) {
                                ShareCallBack.showScoreAnimofCenterText(mContext, bean.getCopywriting_credit(), "", 0, true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }
                // The failure message depends on connectivity when the error arrives: a connection
                // error while online, "no connection" while offline.
                if (Util.isConnected()) {
                    showToast(R.string.error_connection, 100);
                    return;
                } else {
                    showToast(R.string.no_connection, 100);
                    return;
                }
            }
        });
    }

    /**************************************************
     * 监听
     *********************************************/

    private void setListener() {
        // 修改头像
        update_head_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chosen image comes back to this screen through onActivityResult.
                settingUtil.goSelectUserAvatar();
            }
        });
        // 修改昵称
        update_nickname_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MMAlert.showInputDialog(mContext, "修改昵称", new MMAlert.OnDialogClick() {

                    @Override
                    public void onOkListener(String content) {
                        // An empty nickname is rejected with a toast and nothing is sent.
                        if (TextUtils.isEmpty(content)) {
                            showToast("昵称不能为空");
                            return;
                        } else {
                            // The label changes before the request, so it shows the new name even
                            // if the update later fails.
                            update_nick_tv.setText(content);
                            changeUserInfo(content, null, null);
                        }

                    }

                    @Override
                    public void onClickPreListener(EditText et) {
                        // Prefills the input with the current label and puts the cursor at its
                        // end.
                        et.setText(update_nick_tv.getText().toString());
                        et.setSelection(update_nick_tv.getText().toString().length());
                    }

                    @Override
                    public void onCancelListener(EditText et) {
                    }
                });

            }
        });
        // 绑定
        update_bind_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the "BindTypeTwo" screen through Go2Util, keyed by sign.
                Go2Util.goTo(mContext, Go2Util.join(sign, "BindTypeTwo", null), "", "", null);
            }
        });
        // 性别
        update_sex_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                settingUtil.goSelectUserSex(new UserSettingUtil.UserSettingListener() {

                    @Override
                    public void callBack(Object obj) {
                        // The picker returns an Integer index: 0 shows 男 and sends "1", 1 shows 女
                        // and sends "2". Any other value changes nothing.
                        int sex = (Integer) obj;
                        switch (sex) {
                            case 0:
                                update_sex_tv.setText("男");
                                changeUserInfo(null, null, "1");
                                break;
                            case 1:
                                update_sex_tv.setText("女");
                                changeUserInfo(null, null, "2");
                                break;
                        }
                    }
                });

            }
        });
        // 生日
        update_brithday_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final DateView view = new DateView(mActivity);
                // DateView works with zero-based indices. With the defaults 1990-1-1 it starts at
                // (1990 - START_YEAR, 0, 0).
                view.setTime(current_year - DateView.START_YEAR, current_month - 1, current_day - 1);
                view.setCyclic(true);
                final Dialog dialog = MMAlert.showAlert(mActivity, view,
                        true, (int) (Variable.WIDTH * 0.9),
                        (int) (Variable.WIDTH * 0.9));

                view.setOnDateSelectListener(new DateView.OnDateSelectListener() {

                    @Override
                    public void onDateSelect(String year, String month, String day) {
                        // Converts the indices back to calendar values; for example, a month index
                        // of "4" becomes 5. They are stored so the next opening starts at this
                        // date.
                        current_year = Integer.parseInt(year) + DateView.START_YEAR;
                        current_month = Integer.parseInt(month) + 1;
                        current_day = Integer.parseInt(day) + 1;
                        // The label and the request use the same unpadded string.
                        update_brith_tv.setText(current_year + "-" + current_month + "-" + current_day);
                        changeUserInfo(null, current_year + "-" + current_month + "-" + current_day, null);
                    }

                    @Override
                    public void goFinish() {
                        // Called by the picker when it is done, closing the dialog that holds it.
                        dialog.dismiss();
                    }
                });
            }
        });

        // 密码
        update_pwd_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Operation type 11 when a password exists, 8 otherwise; this reads the bean
                // passed in at start, not any user saved later.
                bundle.putInt("opration_type", "1".equals(bean.getIs_exist_password()) ? 11 : 8);
                Go2Util.goTo(mContext, Go2Util.join(sign, "PasswordSettingForNew", null), "", "", bundle);
            }
        });
    }

    /**
     * Starting picker date. These fields are not set from the user's stored birthday, so the first
     * opening always starts at 1990-1-1.
     */
    private int current_year = 1990, current_month = 1, current_day = 1;

    /**
     * 处理头像
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // settingUtil handles the picked or cropped image; once the upload is done its listener
        // reloads the user so the avatar matches the server.
        settingUtil.goHandelAvatarFile(update_head_img, requestCode, resultCode,
                data, new UserSettingUtil.UploadUserAvatarListener() {

                    @Override
                    public void uploadUserAvatar() {
                        getUserInfo();
                    }
                });
    }

    /***************************************************
     * 查询用户信息
     *********************************************/

    private void getUserInfo() {
        // Fetches the member record without a progress dialog; only the avatar is used from it.
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_member");
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                try {
                    UserBean bean = UserJsonUtil.getSettingList(response).get(0);
                    // A present avatar is loaded at 200 by 200 and kept in
                    // Variable.SETTING_USER_AVATAR for other screens; otherwise the default avatar
                    // drawable is shown.
                    if (bean != null && !TextUtils.isEmpty(bean.getAvatar())) {
                        ImageLoaderUtil.loadingImg(mContext, bean.getAvatar(), update_head_img, 200, 200);
                        Variable.SETTING_USER_AVATAR = bean.getAvatar();
                    } else {
                        ThemeUtil.setImageResource(mContext, update_head_img, R.drawable.info_user_avatar);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                // Same connectivity-based choice of message as in changeUserInfo.
                if (!Util.isConnected()) {
                    showToast(getResources().getString(R.string.no_connection), 100);
                    return;
                } else {
                    showToast(getResources().getString(R.string.error_connection), 100);
                    return;
                }
            }
        });
    }

    @Override
    public void goBack() {
        // Back asks for confirmation. "继续编辑" only closes the dialog, while "放弃" finishes with a
        // slide-out animation. Edits already sent by changeUserInfo stay saved either way.
        MMAlert.showAlert(mContext, "放弃对资料的修改?", "提示", "继续编辑", "放弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                dialog.dismiss();
            }
        });
    }
}

package com.zenbefen.android.factory.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.SharedPreferenceService;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;

import java.util.Map;

import net.tsz.afinal.db.FinalDb;

/**
 * Base of the module screens: reads the launching intent's "extra" bundle and its module sign,
 * and holds the module's config, the database, the preferences and the request helper.
 */
public class BaseActivity extends FragmentActivity {

	protected Activity mActivity;
	protected Context mContext;
	protected LayoutInflater mLayoutInflater;
	protected Bundle bundle;
	protected String sign;
	protected Map<String, String> module_data;
	protected Map<String, String> api_data;
	protected FinalDb fdb;
	protected SharedPreferenceService mSharedPreferenceService;
	protected DataRequestUtil mDataRequestUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mContext = this;
		mLayoutInflater = LayoutInflater.from(this);
		bundle = getIntent().getBundleExtra("extra");
		if (bundle == null) {
			bundle = new Bundle();
		}
		sign = bundle.getString("sign");
		module_data = ConfigureUtils.getModuleData(sign);
		api_data = ConfigureUtils.getApiData(sign);
		fdb = FinalDb.create(this, Variable.DATABASE_NAME, Variable.IS_DEBUG, Variable.DATABASE_VERSION, null);
		mSharedPreferenceService = SharedPreferenceService.getInstance(this);
		mDataRequestUtil = DataRequestUtil.getInstance(this);
	}

	public void showToast(String msg, int type) {
		CustomToast.showToast(this, msg, type);
	}

	public void showToast(int msgRes, int type) {
		showToast(getString(msgRes), type);
	}

	public void showToast(String msg) {
		showToast(msg, 0);
	}

	public void goBack() {
		finish();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}
}

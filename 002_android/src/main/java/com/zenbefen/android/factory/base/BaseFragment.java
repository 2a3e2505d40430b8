package com.zenbefen.android.factory.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.SharedPreferenceService;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;

import java.util.Map;

import net.tsz.afinal.db.FinalDb;

/**
 * Base of the module fragments. The sign comes from the arguments, or else from the host
 * screen's "extra" bundle; module_data given by a constructor is kept.
 */
public class BaseFragment extends Fragment {

	protected View mContentView;
	protected LayoutInflater mLayoutInflater;
	protected Context mContext;
	protected Activity mActivity;
	protected String sign;
	protected Map<String, String> module_data;
	protected Map<String, String> api_data;
	protected DataRequestUtil mDataRequestUtil;
	protected SharedPreferenceService mSharedPreferenceService;
	protected FinalDb fdb;
	protected View mRequestLayout;
	protected View mLoadingFailureLayout;
	/** The child fragment that started an activity for a result through this one. */
	private Fragment resultChild;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mContext = activity;
		mLayoutInflater = LayoutInflater.from(activity);
		Bundle args = getArguments();
		Bundle extra = activity.getIntent().getBundleExtra("extra");
		if (args != null && args.getString("sign") != null) {
			sign = args.getString("sign");
		} else if (extra != null) {
			sign = extra.getString("sign");
		}
		if (module_data == null) {
			module_data = ConfigureUtils.getModuleData(sign);
		}
		api_data = ConfigureUtils.getApiData(sign);
		mDataRequestUtil = DataRequestUtil.getInstance(activity);
		mSharedPreferenceService = SharedPreferenceService.getInstance(activity);
		fdb = FinalDb.create(activity, Variable.DATABASE_NAME, Variable.IS_DEBUG, Variable.DATABASE_VERSION, null);
	}

	/** Finds the loading and the loading-failure views of mContentView. */
	protected void initBaseViews() {
		mRequestLayout = mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = mContentView.findViewById(R.id.loading_failure_layout);
	}

	/**
	 * Starts an activity for a result. A nested fragment's request goes through its parent, which
	 * hands the result back to it.
	 */
	protected void startActivityForResultByChild(Intent intent, int requestCode) {
		Fragment parent = getParentFragment();
		if (parent instanceof BaseFragment) {
			((BaseFragment) parent).resultChild = this;
			parent.startActivityForResult(intent, requestCode);
		} else {
			startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultChild != null) {
			Fragment child = resultChild;
			resultChild = null;
			child.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void showToast(String msg, int type) {
		CustomToast.showToast(mContext, msg, type);
	}

	public void showToast(int msgRes, int type) {
		showToast(mContext.getString(msgRes), type);
	}

	public void showToast(String msg) {
		showToast(msg, 0);
	}
}

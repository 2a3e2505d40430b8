/*
 * Callback for one location lookup: a position, or a failure.
 */
package com.zenbefen.android.factory.listeners;

import com.baidu.location.BDLocation;

public interface CurrentLocationListener {
	void onReceiveLocationSuccess(BDLocation location);

	void onReceiveLocationFail();
}

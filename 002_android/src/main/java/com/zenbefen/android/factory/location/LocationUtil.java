/*
 * Gets the device position through Android's LocationManager and hands it to a
 * CurrentLocationListener as a BDLocation. getLocation chooses the source, and deliver builds the
 * result and reports it.
 */
package com.zenbefen.android.factory.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.zenbefen.android.factory.listeners.CurrentLocationListener;
import com.zenbefen.android.factory.variable.Variable;

import java.io.IOException;
import java.util.List;

public class LocationUtil {

	/**
	 * Gives the last known position of an enabled provider, or else waits for one fix from the
	 * best enabled provider. The position is also kept in Variable.LAT and Variable.LNG; its address
	 * comes from Android's geocoder, when it has one.
	 */
	public static void getLocation(Context context, final CurrentLocationListener listener) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Only enabled providers are asked. The first one with a cached fix wins, however old
			// that fix is.
			for (String provider : manager.getProviders(true)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					deliver(context, last, listener);
					return;
				}
			}
			// Empty Criteria with enabledOnly true returns null when no provider is enabled.
			String provider = manager.getBestProvider(new Criteria(), true);
			if (provider == null) {
				listener.onReceiveLocationFail();
				return;
			}
			// With the main looper given, the callbacks, and so deliver and its geocoder call, run
			// on the main thread.
			manager.requestSingleUpdate(provider, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					deliver(context, location, listener);
				}

				@Override
				public void onProviderDisabled(String provider) {
					listener.onReceiveLocationFail();
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}
			}, Looper.getMainLooper());
		} catch (SecurityException e) {
			// A SecurityException is thrown when location permission is not granted; it is
			// reported as a failure.
			listener.onReceiveLocationFail();
		}
	}

	private static void deliver(Context context, Location location, CurrentLocationListener listener) {
		BDLocation bd = new BDLocation();
		bd.setLatitude(location.getLatitude());
		bd.setLongitude(location.getLongitude());
		try {
			// At most one address is asked for, and its first line becomes the address string.
			List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				bd.setAddrStr(addresses.get(0).getAddressLine(0));
			}
		} catch (IOException e) {
			// no address: the position alone is given
		}
		// For example, latitude 39.9 is stored as the string "39.9".
		Variable.LAT = String.valueOf(bd.getLatitude());
		Variable.LNG = String.valueOf(bd.getLongitude());
		listener.onReceiveLocationSuccess(bd);
	}
}

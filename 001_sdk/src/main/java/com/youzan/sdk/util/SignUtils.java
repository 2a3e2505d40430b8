/*
 * Produces signed query strings for API requests. buildSignedParams merges fixed common fields
 * with the caller's params, signParams hashes the secret, the sorted key/value pairs and the
 * secret again with MD5, and the resulting sign is added before toQueryString URL-encodes the
 * values. The hash runs over raw values, before any encoding. The private builders repeat the same
 * common-field setup.
 */
package com.youzan.sdk.util;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class SignUtils {

	/**
	 * 构造一个有签名的商城请求
	 */
	public static String buildSignedParams(HashMap<String, String> params,
										   String appId, String secret) {
		String signedParams = null;

		// A null params, empty appId or empty secret returns null instead of an unsigned string.
		if (params != null && !TextUtils.isEmpty(appId)
				&& !TextUtils.isEmpty(secret)) {
			SimpleDateFormat timeFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			// The timestamp is formatted in Shanghai time whatever the device's time zone, in the
			// yyyy-MM-dd HH:mm:ss pattern.
			timeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));

			HashMap<String, String> commonParams = new HashMap<>();
			commonParams.put("app_id", appId);
			commonParams.put("timestamp", timeFormat.format(new Date()));
			commonParams.put("format", "json");
			commonParams.put("sign_method", "md5");
			commonParams.put("v", "1.0");
			// putAll runs after the defaults, so caller params override any common field, app_id
			// and timestamp included; a caller-supplied sign would be hashed and then replaced
			// below.
			commonParams.putAll(params);
			String sign = signParams(commonParams, secret);
			// sign is put only after hashing, so it is never part of its own input.
			commonParams.put("sign", sign);
			signedParams = toQueryString(commonParams);
		}
		return signedParams;
	}

	/**
	 * toQueryString
	 */
	public static String toQueryString(HashMap<String, String> params) {
		StringBuilder queryBuilder = new StringBuilder(128);
		boolean first = true;
		// Pairs come out in HashMap iteration order, which is unspecified and differs from the
		// sorted order used for signing.
		for (Map.Entry<String, String> entry : params.entrySet()) {

			if (first)
				first = false;
			else
				queryBuilder.append('&');

			// Keys go in unencoded; only values pass through Uri.encode, and a null value becomes
			// key= with nothing after it.
			queryBuilder.append(entry.getKey());
			queryBuilder.append('=');
			String value;
			if (entry.getValue() == null) {
				value = "";
			} else {
				value = Uri.encode(entry.getValue());
			}
			queryBuilder.append(value);
		}
		return queryBuilder.toString();
	}

	/**
	 * build signed params
	 */
	@SuppressWarnings("unused")
	private static HashMap<String, String> buildCommonParams(HashMap<String, String> params,
															 String appId,
															 String secret) {
		// Does the same steps as the signed branch of buildSignedParams but returns the map, and
		// has no null or empty checks, so a null params throws from putAll.
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		timeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));

		HashMap<String, String> commonParams = new HashMap<>();
		commonParams.put("app_id", appId);
		commonParams.put("timestamp", timeFormat.format(new Date()));
		commonParams.put("format", "json");
		commonParams.put("sign_method", "md5");
		commonParams.put("v", "1.0");
		commonParams.putAll(params);
		String sign = signParams(commonParams, secret);
		commonParams.put("sign", sign);

		return commonParams;
	}

	/**
	 * build common params
	 */
	@SuppressWarnings("unused")
	private static HashMap<String, String> buildBaseParams(String appId) {
		// Returns only the five common fields, unsigned.
		SimpleDateFormat timeFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		timeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));

		HashMap<String, String> commonParams = new HashMap<String, String>();
		commonParams.put("app_id", appId);
		commonParams.put("timestamp", timeFormat.format(new Date()));
		commonParams.put("format", "json");
		commonParams.put("sign_method", "md5");
		commonParams.put("v", "1.0");

		return commonParams;
	}

	/**
	 * params sign: md5 of secret + sorted key/value pairs + secret
	 */
	public static String signParams(HashMap<String, String> params,
									String secret) {
		// Keys sort by String natural order, e.g. app_id, format, sign_method, timestamp, v; with
		// secret s and params {b=2, a=1} the hashed text is sa1b2s.
		ArrayList<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);

		StringBuilder queryBuilder = new StringBuilder(128);
		queryBuilder.append(secret);
		for (String key : keys) {
			// A null value is appended as nothing, as toQueryString sends it.
			queryBuilder.append(key).append(params.get(key) == null ? "" : params.get(key));
		}
		queryBuilder.append(secret);

		return md5Hex(queryBuilder.toString());
	}

	/**
	 * md5's hex output
	 */
	private static String md5Hex(String params) {
		MessageDigest md5;
		String result = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.update(params.getBytes("UTF-8"));
			byte[] bytes = md5.digest();

			StringBuilder md5Builder = new StringBuilder();
			String md5String;
			for (byte b : bytes) {
				// Masking with 0xFF turns the signed byte into 0 to 255, so -1 prints ff rather
				// than ffffffff; the loop below pads 0x0a from a to 0a, giving 32 hex characters
				// in all.
				md5String = Integer.toHexString((b & 0xFF));

				while (md5String.length() < 2) {
					md5String = "0" + md5String;
				}

				md5Builder.append(md5String);
			}

			result = md5Builder.toString().toLowerCase();

		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// On either exception the trace is printed and null is returned, which
			// buildSignedParams would then send as an empty sign value.
			e.printStackTrace();
		}

		return result;
	}
}

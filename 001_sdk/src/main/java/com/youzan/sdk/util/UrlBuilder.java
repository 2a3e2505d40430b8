package com.youzan.sdk.util;

public final class UrlBuilder {
	private static final String baseHost = "http://open.shop.example";

	/**
	 * entry path
	 */
	private static final String entryPath = "entry";

	/**
	 * gateway segment
	 */
	private static final String gatewayPath = "gw";

	/**
	 * api version
	 */
	private static final String apiVersion = "1.0.0";

	/**
	 * to api gateway url
	 * @param method : shop.test
	 * @return : {baseHost}/gw/entry/shop/1.0.0/test
	 */
	public static String toGatewayUrl(String method) {
		// A null method makes the versioned path null, which wraps to an empty string rather than
		// a URL.
		return wrapGatewayUrl(toVersionedPath(method));
	}

	/**
	 * get the api method versioned path
	 * @param method : shop.test
	 * @return : shop/1.0.0/test
	 */
	private static String toVersionedPath(String method) {
		String versionedPath = null;
		// split never returns an empty array for a non-blank string, so this check only guards
		// null; a blank method yields a single empty part.
		if (method != null && method.trim().split("\\.").length > 0) {
			String[] parts = method.trim().split("\\.");
			// The argument is only an initial capacity, not content.
			StringBuilder path = new StringBuilder(parts.length - 1);
			// All parts but the last are rejoined with dots, e.g. "a.b.c" gives "a.b/1.0.0/c"; a
			// method without a dot gives "/1.0.0/{method}".
			for (int i = 0; i < parts.length - 1; i++) {
				path.append(i == 0 ? parts[i] : "." + parts[i]);
			}
			path.append('/').append(apiVersion).append('/')
					.append(parts[parts.length - 1]);
			versionedPath = path.toString();
		}

		return versionedPath;
	}

	/**
	 * wrap api gateway method path
	 * @param path : versioned method path
	 * @return : {baseHost}/gw/entry/{path}, or an empty string when path is null
	 */
	private static String wrapGatewayUrl(String path) {
		StringBuilder url = new StringBuilder(25);

		if (path != null) {
			url.append(baseHost).append('/').append(gatewayPath).append('/')
					.append(entryPath).append('/').append(path);
		}

		return url.toString();
	}
}

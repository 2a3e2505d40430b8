/*
 * Each of request, post and downLoad goes through send. send counts the request in flight, runs
 * execute on a daemon thread, and posts the outcome to the main looper. The counter drops after
 * the listener has run. execute writes a multipart body when params are given and treats status
 * 400 and above as an error. It then either buffers the body as UTF-8 text or streams it into a
 * ".part" file renamed to the target. The shared instance holds no state.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * HTTP requests to the app's server. Each request runs on its own thread; its answer (the body as
 * text) or its error reaches the listener on the main thread.
 */
public class DataRequestUtil {

	public interface SuccessResponseListener {
		void successResponse(String response);
	}

	public interface ErrorResponseListener {
		void errorResponse(String error);
	}

	/**
	 * Raised in send before the thread starts and lowered in a finally on the main thread, so it
	 * stays right even when a listener throws.
	 */
	private static final AtomicInteger IN_FLIGHT = new AtomicInteger();
	private static DataRequestUtil instance;

	/**
	 * The context is unused; synchronized, so concurrent first calls share one instance.
	 */
	public static synchronized DataRequestUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DataRequestUtil();
		}
		return instance;
	}

	/** Requests sent whose listener has not run yet. */
	public static int inFlight() {
		return IN_FLIGHT.get();
	}

	/** GET url. */
	public void request(String url, SuccessResponseListener success, ErrorResponseListener error) {
		// Null params leave the connection's default GET.
		send(url, null, null, success, error);
	}

	/** POST url with params as multipart form data: File values go as file parts, others as text. */
	public void post(String url, SuccessResponseListener success, ErrorResponseListener error,
			HashMap<String, Object> params) {
		send(url, params, null, success, error);
	}

	/**
	 * Saves what url answers as dir/fileName (GET, or a multipart POST when params are given); the
	 * success listener gets the file's path.
	 */
	public void downLoad(String url, String dir, String fileName, SuccessResponseListener success,
			ErrorResponseListener error, HashMap<String, Object> params) {
		send(url, params, new File(dir, fileName), success, error);
	}

	private void send(final String url, final Map<String, Object> params, final File target,
			final SuccessResponseListener success, final ErrorResponseListener error) {
		IN_FLIGHT.incrementAndGet();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				String failure = null;
				try {
					// Any exception becomes its toString text, for example "java.io.IOException:
					// HTTP 404 " followed by the url.
					body = execute(url, params, target);
				} catch (Exception e) {
					failure = e.toString();
				}
				final String answer = body;
				final String problem = failure;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							// At most one listener runs; when the matching listener is null
							// nothing runs, but the counter still drops.
							if (problem == null && success != null) {
								success.successResponse(answer);
							} else if (problem != null && error != null) {
								error.errorResponse(problem);
							}
						} finally {
							IN_FLIGHT.decrementAndGet();
						}
					}
				});
			}
		});
		// Daemon, so a pending request does not hold up process exit.
		thread.setDaemon(true);
		thread.start();
	}

	private static String execute(String url, Map<String, Object> params, File target) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Timeouts throw and so reach the error listener.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (params != null) {
				// nanoTime makes the boundary differ per request.
				String boundary = "----form" + System.nanoTime();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				for (Map.Entry<String, Object> param : params.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"")
							.getBytes("UTF-8"));
					if (param.getValue() instanceof File) {
						File file = (File) param.getValue();
						out.write(("; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
								.getBytes("UTF-8"));
						// The whole file is read into memory.
						out.write(Files.readAllBytes(file.toPath()));
					} else {
						// Values go through string concatenation, so a null value is sent as
						// "null".
						out.write(("\r\n\r\n" + param.getValue()).getBytes("UTF-8"));
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
				// The closing delimiter "--boundary--" ends the body.
				out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// The thrown status reaches the error listener through send.
			if (code >= 400) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			OutputStream out;
			// The download is written beside the target and renamed only after the whole body was
			// read, so the target path appears only when complete.
			File part = target != null ? new File(target.getPath() + ".part") : null;
			if (part != null) {
				part.getParentFile().mkdirs();
				out = new FileOutputStream(part);
			} else {
				out = new ByteArrayOutputStream();
			}
			byte[] buf = new byte[8192];
			// read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			if (part != null && !part.renameTo(target)) {
				throw new IOException("can't write " + target);
			}
			// Downloads answer with the file path, other requests with the body text.
			return target != null ? target.getPath() : ((ByteArrayOutputStream) out).toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}

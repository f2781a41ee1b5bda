package com.elvano.analysis.internal;

import android.content.Context;

import com.elvano.analysis.AnalysisLog;
import com.elvano.analysis.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads the stored events in batches, runs the timer report, and makes the analytics SDK's HTTP
 * requests. While the system property elvano.server is set, every request goes to it in place of
 * the scheme and host that the URL names.
 */
public class ReportHandler {

	private static final String TAG = "ReportHandler";
	static final String DOMESTIC_REPORT_URL = "https://YOUR_REPORT_HOST/analysis/report";
	static final String FOREIGN_REPORT_URL = "https://YOUR_FOREIGN_REPORT_HOST/analysis/report";
	static final int BATCH_SIZE = 50;
	static final long UPLOAD_INTERVAL_MS = 2000;
	/**
	 * How often the timer report saves its event.
	 */
	static long timerIntervalMs = 60 * 1000;

	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	private final ExecutorService requests = Executors.newCachedThreadPool();
	private volatile String reportUrl;
	private ScheduledFuture<?> uploadTask;
	private ScheduledFuture<?> timerTask;
	private volatile boolean timerPaused;

	private static class InstanceImpl {
		private static final ReportHandler mInstance = new ReportHandler();
	}

	public static ReportHandler getInstance() {
		return InstanceImpl.mInstance;
	}

	ReportHandler() {
	}

	public synchronized void start(Context context, boolean isForeign) {
		reportUrl = isForeign ? FOREIGN_REPORT_URL : DOMESTIC_REPORT_URL;
		if (uploadTask == null) {
			uploadTask = scheduler.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					upload();
				}
			}, UPLOAD_INTERVAL_MS, UPLOAD_INTERVAL_MS, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Sends the oldest batch; its events are deleted only once the server has taken them, so a
	 * failed send is tried again on the next run.
	 */
	void upload() {
		try {
			Map<Long, InternalInfo> batch = DataHandler.getInstance().load(BATCH_SIZE);
			if (batch.isEmpty()) {
				return;
			}
			JSONArray events = new JSONArray();
			for (InternalInfo info : batch.values()) {
				JSONObject event = new JSONObject();
				event.put("eventId", info.getEventId());
				event.put("eventLabel", info.getEventLabel());
				event.put("description", info.getDescription());
				event.put("stack", info.getStack());
				event.put("extra", info.getExtra());
				events.put(event);
			}
			if (post(reportUrl, events.toString()) == HttpURLConnection.HTTP_OK) {
				DataHandler.getInstance().delete(batch.keySet());
			} else {
				AnalysisLog.w(TAG, "upload failed, " + batch.size() + " events kept");
			}
		} catch (Throwable e) {
			AnalysisLog.w(TAG, "upload failed: " + e);
		}
	}

	/**
	 * Saves an event named typeName every timerIntervalMs until stopTimer; a paused timer skips
	 * its ticks.
	 */
	public synchronized void startTimeReport(final String typeName) {
		stopTimer();
		timerPaused = false;
		timerTask = scheduler.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				if (!timerPaused) {
					InternalInfo info = new InternalInfo();
					info.setEventId(typeName);
					info.setEventLabel("timer");
					info.setDescription("");
					info.setStack("");
					info.setExtra(String.valueOf(timerIntervalMs / 1000));
					DataHandler.getInstance().save(info);
				}
			}
		}, timerIntervalMs, timerIntervalMs, TimeUnit.MILLISECONDS);
	}

	public void pauseTimer() {
		timerPaused = true;
	}

	public void reStartTimeReport() {
		timerPaused = false;
	}

	public synchronized void stopTimer() {
		if (timerTask != null) {
			timerTask.cancel(false);
			timerTask = null;
		}
	}

	/**
	 * A GET off the caller's thread; the callback gets the body, or "" on failure.
	 */
	public void httpRequest(final String url, final Map<String, String> headers, final ResultCallback callback) {
		requests.execute(new Runnable() {
			@Override
			public void run() {
				callback.onResult(get(url, headers));
			}
		});
	}

	/**
	 * The URL with elvano.server's scheme and host in place of its own, path and query kept.
	 */
	static String serverUrl(String url) {
		String server = System.getProperty("elvano.server");
		if (server == null || server.isEmpty()) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
	}

	/**
	 * elvano.server's host in place of the given one, while it is set.
	 */
	static String serverHost(String host) {
		String server = System.getProperty("elvano.server");
		return server == null || server.isEmpty() ? host : URI.create(server).getHost();
	}

	/**
	 * A synchronous GET: the body of a 200 answer, else "".
	 */
	static String get(String url, Map<String, String> headers) {
		HttpURLConnection connection = null;
		try {
			connection = open(url);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return read(connection.getInputStream());
		} catch (Throwable e) {
			AnalysisLog.w(TAG, "request failed: " + url + " " + e);
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * A synchronous POST of a JSON body: the response code, or -1 when no answer came.
	 */
	static int post(String url, String body) {
		HttpURLConnection connection = null;
		try {
			connection = open(url);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			return connection.getResponseCode();
		} catch (Throwable e) {
			AnalysisLog.w(TAG, "post failed: " + url + " " + e);
			return -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		return connection;
	}

	static String read(InputStream in) throws Exception {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = input.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		}
	}
}

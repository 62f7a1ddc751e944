/*
 * Sends HTTP requests to an API under a fixed base address and turns each JSON reply into a status
 * plus details map. A public call overload adds the defaults and honours the global disable
 * switch. The private call then makes one attempt, recursing with a higher attempt number after a
 * short sleep until the try limit is reached. One shared counter caps how many attempts run at
 * once across all threads. Shared running totals of connect and read times are logged as averages
 * every 10000 samples.
 */
package com.dorvolio.live.util.cometd;

import com.dorvolio.live.tools.Assert;
import com.dorvolio.live.tools.log.Log2;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.jetty.util.ajax.JSON;

public class ApiCaller {

	/**
	 * Incremented before each attempt and decremented in the finally block, so it counts attempts
	 * in flight on this instance.
	 */
	private final AtomicInteger concurrentCalls = new AtomicInteger(0);

	public static final int ESTIMATED_LOCAL_PROCESSING_TIME = 100;
	public static final int RETRY_SLEEP = 50;
	/**
	 * These four totals are reset after each logged average, so each average covers the latest
	 * 10000 samples.
	 */
	final AtomicLong totalConnectTime = new AtomicLong(0);
	final AtomicLong totalConnectCount = new AtomicLong(0);
	final AtomicLong totalReadTime = new AtomicLong(0);
	final AtomicLong totalReadCount = new AtomicLong(0);

	/**
	 * Boolean.getBoolean is true only when the system property is set to "true", ignoring case.
	 */
	public static final boolean DISABLED = Boolean.getBoolean("chess.api_caller_disabled");

	public enum ResultStatus {
		Undefined,
		Success,
		Error
	}

	/**
	 * Holds the parsed reply; details is null when the body was not a JSON object.
	 */
	public static class Result {
		private final ResultStatus resultStatus;
		private final Map<String,Object> details;

		public Result(ResultStatus resultStatus, Map<String, Object> details) {
			this.resultStatus = resultStatus;
			this.details = details;
		}

		public Map<String, Object> getDetails() {
			return details;
		}

		public ResultStatus getResultStatus() {
			return resultStatus;
		}

		@Override
		public String toString() {
			return "Result{" +
					"resultStatus=" + resultStatus +
					", details=" + details +
					'}';
		}
	}

	private int maxTryCount = 3;
	private int maxConcurrentCalls = 40;
	private final String mainDomain;
	private final String mainDomainAuthorization;

	public ApiCaller(String mainDomain, String mainDomainAuthorization) {
		this.mainDomain = mainDomain;
		this.mainDomainAuthorization = mainDomainAuthorization;
	}

	/**
	 * Manual test entry point. The optional arguments are method, URL and data. Because the base
	 * address is empty, the URL argument must be complete.
	 */
	public static void main(String[] args) {
		try {
			ApiCaller apiCaller = new ApiCaller(
					"",
					null
			);

			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");

			String method = "GET";
			if (args.length >= 1) {
				method = args[0];
			}
			String url = "https://www.sample-host.example/index_api_qa.php/v1/games/34700845/analysis";
			if (args.length >= 2) {
				url = args[1];
			}
			String data = "userId=6462";
			if (args.length >= 3) {
				data = args[2];
			}

			Log2.debug("ApiCaller: " + url);
			Result result = apiCaller.call(
					url,
					data,
					10000,
					method,
					headers);
			Log2.debug("ApiCaller result:\n" + result);
		}
		catch (Exception e) {
			Log2.errorWithCause("ApiCaller error: ", e);
		}
	}

	/**
	 * Any body that fails to parse, is not a JSON object, or has a "status" other than "success"
	 * or "error" gives Undefined. Parse errors are logged rather than thrown.
	 */
	private Result parseResponse(String response) {
		ResultStatus resultStatus = null;

		Map<String, Object> map = null;
		try {
			Object responseObj = JSON.parse(response);
			if (responseObj instanceof Map) {
				map = (Map<String, Object>) responseObj;

				Object status = map.get("status");
				if (status != null) {
					if ("success".equals(status))
						resultStatus = ResultStatus.Success;
					else if ("error".equals(status))
						resultStatus = ResultStatus.Error;
				}
			}
		}
		catch (Exception e) {
			Log2.error("ApiCaller: response parsing error: response=" + response);
		}
		if (resultStatus == null)
			resultStatus = ResultStatus.Undefined;
		return new Result(resultStatus, map);
	}

	public Result call(String requestPath, String postData, int maxRequestTime) {
		return call(requestPath, postData, maxRequestTime, null);
	}

	public int getMaxConcurrentCalls() {
		return maxConcurrentCalls;
	}

	public int getMaxTryCount() {
		return maxTryCount;
	}

	public void setMaxConcurrentCalls(int maxConcurrentCalls) {
		Assert.assertTrue(maxConcurrentCalls >= 1);
		this.maxConcurrentCalls = maxConcurrentCalls;
	}

	public void setMaxTryCount(int maxTryCount) {
		Assert.assertTrue(maxTryCount >= 1);
		this.maxTryCount = maxTryCount;
	}

	public Result call(String requestPath, String postData, int maxRequestTime, String method) {
		return call(requestPath, postData, maxRequestTime, method, null);
	}

	/**
	 * Returns null without any request when the disable switch is on. Otherwise this is attempt 1.
	 */
	public Result call(String requestPath, String postData, int maxRequestTime, String method, Map<String, String> headers) {
		if (DISABLED) {
			Log2.warnCore("ApiCaller is disabled");
			return null;
		}
		return call(requestPath, postData, maxRequestTime, method, headers, 1);
	}

	private Result call(String requestPath, String postData, int maxRequestTime, String method, Map<String, String> headers, int tryNo) {
		// Splits the time budget evenly across the tries after reserving the retry sleeps and
		// local processing time. For example, 10000 ms with 3 tries gives (10000 - 2*50 - 100) / 3
		// = 3266 ms per try. A budget too small for this makes the assertion fail.
		int singleTryTime = (maxRequestTime - ((maxTryCount - 1) * RETRY_SLEEP) - ESTIMATED_LOCAL_PROCESSING_TIME) / maxTryCount;
		Assert.assertTrue(singleTryTime > 0);

		StringBuilder stringBuilder = new StringBuilder();
		// Any method except "POST", including null, carries the data in the query string; POST
		// sends it as the body instead.
		String url = mainDomain + requestPath + ((postData == null || "POST".equals(method)) ? "" : ("?" + postData));

		// The counter is raised first and lowered again when over the cap, so the check and the
		// reservation happen as one atomic step. This throw sits outside the try block, so it is
		// not retried.
		if (concurrentCalls.incrementAndGet() > maxConcurrentCalls) {
			concurrentCalls.decrementAndGet();
			throw new RuntimeException("Failed to call API (too many concurrent calls): " + url);
		}
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		Exception ex = null;
		long start, end;
		try {
			URL gameAnalysisUrl = new URL(url);
			connection = (HttpURLConnection) gameAnalysisUrl.openConnection();
			if (method != null) {
				connection.setRequestMethod(method);
			}
			if ("POST".equals(method)) {
				// Post request settings
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setInstanceFollowRedirects(false);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setRequestProperty("Charset", "utf-8");
				if (postData != null) {
					// The length is counted in UTF-8 bytes, the same encoding used when writing
					// the body, not in characters.
					connection.setRequestProperty("Content-Length", "" + Integer.toString(postData.getBytes("UTF-8").length));
				}
				connection.setUseCaches(false);
			}
			if (headers != null) {
				for (Map.Entry<String, String> stringStringEntry : headers.entrySet()) {
					connection.setRequestProperty(
							stringStringEntry.getKey(),
							stringStringEntry.getValue()
					);
				}
			}
			// An Authorization header passed in by the caller takes precedence. The constructor's
			// value fills it only when that header is absent or empty.
			String authorizationHash = connection.getRequestProperty("Authorization");
			if (authorizationHash == null || authorizationHash.length() == 0) {
				if (mainDomainAuthorization != null && mainDomainAuthorization.length() > 0) {
					connection.setRequestProperty("Authorization", mainDomainAuthorization);
				}
			}

			// The same per-try limit applies to connecting, to each read and to the whole read
			// loop below.
			connection.setReadTimeout(singleTryTime);
			connection.setConnectTimeout(singleTryTime);

			// connecting
			start = System.currentTimeMillis();
			if ("POST".equals(method)) {
				// For POST, opening the output stream performs the connection, so the connect
				// timing covers writing the body.
				DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
				if (postData != null) {
					wr.write(postData.getBytes("UTF-8"));
				}
				wr.flush();
				wr.close();
			}
			else {
				connection.connect();
			}
			end = System.currentTimeMillis();
			long total = totalConnectTime.addAndGet(end - start);
			long count = totalConnectCount.incrementAndGet();
			if (count == 10000) {
				totalConnectTime.set(0);
				totalConnectCount.set(0);
				Log2.warnCore("ApiCaller: avgConnectTime=" + Math.round((total) / (double) count));
			}

			// reading
			long readStart = System.currentTimeMillis();
			InputStream inputStream;
			try {
				// If the normal stream cannot be opened, for example when the server returns an
				// error status, the error stream is read instead so its body can still be parsed.
				inputStream = connection.getInputStream();
			}
			catch (Exception e) {
				Log2.warnCore("ApiCaller: Cannot open InputStream, trying ErrorStream...");
				inputStream = connection.getErrorStream();
			}
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
				stringBuilder.append("\n");
				// the time limit counts from the start of connecting
				if (System.currentTimeMillis() - start > singleTryTime) {
					throw new RuntimeException("Failed to read response fully.");
				}
			}
			end = System.currentTimeMillis();
			total = totalReadTime.addAndGet(end - readStart);
			count = totalReadCount.incrementAndGet();
			if (count == 10000) {
				totalReadTime.set(0);
				totalReadCount.set(0);
				Log2.warnCore("ApiCaller: avgReadTime=" + Math.round((total) / (double) count));
			}

		}
		catch (Exception e) {
			// Any failure in this attempt is kept rather than thrown, so the finally block can
			// release resources before the retry decision.
			ex = e;
		}
		finally {
			try {
				if (reader != null)
					reader.close();
				if (connection != null)
					connection.disconnect();
			}
			catch (Exception e1) {
				// A failure while closing also marks the attempt as failed and leads to a retry.
				ex = e1;
			}
			// Runs on every path after the reservation, so each attempt releases its slot before
			// any retry takes a new one.
			concurrentCalls.decrementAndGet();
		}

		if (ex != null) {
			if (tryNo < maxTryCount) {
				try {
					Thread.sleep(RETRY_SLEEP);
				}
				catch (InterruptedException ie) {
					// Restores the interrupt flag and stops retrying, keeping the last failure as
					// the cause.
					Thread.currentThread().interrupt();
					throw new RuntimeException("Failed to call API: " + url + " (" + ex.getMessage() + ")", ex);
				}
				// Each retry recomputes the same per-try time from the original budget, so the
				// whole call stays within roughly maxRequestTime.
				return call(requestPath, postData, maxRequestTime, method, headers, tryNo + 1);
			}
			else {
				throw new RuntimeException("Failed to call API: " + url + " (" + ex.getMessage() + ")", ex);
			}
		}

		return parseResponse(stringBuilder.toString());
	}
}

/*
 * Wraps an OkHttpClient to make GET and POST calls, adding a bearer Authorization header when an
 * access token is given. The get methods return the whole body as a string. The post and stream
 * methods build a request with the private builders and pass it to stream(listener, request,
 * action), which reads the body line by line and forwards each non-empty line, with the action, to
 * an IStreamListener. Every call blocks until the body ends, and a non-success status becomes an
 * IOException.
 */
package com.selmetec.lichess.http;

import com.selmetec.lichess.LichessClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {
	private static final String HEADER_AUTH = "Authorization";
	private static final String BEARER_TOKEN = "Bearer %s";
	private static HttpClient sInstance;

	/**
	 * Creates a new HttpClient, and so a new OkHttpClient, on every call and overwrites the stored
	 * static instance, so callers never share one object through it.
	 */
	public static HttpClient getInstance() {
		sInstance = new HttpClient();
		return sInstance;
	}

	private OkHttpClient client = new OkHttpClient();

	/**
	 * Builds a form-encoded POST; a null map gives an empty form body.
	 */
	private Request getPostRequest(String pURL, String pAccessToken, HashMap<String, String> pArgs) {
		Request lRequest;
		FormBody.Builder builder = new FormBody.Builder();

		// only non-null values become form fields
		if (pArgs != null) {
			for (Map.Entry<String, String> lMap : pArgs.entrySet()) {
				if (lMap.getValue() != null) {
					builder = builder.add(lMap.getKey(), lMap.getValue());
				}
			}
		}
		RequestBody body = builder.build();

		lRequest = new Request.Builder().url(pURL).post(body)
				.header(HEADER_AUTH, String.format(BEARER_TOKEN, pAccessToken)).build();
		return lRequest;
	}

	private Request getPostRequest(String pURL, String pAccessToken) {
		Request lRequest;

		// An empty byte body is passed because OkHttp needs a non-null body for a POST.
		lRequest = new Request.Builder().url(pURL).post(RequestBody.create(null, new byte[0]))
				.header(HEADER_AUTH, String.format(BEARER_TOKEN, pAccessToken)).build();
		return lRequest;
	}

	private Request getRequest(String pURL, String pAccessToken) {
		Request lRequest;
		lRequest = new Request.Builder().url(pURL).header(HEADER_AUTH, String.format(BEARER_TOKEN, pAccessToken))
				.build();
		return lRequest;
	}

	public String get(String pUrl) throws IOException {
		Request lRequest = new Request.Builder().url(pUrl).build();
		System.out.println("new request: " + lRequest);
		try (Response lResponse = client.newCall(lRequest).execute()) {
			// Status codes outside 200-299 become an IOException, and try-with-resources closes
			// the response in either case.
			if (!lResponse.isSuccessful())
				throw new IOException("Unexpected code: " + lResponse);

			return lResponse.body().string();
		}
	}

	public String get(String pUrl, String pAccessToken) throws IOException {
		Request lRequest = getRequest(pUrl, pAccessToken);
		System.out.println("new request: " + lRequest);
		try (Response lResponse = client.newCall(lRequest).execute()) {
			if (!lResponse.isSuccessful())
				throw new IOException("Unexpected code: " + lResponse);

			return lResponse.body().string();
		}
	}

	public OkHttpClient getClient() {
		return client;
	}

	public void post(String pURL, String pAccessToken, IStreamListener pListener, LichessClient.ACTIONS pAction)
			throws IOException {
		Request lRequest = getPostRequest(pURL, pAccessToken);
		stream(pListener, lRequest, pAction);
	}

	public void stream(String pURL, String pAccessToken, IStreamListener pListener, LichessClient.ACTIONS pAction)
			throws IOException {
		System.out.println("stream url : " + pURL);
		Request lRequest = getRequest(pURL, pAccessToken);
		stream(pListener, lRequest, pAction);
	}

	public void post(String pURL, String pAccessToken, IStreamListener pListener, LichessClient.ACTIONS pAction,
			HashMap<String, String> pArgs) throws IOException {
		Request lRequest = getPostRequest(pURL, pAccessToken, pArgs);
		stream(pListener, lRequest, pAction);
	}

	/**
	 * Blocks the caller until the server ends the body or the thread is interrupted; failures
	 * surface as IOException, and onStreamError is not called here.
	 */
	public void stream(IStreamListener pListener, Request pRequest, LichessClient.ACTIONS pAction) throws IOException {
		try (Response lResponse = client.newCall(pRequest).execute()) {
			if (!lResponse.isSuccessful())
				throw new IOException("Unexpected code " + lResponse);
			System.out.println("Streaming " + pRequest.toString());
			String lInputLine;
			InputStream lInputStream = lResponse.body().byteStream();
			// InputStreamReader here decodes the stream as UTF-8, not with a charset taken from the
			// response.
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(lInputStream, StandardCharsets.UTF_8))) {
				while ((lInputLine = reader.readLine()) != null) {
					// Blank lines are not forwarded, but they still pass through the pause below.
					if (lInputLine.length() > 0) {

						System.out.println(new Date() + " : " + lInputLine);

						if (pListener != null) {
							pListener.onStreamResponse(lInputLine, pAction);
						}
					}
					// Pauses 10 ms after each line; an interrupt during the pause ends the loop,
					// and the method then returns normally instead of throwing.
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						break;
					}
				}
			}

		}

		System.out.println("Done with stream, exit");
	}
}

/*
 * Static helpers for HTTP and URL work: reading a stream or response into newline-joined text,
 * sending HEAD, GET and POST requests through java.net connections, and converting between a
 * parameter map and a form-encoded query string. Each call opens its own connection, and the only
 * shared state is the two Charset constants. The two text-fetching GET helpers turn spaces into
 * %20 before building the URL and trim every response line.
 */
package com.dorvinex.common;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpUtils {

    public static final Charset UTF8 = Charset.forName("utf-8");
    /**
     * Fallback charset that fetchText passes on for when the server names no encoding.
     */
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    /**
     * Decodes with the platform default charset and ends every line, the last included, with \n,
     * so "a\r\nb" becomes "a\nb\n". On an IOException the stack trace is printed and the text read
     * so far is returned. The reader, and the stream with it, is closed either way.
     */
    public static String readStream(InputStream in) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder contents = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                contents.append(line + "\n");
            }
            return contents.toString();
        } catch (IOException ignored) {
            ignored.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return contents.toString();
    }

    /**
     * getLastModified opens the connection and returns the Last-Modified header in milliseconds,
     * or 0 when the header is absent.
     */
    public static long fetchLastModified(String url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        urlConnection.setConnectTimeout(40000);
        urlConnection.setReadTimeout(40000);
        urlConnection.setRequestMethod("HEAD");
        return urlConnection.getLastModified();
    }

    /**
     * Joins URL-encoded key=value pairs with & in the map's iteration order, which HashMap leaves
     * unspecified. For example, {q="a b"} gives "q=a+b". An empty map gives an empty string, and a
     * null key or value throws NullPointerException.
     */
    public static String buildQuery(HashMap<String, String> params) {
        StringBuilder result = new StringBuilder();
        boolean stillFirst = true;

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (stillFirst) stillFirst = false;
            else result.append("&");

            result.append(String.format("%s=%s",
                    urlEncode(entry.getKey().toString()),
                    urlEncode(entry.getValue().toString()))
            );
        }
        return result.toString();
    }

    /**
     * Result of fetchWithCache. body is null unless statusCode is 200, and lastModified is 0 when
     * the server sent no Last-Modified header.
     */
    public static class FetchResult {
        public String body;
        public long lastModified;
        public int statusCode;

        public FetchResult(String body, long lastModified, int statusCode) {
            this.body = body;
            this.lastModified = lastModified;
            this.statusCode = statusCode;
        }
    }

    public static FetchResult fetchWithCache(String url, long lastFetched) throws IOException, MalformedURLException {
        // Only spaces are escaped; every other character must already be valid in a URL.
        url = url.replace(" ", "%20");

        StringBuilder buffer = new StringBuilder();
        BufferedReader input = null;
        HttpURLConnection urlConnection = (HttpURLConnection) (new URL(url)).openConnection();
        urlConnection.setConnectTimeout(40000);
        urlConnection.setReadTimeout(40000);
        urlConnection.addRequestProperty("Cache-Control", "no-cache,max-age=0");
        urlConnection.addRequestProperty("Pragma", "no-cache");
        // Passing the lastModified of an earlier FetchResult lets the server answer 304 with no
        // body.
        urlConnection.setIfModifiedSince(lastFetched);
        // This call opens the connection, so the timeouts and headers above have to be set before
        // it.
        long lastMod = urlConnection.getLastModified();
        int responseCode = urlConnection.getResponseCode();
        if (responseCode == 200) {
            Charset charSet = UTF8;
            // The Content-Encoding header value is tried as a charset name. If that name is
            // unsupported, UTF-8 stays in place.
            String charsetStr = urlConnection.getContentEncoding();
            if (charsetStr != null) {
                try {
                    charSet = Charset.forName(charsetStr);
                } catch (UnsupportedCharsetException ignored) {
                }
            }
            input = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), charSet));
            try {
                String line;
                while ((line = input.readLine()) != null) {
                    // Leading and trailing whitespace is trimmed from each line before \n is
                    // appended, so indentation is lost.
                    buffer.append(line.trim()).append('\n');
                }
            } finally {
                input.close();
            }
            return new FetchResult(buffer.toString(), lastMod, responseCode);
        }
        // Any status other than 200 (e.g. 304 Not Modified) carries no body
        return new FetchResult(null, lastMod, responseCode);
    }

    public static String fetchText(String url, String userAgent) throws IOException, MalformedURLException {
            return fetchTextWithCharset(url, LATIN1, userAgent);
    }

    /**
     * Accepts any URL scheme that URLConnection supports and sets no timeouts. It never checks a
     * status code, so for an HTTP error status getInputStream throws IOException. Unlike in
     * fetchWithCache, an unsupported Content-Encoding name here makes Charset.forName throw, and
     * that exception is not caught.
     */
    public static String fetchTextWithCharset(String url, Charset defaultCharset, String userAgent) throws IOException {
        url = url.replace(" ", "%20");

        StringBuilder buffer = new StringBuilder();
        BufferedReader input = null;
        URLConnection urlConnection = (new URL(url)).openConnection();
        urlConnection.addRequestProperty("Cache-Control", "no-cache,max-age=0");
        urlConnection.addRequestProperty("Pragma", "no-cache");
        if (userAgent != null) {
            urlConnection.addRequestProperty("User-Agent", userAgent);
        }

        Charset charSet = defaultCharset;
        String contentEncoding = urlConnection.getContentEncoding();
        if (contentEncoding != null) {
            charSet = Charset.forName(contentEncoding);
        }
        input = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), charSet));
        try {
            String line;
            while ((line = input.readLine()) != null) {
                buffer.append(line.trim()).append('\n');
            }
        } finally {
            input.close();
        }
        return buffer.toString();
    }

    /**
     * The caller owns the returned stream and has to close it.
     */
    public static InputStream openStream(String url) throws IOException {
        InputStream in = (new URL(url)).openConnection().getInputStream();
        return in;
    }

    /**
     * Sends data as UTF-8 text/plain and returns the response lines, untrimmed, each ended with
     * \n.
     */
    public static String postText(String url, String data) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty(
                "Content-Length", String.valueOf(data.getBytes().length));
        urlConnection.setRequestProperty("Content-Type", "text/plain");

        OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
        writer.write(data);
        writer.flush();
        writer.close();

        // Reading the status finishes sending the request before the body is read. The code itself
        // is not checked, so an error status surfaces as an IOException from getInputStream.
        urlConnection.getResponseCode();
        out.close();

        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        StringBuffer buffer = new StringBuffer();

        try {
            String inputLine = null;
            while ((inputLine = in.readLine()) != null) {
                buffer.append(inputLine).append('\n');
            }
        } finally {
            try {
                in.close();
            } finally {
                // disconnect runs even if closing the reader throws.
                urlConnection.disconnect();
            }
        }
        return buffer.toString();
    }

    /**
     * Splits the query on & and then splits each pair at its first =, so "k=a=b" maps k to "a=b".
     * Both parts are decoded as UTF-8, which turns + into a space. For example, "a=1&b=x%20y"
     * gives {a=1, b=x y} in that order. A later duplicate key replaces the earlier value. A pair
     * without =, including an empty query, throws StringIndexOutOfBoundsException.
     */
    public static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> result = new LinkedHashMap<String, String>();
        String[] keyValPairs = query.split("&");
        for (String keyValPair : keyValPairs) {
            int mid = keyValPair.indexOf("=");
            String key = keyValPair.substring(0, mid);
            String val = keyValPair.substring(mid + 1);
            key = URLDecoder.decode(key, "UTF-8");
            val = URLDecoder.decode(val, "UTF-8");
            result.put(key, val);
        }
        return result;
    }

    /**
     * UTF-8 is always supported, so the checked exception is rethrown unchecked instead of being
     * declared.
     */
    private static String urlEncode(String toEncode) {
        try {
            return URLEncoder.encode(toEncode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException(e);
        }
    }

}

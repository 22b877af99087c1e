/*
 * Runs HTTP requests on a cached thread pool and reports each outcome through
 * HttpCallback.handleNativeHttpResponseData under the caller's task id. Connection-type failures
 * are retried with a delay taken from the caller's array, and other failures are reported once.
 * Each request's Future is kept in a concurrent map keyed by task id. Log output appears only when
 * verbose logging was enabled at construction.
 */
package com.vallafen.service.httplibrary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

public class HttpSender {

    private ExecutorService _executorService;
    /**
     * Filled after each submit; reusing a task id replaces the earlier Future in the map.
     */
    private ConcurrentHashMap<Integer, Future<?>> _ongoingRequests;
    private boolean _isVerboseLogging;

    public HttpSender(boolean isVerboseLogging) {
        this._isVerboseLogging = isVerboseLogging;
        _executorService = Executors.newCachedThreadPool();
        _ongoingRequests = new ConcurrentHashMap<>();
    }

    private void Log(String message){
        if (_isVerboseLogging) {
            android.util.Log.d("Unity", message);
        }
    }

    /**
     * Makes up to amountOfDelays + 1 attempts, reading delayBetweenRetriesArray[i] before attempt
     * i + 1, so the array needs at least amountOfDelays entries. For example, 2 with {500, 1000}
     * means three attempts, sleeping 500 ms and then 1000 ms.
     */
    public void sendHttpRequest(final int taskId,
                                final String url,
                                final String method,
                                final String content,
                                final int timeoutInSeconds,
                                final int[] delayBetweenRetriesArray,
                                final int amountOfDelays,
                                final String customHeaders,
                                HttpCallback callback) {

    Log("Start sendHttpRequest for taskId : " + taskId);
    Log("Amount of retry delays :" + amountOfDelays);

    // The callback runs on a pool thread, not on the caller's thread.
    Future<?> future = _executorService.submit(() -> {
        for (int i = 0; i <= amountOfDelays; i++) {
            Log("Sending request, attempt number :" + i);
            try {
                HttpURLConnection conn = createConnection(url, method, timeoutInSeconds, customHeaders, content);

                int responseCode = conn.getResponseCode();

                // The body is read only for status codes below 400. For 400 and above, the result
                // is "" and the error stream is read instead; on success getErrorStream gives
                // null, which readStream turns into "".
                String responseResult = responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? getResponseResult(conn) : "";
                Log("Native Response Result " +responseResult);

                String errorDataString = readStream(conn.getErrorStream());
                // Any received HTTP status, including 4xx and 5xx, is reported with
                // ErrorType.None; the status travels in responseCode.
                callback.handleNativeHttpResponseData(taskId, responseResult, ErrorType.None.getCode(), errorDataString, responseCode);
                break;

            } catch (Exception exception) {
                if (isConnectionError(exception)) {
                    Log("Connection error for taskId : " + taskId);
                    if (i < amountOfDelays) {
                        Log("Attempt " + i + " failed with exception: " + exception.getMessage());
                        delayBeforeNextAttempt(delayBetweenRetriesArray[i]);
                    } else {
                        Log("Max retries limit reached due to connection errors for taskId : " + taskId);
                        // The attempt count is i + 1, so with amountOfDelays 2 the message reads
                        // "Failed after 3 attempts".
                        callback.handleNativeHttpResponseData(taskId, "Failed after " + (i + 1) + " attempts. Error: " + exception.getMessage(), ErrorType.WebRequestError.getCode(),
                                "Max retries limit reached due to connection errors. Returning error " + exception.getMessage(), -1);
                        break;
                    }
                } else {
                    Log("Non-Error occurred for taskId : " + taskId + ". Error message : "  + exception.getMessage());
                    // A failure that is not connection-type is reported immediately with a null
                    // result and code -1, and is not retried.
                    callback.handleNativeHttpResponseData(taskId, null, ErrorType.Unknown.getCode(), exception.getMessage(), -1);
                    break;
                }
            }
        }
    });

    _ongoingRequests.put(taskId, future);
}

    private boolean isConnectionError(Exception exception) {
        // UnknownHostException, SocketTimeoutException and ConnectException all extend
        // IOException, so any IOException counts as retryable. That includes
        // MalformedURLException, gzip failures and the wrapped errors thrown by readStream.
        return exception instanceof UnknownHostException
                || exception instanceof SocketTimeoutException
                || exception instanceof ConnectException
                || exception instanceof IOException
                || exception.getCause() instanceof UnknownHostException
                || exception.getCause() instanceof SocketTimeoutException
                || exception.getCause() instanceof ConnectException
                || exception.getCause() instanceof IOException;
    }

    private static void delayBeforeNextAttempt(final int delayInMilliSec) {
        try {
            // An interrupt only cuts the sleep short and is printed; the retry loop goes on to the
            // next attempt.
            Thread.sleep(delayInMilliSec);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private HttpURLConnection createConnection(final String url, final String method, final int timeoutInSeconds, final String customHeaders, final String content) throws IOException {
        URL urlObj = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
        conn.setRequestMethod(method.toUpperCase());
        // Seconds become milliseconds; for example, 30 becomes 30000, used for both the connect
        // and read timeouts.
        final int timeoutMillis = timeoutInSeconds * 1000;
        conn.setConnectTimeout(timeoutMillis);
        conn.setReadTimeout(timeoutMillis);
        // Headers must be set before setContent, because opening the output stream connects and
        // HttpURLConnection rejects request properties once connected.
        setCustomHeaders(customHeaders, conn);
        setContent(method, content, conn);
        return conn;
    }

    private String getResponseResult(HttpURLConnection conn) throws IOException {
        String contentEncoding = conn.getHeaderField("Content-Encoding");
        InputStream inputStream = conn.getInputStream();
        // Gzip bodies are unwrapped only when the Content-Encoding header says gzip, compared
        // without regard to case.
        boolean gzipEncoded = "gzip".equalsIgnoreCase(contentEncoding);
        if (gzipEncoded) {
            inputStream = new GZIPInputStream(inputStream);
        }
        return readStream(inputStream);
    }

    // Headers come as a flat comma-separated list of name,value pairs
    private void setCustomHeaders(String customHeaders, HttpURLConnection conn) {
        // Values cannot contain commas, and an unpaired trailing name is ignored; for example, "A,
        // 1, B" sets only A to 1.
        if (customHeaders != null && !customHeaders.isEmpty()) {
            String[] headersArray = customHeaders.split(",");
            for (int i = 0; i < headersArray.length; i += 2) {
                if ((i + 1) < headersArray.length) {
                    conn.setRequestProperty(headersArray[i].trim(), headersArray[i + 1].trim());
                }
            }
        }
    }

    private void setContent(String method, String content, HttpURLConnection conn) throws IOException {
        // A body is written only for POST and PUT, so content sent with other methods is dropped.
        // Null content still enables output but writes nothing.
        if ("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method)) {
            conn.setDoOutput(true);
            if (content != null) {
                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8);
                writer.write(content);
                writer.flush();
                writer.close();
            }
        }
        Log("Content : " + content);
    }

    private String readStream(InputStream inputStream) throws IOException {
        // Returning "" for a null stream covers getErrorStream() on responses that have no error
        // body.
        if (inputStream == null) {
            return "";
        }
        BufferedReader reader = null;
        try {
            // The text is always decoded as UTF-8, whatever charset the response declares.
            reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[8192];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, count);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping every read failure as IOException makes isConnectionError treat it as
            // retryable.
            throw new IOException("Exception occurred while stream reading. Error message is " + e, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

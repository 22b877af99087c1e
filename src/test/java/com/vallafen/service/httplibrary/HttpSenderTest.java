/*
 * Runs HttpSender against a local JDK HttpServer under Robolectric and checks what reaches the
 * HttpCallback. Each test goes through send, which blocks on a latch until the callback fires and
 * returns its five arguments. The /echo handler records requests into seen, /gzip serves a gzip
 * body (cut short under /gzip/cut), and /missing answers 404. logLines counts Unity-tagged log
 * messages to count attempts.
 */
package com.vallafen.service.httplibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HttpSenderTest {

    private HttpServer server;
    /**
     * Written on the server's thread and read on the test thread; keys are "method", "body" and
     * lower-cased header names with their first value.
     */
    private final Map<String, String> seen = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; url reads the bound port back, so tests never
        // collide on a fixed one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            seen.put("method", exchange.getRequestMethod());
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Lower-casing the names lets tests look up "x-one" whatever capitalization the server
            // reports.
            exchange.getRequestHeaders().forEach((name, values) -> seen.put(name.toLowerCase(), values.get(0)));
            byte[] answer = "pong".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.createContext("/gzip", exchange -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The try block closes the gzip stream before bytes is read, which writes the gzip
            // trailer; reading inside it would give an incomplete stream.
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write("packed answer".getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            // /gzip/cut reaches this handler by path prefix; sending only 15 compressed bytes with
            // a matching length completes the HTTP exchange but truncates the gzip data.
            int length = exchange.getRequestURI().getPath().endsWith("/cut") ? 15 : bytes.size();
            exchange.sendResponseHeaders(200, length);
            exchange.getResponseBody().write(bytes.toByteArray(), 0, length);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            byte[] answer = "no such page".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Index 0 to 4 hold taskId, response, errorType, errorData and responseCode; the latch's
     * countDown and await make the callback thread's writes visible here.
     */
    private Object[] send(HttpSender sender, int taskId, String url, String method, String content,
                          int[] delays, int amountOfDelays, String headers) throws Exception {
        Object[] result = new Object[5];
        CountDownLatch done = new CountDownLatch(1);
        sender.sendHttpRequest(taskId, url, method, content, 5, delays, amountOfDelays, headers,
                (id, response, errorType, errorData, responseCode) -> {
                    result[0] = id;
                    result[1] = response;
                    result[2] = errorType;
                    result[3] = errorData;
                    result[4] = responseCode;
                    done.countDown();
                });
        assertTrue("callback not called", done.await(20, TimeUnit.SECONDS));
        return result;
    }

    private static long logLines(String text) {
        return ShadowLog.getLogsForTag("Unity").stream().filter(item -> item.msg.contains(text)).count();
    }

    @Test
    public void postsContentAndHeadersAndHandsBackTheAnswer() throws Exception {
        // Lower-case "post" is expected to arrive as POST; headers are flat name, value pairs, so
        // the valueless trailing X-Odd must not be sent.
        Object[] result = send(new HttpSender(true), 7, url("/echo"), "post", "hello",
                new int[] {10}, 1, "X-One, 1, X-Two, 2, X-Odd");

        assertEquals("POST", seen.get("method"));
        assertEquals("hello", seen.get("body"));
        assertEquals("1", seen.get("x-one"));
        assertEquals("2", seen.get("x-two"));
        assertNull(seen.get("x-odd"));
        assertEquals(7, result[0]);
        assertEquals("pong", result[1]);
        assertEquals(ErrorType.None.getCode(), result[2]);
        assertEquals("", result[3]);
        assertEquals(200, result[4]);
        assertEquals(1, logLines("Start sendHttpRequest for taskId : 7"));
    }

    @Test
    public void decodesGzipAnswer() throws Exception {
        Object[] result = send(new HttpSender(false), 8, url("/gzip"), "GET", null, new int[] {10}, 1, null);

        assertEquals(8, result[0]);
        assertEquals("packed answer", result[1]);
        assertEquals(ErrorType.None.getCode(), result[2]);
        assertEquals("", result[3]);
        assertEquals(200, result[4]);

        // The server answers 200 here, yet the truncated gzip is expected to surface as
        // WebRequestError with responseCode -1.
        Object[] cut = send(new HttpSender(false), 11, url("/gzip/cut"), "GET", null, new int[] {10}, 1, null);
        assertEquals(ErrorType.WebRequestError.getCode(), cut[2]);
        assertEquals(-1, cut[4]);
    }

    @Test
    public void errorStatusHandsBackStatusAndErrorBody() throws Exception {
        Object[] result = send(new HttpSender(false), 12, url("/missing"), "GET", null, new int[] {10}, 1, null);

        // A 404 is not an error type: the body moves to errorData and response is empty.
        assertEquals("", result[1]);
        assertEquals(ErrorType.None.getCode(), result[2]);
        assertEquals("no such page", result[3]);
        assertEquals(404, result[4]);
    }

    @Test
    public void retriesConnectionErrorsThenReportsWebRequestError() throws Exception {
        int port;
        // Binding port 0 and closing at once yields a port that was just free, so connecting to it
        // is expected to be refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Three delays with amountOfDelays 3 give four attempts, the first plus one per delay, as
        // the log count and "Failed after 4 attempts" check.
        Object[] result = send(new HttpSender(true), 9, "http://127.0.0.1:" + port + "/", "GET", null,
                new int[] {10, 10, 10}, 3, null);

        assertEquals(4, logLines("Sending request, attempt number"));
        assertEquals(9, result[0]);
        assertTrue((String) result[1], ((String) result[1]).startsWith("Failed after 4 attempts. Error: "));
        assertEquals(ErrorType.WebRequestError.getCode(), result[2]);
        assertTrue(((String) result[3]).startsWith("Max retries limit reached due to connection errors."));
        assertEquals(-1, result[4]);
    }

    @Test
    public void otherErrorsAreNotRetried() throws Exception {
        // An ftp URL is expected to fail on the first attempt without retries despite two delays,
        // reporting Unknown and a null response.
        Object[] result = send(new HttpSender(true), 10, "ftp://127.0.0.1/x", "GET", null, new int[] {10, 10}, 2, null);

        assertEquals(1, logLines("Sending request, attempt number"));
        assertEquals(10, result[0]);
        assertNull(result[1]);
        assertEquals(ErrorType.Unknown.getCode(), result[2]);
        assertNotNull(result[3]);
        assertEquals(-1, result[4]);
    }
}

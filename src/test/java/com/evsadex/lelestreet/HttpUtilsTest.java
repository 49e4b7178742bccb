/*
 * Drives HttpUtils against a JDK HttpServer on a free loopback port, which the tests point
 * HttpUtils at through the lelestreet.server system property. Each test posts through the post
 * helper, which turns the asynchronous HttpCallback into a blocking string, so assertions compare
 * either the code and body given to onResponse or the word failure. The server is built and
 * started before every test and stopped after it, so each test gets a fresh server and port.
 */
package com.evsadex.lelestreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

/**
 * HttpUtils against a loopback server that answers each path with a fixed status and body.
 */
public class HttpUtilsTest {

    /**
     * Recreated for each test by start; a test may stop it early, as the failure test does, and
     * stop then stops it a second time.
     */
    private HttpServer server;

    @Before
    public void start() throws IOException {
        // Port 0 lets the system choose a free port, which is read back after start through
        // getAddress; a backlog of 0 keeps the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("/Rebate/Servers!ok.action", 200, "{\"code\":0,\"obj\":{\"list\":[1,2]}}");
        answer("/Rebate/Servers!refused.action", 200, "{\"code\":-1,\"obj\":\"登录已过期\"}");
        answer("/Rebate/Servers!broken.action", 500, "oops");
        server.start();
        // Set only after the server has started, so the chosen port is known; both tests reach
        // this run's server through this property.
        System.setProperty("lelestreet.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stop() {
        server.stop(0);
        // Cleared so the property does not outlive this test's server.
        System.clearProperty("lelestreet.server");
    }

    private void answer(String path, int status, String body) {
        // Every request to the path gets the same status and body, whatever its method or request
        // body; the declared length is the byte count of the UTF-8 encoding, not the character
        // count, which differs for the Chinese body.
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            // Closing the response body completes the exchange once the declared bytes are
            // written.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** "code res" on a reply, "failure" on onFailure. */
    private String post(String url) throws Exception {
        // Completed from whichever callback fires, possibly on another thread; only the first
        // completion counts.
        CompletableFuture<String> result = new CompletableFuture<>();
        HttpUtils.inithttp_data(url, "{\"token\":\"t\"}", new HttpCallback() {
            @Override
            public void onResponse(int code, String res) {
                result.complete(code + " " + res);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                result.complete("failure");
            }
        });
        // The ten-second bound fails the test with a TimeoutException if no callback ever fires,
        // instead of hanging.
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void envelopeGivesTheCodeAndTheJsonOfObj() throws Exception {
        // the backend's own host is replaced by the lelestreet.server setting
        assertEquals("0 {\"list\":[1,2]}", post("https://m.shop.example/Rebate/Servers!ok.action"));
        // The obj value comes back as JSON text, so a string obj keeps its quotes: code -1 and obj
        // "登录已过期" give -1 "登录已过期".
        assertEquals("-1 \"登录已过期\"", post("https://api.shop.example/Rebate/Servers!refused.action"));
    }

    @Test
    public void transportAndHttpErrorsGoToOnFailure() throws Exception {
        // A 500 reply goes to onFailure, not to onResponse with a code.
        assertEquals("failure", post("https://m.shop.example/Rebate/Servers!broken.action"));
        // With the server stopped, the connection is refused, which is a transport error.
        server.stop(0);
        assertEquals("failure", post("https://m.shop.example/Rebate/Servers!ok.action"));
        // sendGet2 reports the same unreachable server by returning an empty string, not by
        // throwing.
        assertTrue(HttpUtils.sendGet2("https://m.shop.example/Rebate/Servers!ok.action").isEmpty());
    }
}

/*
 * Starts one local HTTP server for the whole class and a fresh RequestQueue for each test. fetch
 * enqueues a NetRequest and blocks until its success or failure callback puts a single string into
 * a one-slot blocking queue. The server's handler records each request's headers in lastHeaders.
 * It answers /echo with the method and body, /missing with 404, /moved with a 302 to /hello, and
 * any other path with "hello".
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.j2se.J2SEFontManager;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs RequestQueue against an HTTP server on this machine. Connector works on the plain JVM with
 * the MicroEmulator jar; Font only needs a device that hands out a font manager.
 */
public class RequestQueueTest {
    /** The text RequestQueue reports for a non-200 answer. */
    private static final String UNKNOWN_ERROR = "\u7f51\u7edc\u8fde\u63a5\u9047\u5230\u672a\u77e5\u9519\u8bef, \u8bf7\u7a0d\u540e\u518d\u8bd5!";
    private static HttpServer server;
    /**
     * Filled once the server has started; the /moved answer builds its Location from it.
     */
    private static String base;
    /** A local port nothing listens on. */
    private static int deadPort;
    /**
     * Written on the server's thread and read on the test thread, hence volatile.
     */
    private static volatile Headers lastHeaders;
    private RequestQueue queue;

    @BeforeClass
    public static void startServer() throws Exception {
        final FontManager fonts = new J2SEFontManager();
        // The device proxy answers getFontManager with a J2SE font manager and returns null for
        // every other method.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
                (proxy, method, args) -> method.getName().equals("getFontManager") ? fonts : null));
        // Port 0 lets the system pick a free port; closing the socket at once leaves a port with
        // no listener for the failure and gateway tests.
        ServerSocket socket = new ServerSocket(0);
        deadPort = socket.getLocalPort();
        socket.close();
        // Port 0 picks a free port again, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            lastHeaders = exchange.getRequestHeaders();
            int code = 200;
            String out = "hello";
            if (path.equals("/echo")) {
                // The reply is the method, a space and the body, so a POST of "a=1&b=2" comes back
                // as "POST a=1&b=2".
                out = exchange.getRequestMethod() + " " + new String(readAll(exchange.getRequestBody()), "UTF-8");
            } else if (path.equals("/missing")) {
                code = 404;
            } else if (path.equals("/moved")) {
                code = 302;
                exchange.getResponseHeaders().add("Location", base + "/hello");
            }
            byte[] bytes = out.getBytes("UTF-8");
            // The body "hello" is still sent with the 404; the test expects the queue to report a
            // failure anyway.
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Taken from the bound address, because the port is only known after create.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * The gateway points at a dead port, so a test that starts in gateway mode (remembered from
     * the gateway test) falls back to the direct route.
     */
    @Before
    public void startQueue() {
        System.setProperty("gateway.host", "127.0.0.1:" + deadPort);
        queue = new RequestQueue(new DeviceInfo(240, 320));
        queue.start();
    }

    @After
    public void stopQueue() {
        queue.stop();
        // Removes the gateway setting so it does not carry over once the tests are done.
        System.clearProperty("gateway.host");
    }

    @Test
    public void getReturnsBodyAndDeviceHeaders() throws Exception {
        assertEquals("hello", fetch(base + "/hello", null));
        // The 240 by 320 DeviceInfo given to the queue reaches the server as the screen header
        // "240x320".
        assertEquals("240x320", lastHeaders.getFirst("screen"));
    }

    @Test
    public void postSendsBody() throws Exception {
        assertEquals("POST a=1&b=2", fetch(base + "/echo", "a=1&b=2"));
    }

    @Test
    public void notFoundGoesToOnFailure() throws Exception {
        assertEquals("failure: " + UNKNOWN_ERROR, fetch(base + "/missing", null));
    }

    @Test
    public void failedDirectRouteRetriesThroughGateway() throws Exception {
        // The gateway becomes the live server's host and port without the scheme; the direct
        // request to the dead port fails, is retried through it, and X-Online-Host names the
        // original host.
        System.setProperty("gateway.host", base.substring("http://".length()));
        assertEquals("hello", fetch("http://127.0.0.1:" + deadPort + "/hello", null));
        assertEquals("127.0.0.1:" + deadPort, lastHeaders.getFirst("X-Online-Host"));
    }

    @Test
    public void redirectIsFollowed() throws Exception {
        assertEquals("hello", fetch(base + "/moved", null));
    }

    @Test
    public void cancelDoesNotSilenceLaterRequests() throws Exception {
        // Cancelling with nothing queued must not stop the request enqueued after it.
        queue.cancel();
        assertEquals("hello", fetch(base + "/hello", null));
    }

    /** Queues one request and returns its body, or "failure: " and the error text. */
    private String fetch(String url, String body) throws Exception {
        // One slot is enough, because each request ends in exactly one of the two callbacks.
        final ArrayBlockingQueue<String> answer = new ArrayBlockingQueue<String>(1);
        queue.enqueue(new NetRequest(url, body == null ? null : body.getBytes("UTF-8"), new ResponseHandler() {
            public void onSuccess(NetRequest result) {
                // The body is decoded with the platform charset, which is enough for the ASCII
                // answers here.
                answer.add(new String(result.getData()));
            }

            public void onFailure(NetRequest result) {
                answer.add("failure: " + result.getError());
            }
        }));
        // poll gives null if no callback comes within 10 seconds, which assertNotNull turns into a
        // "no callback" failure.
        String text = answer.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback", text);
        return text;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

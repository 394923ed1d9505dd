/*
 * Runs network requests on a background FetchWorker thread, fed from a bounded Vector of pending
 * NetRequests that uses the lock array as its monitor. enqueue, stop and cancel change that Vector
 * under the lock and notify waiters; cancel also flags the worker so a request already in flight
 * stops reporting. performRequest carries out one HTTP exchange: it may route through a gateway,
 * retry once on the other route, follow redirects and cap the body size. It then hands a fresh
 * NetRequest holding either data or an error message to the request's handler. The route that last
 * succeeded is kept in a static flag shared by every queue.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class RequestQueue {
    private FetchWorker worker;
    /**
     * Volatile, so a stop from another thread is seen by the read loop in performRequest without
     * locking.
     */
    private volatile boolean running = false;
    /**
     * Static, so the route kept after a success applies to later requests on every queue, not only
     * this one.
     */
    private static boolean useGateway;
    private Vector pending;
    private final int maxPending;
    private DeviceInfo deviceInfo;
    /**
     * Zero-length array used only as a monitor for pending and for wait/notify.
     */
    private int[] lock = new int[0];

    public RequestQueue(DeviceInfo deviceInfo) {
        this.maxPending = 20;
        this.pending = new Vector(20);
        this.deviceInfo = deviceInfo;
    }

    /**
     * When 20 requests are already pending, the new one is dropped without notice; otherwise any
     * waiters on lock are woken.
     */
    public final void enqueue(NetRequest request) {
        synchronized(this.lock) {
            if (this.pending.size() < this.maxPending) {
                this.pending.addElement(request);
                this.lock.notifyAll();
            }
        }
    }

    /**
     * The running flag stops a second call from starting another worker; after stop, a new call
     * creates a fresh FetchWorker.
     */
    public final void start() {
        if (!this.running) {
            this.running = true;
            worker = new FetchWorker(this);
            this.worker.setPriority(Thread.NORM_PRIORITY);
            this.worker.start();
        }
    }

    /**
     * Clears running before emptying the queue, then notifies so any thread waiting on lock wakes.
     */
    public final void stop() {
        this.running = false;
        synchronized(this.lock) {
            this.pending.removeAllElements();
            this.lock.notifyAll();
        }
    }

    /**
     * Unlike stop, this leaves running true but sets the current worker's cancelled flag.
     * performRequest checks that flag after the response code, during reading and before
     * onSuccess, so a request in flight at those points ends without calling its handler.
     */
    public final void cancel() {
        synchronized(this.lock) {
            this.pending.removeAllElements();
            this.lock.notifyAll();
        }
        this.worker.cancelled = true;
    }

    /**
     * These static accessors give other classes in the package the running flag, lock and pending
     * Vector of a given queue.
     */
    static boolean isRunning(RequestQueue queue) {
        return queue.running;
    }

    static int[] getLock(RequestQueue queue) {
        return queue.lock;
    }

    static Vector getPending(RequestQueue queue) {
        return queue.pending;
    }

    /**
     * The request itself is changed on redirects (URL and method) and its byteCount grows while
     * reading; results go to a separate NetRequest passed to the handler.
     */
    static void performRequest(RequestQueue queue, NetRequest request, FetchWorker worker, boolean isRetry) {
        NetRequest req = request;
        RequestQueue queueRef = queue;
        NetRequest result = new NetRequest(null, null, null);
        ResponseHandler handler = req.getHandler();
        HttpConnection connection = null;
        DataInputStream input = null;
        OutputStream output = null;
        ByteArrayOutputStream buffer = null;
        int redirectCount = 0;
        boolean requestFailed = false;
        boolean viaGateway = useGateway;
        // Set once a route switch or a redirect has happened; after that, a failure to get a
        // response code is rethrown instead of retried.
        boolean routeSwitched = false;

        try {
            while (true) {
                String url = req.getUrl();
                HttpConnection conn;
                if (viaGateway) {
                    // route through the WAP gateway, passing the real host in X-Online-Host
                    String prefix = "http://";
                    int idx = url.indexOf('/', prefix.length());
                    String host;
                    String path;
                    if (idx < 0) {
                        host = url.substring(prefix.length());
                        path = "";
                    } else {
                        host = url.substring(prefix.length(), idx);
                        path = url.substring(idx);
                    }
                    // gateway host:port from the gateway.host system property, else 10.0.0.172:80
                    String gateway = System.getProperty("gateway.host");
                    String newUrl = "http://" + (gateway != null ? gateway : "10.0.0.172:80") + path;
                    XConnection smsConnection = new XConnection();
                    conn = (HttpConnection) (newUrl.startsWith("sms") ? smsConnection : Connector.open(newUrl));
                    conn.setRequestProperty("X-Online-Host", host);
                } else {
                    XConnection smsConnection = new XConnection();
                    conn = (HttpConnection) (url.startsWith("sms") ? smsConnection : Connector.open(url));
                }
                // Headers are set afresh on every attempt because each pass through the loop opens
                // a new connection.
                conn.setRequestMethod(req.getMethod());
                conn.setRequestProperty("Q-UA", queueRef.deviceInfo.getUserAgent());
                conn.setRequestProperty("screen", queueRef.deviceInfo.getScreen());
                conn.setRequestProperty("bigchar", queueRef.deviceInfo.getBigChar());
                conn.setRequestProperty("midchar", queueRef.deviceInfo.getMidChar());
                conn.setRequestProperty("smlchar", queueRef.deviceInfo.getSmallChar());
                connection = conn;
                // After a redirect the method is forced to GET, so the body is only written on
                // the first attempt.
                if (req.getMethod().equals("POST")) {
                    byte[] body = req.getBody();
                    connection.setRequestProperty("Content-Length", String.valueOf(body.length));
                    // A retry after a route switch keeps the method, so a POST body is written
                    // again on the new connection.
                    output = connection.openOutputStream();
                    output.write(body);
                }

                int responseCode;
                try {
                    if (queueRef.deviceInfo.getUserAgent().indexOf("wtk") >= 0) {
                        // extra delay when running in the WTK emulator
                        Thread.sleep(3000L);
                    }

                    responseCode = connection.getResponseCode();
                    if (worker.cancelled) {
                        return;
                    }
                } catch (Throwable e) {
                    // first failure: retry once with the other connection mode
                    if (!routeSwitched) {
                        viaGateway = !viaGateway;
                        routeSwitched = true;

                        // Close errors are swallowed so they cannot stop the switch to the other
                        // route.
                        try {
                            if (output != null) {
                                output.close();
                            }

                            if (connection != null) {
                                connection.close();
                            }

                            Thread.sleep(80L);
                        } catch (Throwable e1) {
                        }
                        continue;
                    }

                    // A second failure is rethrown and mapped to an error message by the catches
                    // below.
                    throw e;
                }

                // Only 301 and 302 are followed; once 16 redirects have been taken, a further one
                // falls to the failure branch below.
                if ((responseCode == HttpConnection.HTTP_MOVED_TEMP || responseCode == HttpConnection.HTTP_MOVED_PERM) && redirectCount < 16) {
                    String location = connection.getHeaderField("Location");
                    if (location == null) {
                        // Caught by the IOException handler below, which sets an error unless the
                        // worker was cancelled.
                        throw new IOException("Redirect failed!");
                    }

                    try {
                        if (output != null) {
                            output.close();
                        }

                        if (connection != null) {
                            connection.close();
                        }

                        Thread.sleep(80L);
                    } catch (Throwable e) {
                    }

                    req.setUrl(location);
                    req.setMethod("GET");
                    // Marks the switch as used, so a later response-code failure is not retried on
                    // the other route.
                    routeSwitched = true;
                    ++redirectCount;
                    continue;
                }

                if (responseCode == HttpConnection.HTTP_OK || responseCode == HttpConnection.HTTP_PARTIAL) {
                    input = connection.openDataInputStream();
                    boolean aborted = false;
                    buffer = new ByteArrayOutputStream();
                    byte[] readBuf = new byte[1024];
                    int read;

                    while((read = input.read(readBuf)) > 0) {
                        req.byteCount += read;
                        // 409600 is 400 × 1024. The chunk that crosses it is not buffered, and the
                        // request fails with no error message set on the result.
                        if (req.byteCount >= 409600L) {
                            aborted = true;
                            break;
                        }

                        // This IOException is caught below; when the worker is cancelled no
                        // failure is recorded and the handler is skipped later.
                        if (!queueRef.running || worker.cancelled) {
                            throw new IOException("HttpCommunicator closed or msg caceled!");
                        }

                        buffer.write(readBuf, 0, read);
                    }

                    buffer.flush();
                    byte[] data = buffer.toByteArray();
                    if (aborted) {
                        requestFailed = true;
                    } else {
                        result.setData(data);
                    }
                } else {
                    // Any other status, including a 301 or 302 after the redirect cap, becomes a
                    // failure.
                    requestFailed = true;
                    String detail = responseCode + " " + connection.getResponseMessage();
                    result.setError("\u7f51\u7edc\u8fde\u63a5\u9047\u5230\u672a\u77e5\u9519\u8bef, \u8bf7\u7a0d\u540e\u518d\u8bd5!");
                }
                break;
            }
        } catch (IllegalArgumentException e) {
            requestFailed = true;
            String detail = "IllegalArgumentException: " + e.getMessage();
            result.setError("\u7f51\u7edc\u8fde\u63a5\u9047\u5230\u975e\u6cd5\u9519\u8bef, \u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e\u518d\u8bd5!");
        } catch (ConnectionNotFoundException e) {
            requestFailed = true;
            String detail = "ConnectionNotFoundException: " + e.getMessage();
            result.setError("\u65e0\u6cd5\u627e\u5230\u6307\u5b9a\u7f51\u7edc\u8fde\u63a5, \u8bf7\u7a0d\u540e\u518d\u8bd5!");
        } catch (IOException e) {
            // A cancelled worker leaves requestFailed false, so control reaches the success
            // branch, whose cancel check returns before onSuccess.
            if (!worker.cancelled) {
                requestFailed = true;
                String detail = "IOException: " + e.getMessage();
                result.setError("\u8fde\u63a5\u8d85\u65f6,\u8bf7\u91cd\u8bd5.");
            }
        } catch (SecurityException e) {
            requestFailed = true;
            String detail = "SecurityException: " + e.getMessage();
            result.setError("\u8fde\u63a5\u9519\u8bef,\u8bf7\u91cd\u8bd5.");
        } catch (Throwable e) {
            requestFailed = true;
            String detail = "Throwable: " + e.getMessage();
            result.setError("\u7f51\u5173\u8fde\u63a5\u9047\u5230\u672a\u77e5\u9519\u8bef, \u8bf7\u786e\u8ba4\u540e\u518d\u8bd5!");
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }

            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }

            if (connection != null) {
                try {
                    if (connection != null) {
                        connection.close();
                    }
                } catch (IOException e) {
                }
            }

        }

        // Handler exceptions are printed and swallowed so they don't propagate out of
        // performRequest.
        if (requestFailed) {
            try {
                handler.onFailure(result);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else {
            // remember the connection mode that worked
            if (useGateway != viaGateway) {
                useGateway = viaGateway;
            }

            try {
                // Checked again here because a cancel may arrive after the body was read.
                if (worker.cancelled) {
                    return;
                }

                handler.onSuccess(result);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }
}

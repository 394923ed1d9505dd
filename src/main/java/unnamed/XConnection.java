/*
 * Implements HttpConnection for the "sms" protocol without any transport behind it. The request
 * method and request properties are stored and read back, but nothing else is affected by them.
 * Every response reports HTTP_UNAVAILABLE with a fixed message. URL parts and header lookups give
 * null, 0 or the caller's default. Opening any stream throws IOException, so no body is ever read
 * or written, and close does nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

/**
 * Stand-in for the connection RequestQueue uses for "sms" URLs: the phone's SMS channel is a
 * device that is not rebuilt here, so no SMS is sent. It keeps what is set on it, answers every
 * request with HTTP_UNAVAILABLE and has no body; opening a stream throws IOException.
 */
public final class XConnection implements HttpConnection {
    /**
     * Starts as GET; getRequestMethod returns whatever setRequestMethod last stored, unchecked.
     */
    private String method = GET;
    /**
     * Setting a key again replaces its old value; getRequestProperty gives null for a key never
     * set.
     */
    private final Hashtable properties = new Hashtable();

    public String getURL() {
        return null;
    }

    public String getProtocol() {
        return "sms";
    }

    public String getHost() {
        return null;
    }

    public String getFile() {
        return null;
    }

    public String getRef() {
        return null;
    }

    public String getQuery() {
        return null;
    }

    public int getPort() {
        return 0;
    }

    public String getRequestMethod() {
        return this.method;
    }

    public void setRequestMethod(String method) {
        this.method = method;
    }

    public String getRequestProperty(String key) {
        return (String) this.properties.get(key);
    }

    public void setRequestProperty(String key, String value) {
        this.properties.put(key, value);
    }

    /**
     * Constant, so a caller checking for HTTP_OK always takes its failure path here.
     */
    public int getResponseCode() {
        return HTTP_UNAVAILABLE;
    }

    public String getResponseMessage() {
        return "SMS not available";
    }

    public long getExpiration() {
        return 0L;
    }

    public long getDate() {
        return 0L;
    }

    public long getLastModified() {
        return 0L;
    }

    public String getHeaderField(String name) {
        return null;
    }

    /**
     * With no headers, the typed lookups return the default the caller passed in.
     */
    public int getHeaderFieldInt(String name, int def) {
        return def;
    }

    public long getHeaderFieldDate(String name, long def) {
        return def;
    }

    public String getHeaderField(int n) {
        return null;
    }

    public String getHeaderFieldKey(int n) {
        return null;
    }

    public String getType() {
        return null;
    }

    public String getEncoding() {
        return null;
    }

    /**
     * -1 is the HttpConnection value for an unknown length.
     */
    public long getLength() {
        return -1L;
    }

    public InputStream openInputStream() throws IOException {
        throw new IOException("SMS not available");
    }

    public DataInputStream openDataInputStream() throws IOException {
        throw new IOException("SMS not available");
    }

    public OutputStream openOutputStream() throws IOException {
        throw new IOException("SMS not available");
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        throw new IOException("SMS not available");
    }

    public void close() {
    }
}

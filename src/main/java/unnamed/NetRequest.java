package unnamed;

/**
 * One HTTP request for RequestQueue, and also the carrier of its result. The method is POST when
 * a body is given and GET otherwise. RequestQueue follows redirects by rewriting url and method.
 */
public final class NetRequest {
    private String url;
    private String method;
    private byte[] body;
    private ResponseHandler handler;
    private byte[] data;
    private String error;
    /**
     * Bytes read so far, counted by RequestQueue against its 400 KB cap.
     */
    long byteCount;

    public NetRequest(String url, byte[] body, ResponseHandler handler) {
        this.url = url;
        this.body = body;
        this.handler = handler;
        // Any non-null body, even one of length 0, makes the request POST.
        this.method = body == null ? "GET" : "POST";
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return this.method;
    }

    public void setMethod(String method) {
        // The body has no setter, so switching the method to GET leaves getBody unchanged; a
        // sender must go by the method, not by the body.
        this.method = method;
    }

    public byte[] getBody() {
        return this.body;
    }

    public ResponseHandler getHandler() {
        return this.handler;
    }

    /**
     * The response body; set only on success.
     */
    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] data) {
        // Set only on success, so it stays null after a failure.
        this.data = data;
    }

    /**
     * The failure text; set on failure (the 400 KB cap fails with none).
     */
    public String getError() {
        return this.error;
    }

    public void setError(String error) {
        // May stay null on failure, so a failed request cannot be told by a non-null error alone.
        this.error = error;
    }
}

package unnamed;

/**
 * Callbacks for a request queued on RequestQueue. Both run on the worker thread, and exactly one
 * of them is called per request unless the request is cancelled. The NetRequest passed in is a
 * fresh result carrier: read getData() in onSuccess and getError() in onFailure.
 */
public interface ResponseHandler {
    /**
     * Called on the worker thread, so slow work here delays the next queued request.
     */
    void onSuccess(NetRequest result);

    void onFailure(NetRequest result);
}

package unnamed;

/**
 * Errors that ApiClient reports for requests that did not fail on the network or the server.
 */
public final class RequestErrors {
    private RequestErrors() {
    }

    /**
     * The caller cancelled the request (Call.cancel()), e.g. a search replaced by a newer query.
     * Observers usually ignore it.
     */
    public static final class Cancelled extends DetailedThrowable {
        public Cancelled() {
            super("Request cancelled", null);
        }
    }
}

/*
 * Throwable whose getMessage returns its own stored message, plus a separate detail string; both
 * are set in the constructor.
 */
package unnamed;


public class DetailedThrowable extends Throwable {

    private String detail;
    private final String message;

    public final String getDetail() {
        return this.detail;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    public DetailedThrowable(String message, String detail) {
        super();
        this.message = message;
        this.detail = detail;
    }
}

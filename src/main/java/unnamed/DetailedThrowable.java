package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class DetailedThrowable extends Throwable {

    private String detail;
    /**
     * Kept in its own field, so the superclass message stays null and getMessage must be
     * overridden.
     */
    private final String message;

    public final String getDetail() {
        return this.detail;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    /**
     * No cause is attached, and detail may be null.
     */
    public DetailedThrowable(String message, String detail) {
        super();
        this.message = message;
        this.detail = detail;
    }

    // Default-argument constructor: detail falls back to null when bit 2 of the mask is set
    public DetailedThrowable(String message, String detail, int mask, DefaultConstructorMarker marker) {
        this(message, (mask & 2) != 0 ? (String) null : detail);
    }

}

/*
 * Holds paging defaults (page size 8, offset 0, delay 400 ms) and can be frozen once; a second
 * freeze call throws IllegalStateException from ensureNotLocked.
 */
package unnamed;

public class ConfigBuilder {
    int pageSize;
    int offset;
    long delayMillis;
    boolean locked;

    private void ensureNotLocked() {
        if (this.locked) {
            throw new IllegalStateException("Builder cannot be modified");
        }
    }

    public ConfigBuilder() {
        pageSize = 8;
        offset = 0;
        delayMillis = 400L;
    }

    public ConfigBuilder freeze() {
        this.ensureNotLocked();
        this.locked = true;
        return this;
    }
}

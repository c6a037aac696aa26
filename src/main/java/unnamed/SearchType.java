/*
 * Three search kinds, each carrying a fixed integer from 1 to 3 that getValue returns.
 */
package unnamed;

public enum SearchType {
    BUY(1),
    RENT(2),
    BROKER(3);

    private final int value;

    public final int getValue() {
        return this.value;
    }

    private SearchType(int value) {
        this.value = value;
    }
}

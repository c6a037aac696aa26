/*
 * Wraps an int bit mask; DEFAULT is 30 (binary 11110), so isFlagTwoSet and isFlagFourSet both
 * return true for DEFAULT.getFlags().
 */
package unnamed;

public class FeatureFlags {
    public static final FeatureFlags DEFAULT = new FeatureFlags(30);

    private int flags;

    FeatureFlags(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    public static boolean isFlagTwoSet(int flags) {
        return (flags & 0x02) == 0x02;
    }
    public static boolean isFlagFourSet(int flags) {
        return (flags & 0x04) == 0x04;
    }
}

/*
 * Immutable pair of an int level and an enabled flag, with shared LOW (0) and HIGH (1) instances
 * that are both enabled.
 */
package app.tasks;

public final class ThrottleLevel {
    public final int level;
    public final boolean enabled;
    public static final ThrottleLevel LOW = new ThrottleLevel(0,true);
    public static final ThrottleLevel HIGH = new ThrottleLevel(1, true);

    public ThrottleLevel(int level, boolean enabled) {
        this.level = level;
        this.enabled = enabled;
    }

}

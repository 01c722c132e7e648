package unnamed;

/**
 * No-op stubs.
 */
public class NoOpStubs {
    /**
     * Returns at once, with no side effects.
     */
    public static void doNothing() {
        // no-op
    }

    /**
     * Constant result; reads no input or state.
     */
    public static boolean alwaysFalse() {
        return false;
    }
}

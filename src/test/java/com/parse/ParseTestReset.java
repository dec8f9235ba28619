package com.parse;

/**
 * Parse keeps static state across the tests of one sandbox; this resets it after each test.
 */
public final class ParseTestReset {

    private ParseTestReset() {
    }

    public static void reset() {
        Parse.destroy();
    }
}

package com.parse;

/** Reaches Parse's package-private reset, so that each test's Application initializes Parse anew. */
public final class ParseTestHooks {

    private ParseTestHooks() {
    }

    public static void destroy() {
        // Parse's reset leaves the saveEventually queue's thread running: pause it first, so that
        // it sends nothing of this test's into the next.
        if (Parse.eventuallyQueue != null) {
            Parse.eventuallyQueue.pause();
        }
        Parse.destroy();
    }
}

package com.parse;

/** Reaches Parse's package-private reset, so that each test's Application initializes Parse anew. */
public final class ParseTestHooks {

    private ParseTestHooks() {
    }

    public static void destroy() {
        try {
            Parse.destroy();
        } catch (NullPointerException e) {
            // the command cache had no connectivity notifier yet: finish the reset it began
            ParseCorePlugins.getInstance().reset();
            ParsePlugins.reset();
        }
    }
}

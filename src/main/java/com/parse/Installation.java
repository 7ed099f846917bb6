package com.parse;

/**
 * Lets the app start over with a new installation after saving the current one failed. It sits in
 * com.parse to reach the SDK's current-installation controller, which is not public.
 */
public class Installation {

    /**
     * Forgets the current installation and its id, in memory and on disk, so the next
     * ParseInstallation.getCurrentInstallation() makes a new one.
     */
    public static void reset() {
        ParseCurrentInstallationController controller =
                ParseCorePlugins.getInstance().getCurrentInstallationController();
        controller.clearFromMemory();
        controller.clearFromDisk();
    }
}

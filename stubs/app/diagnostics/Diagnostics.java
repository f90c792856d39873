// Stand-in for the modelling tool's engine: its diagnostics, which log what fails in a thread no
// one catches.
package app.diagnostics;

import app.log.Logger;

public class Diagnostics {
    public static void start() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Logger.error("Uncaught in " + thread.getName());
            Logger.error(e);
        });
    }
}

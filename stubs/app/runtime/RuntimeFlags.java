// Stand-in for the modelling tool's engine: the switch of its interactive runtime features (off
// in a headless run).
package app.runtime;

public class RuntimeFlags {
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}

// Stand-in for the modelling tool's engine: the action state of the current thread (null when it
// runs none).
package app.action;

public class ActionScope {
    private static final ThreadLocal<ActionState> CURRENT = new ThreadLocal<>();

    public static ActionState current() {
        return CURRENT.get();
    }

    public static void set(ActionState state) {
        CURRENT.set(state);
    }
}

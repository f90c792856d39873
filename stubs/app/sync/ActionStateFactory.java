// Stand-in for the modelling tool's engine: makes the fresh action state a headless project open
// runs in.
package app.sync;

import app.action.ActionState;

public class ActionStateFactory {
    public static ActionState create() {
        return new ActionState();
    }
}

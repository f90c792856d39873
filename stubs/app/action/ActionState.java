// Stand-in for the modelling tool's engine: the state of the engine action a thread is running.
package app.action;

public class ActionState {
}

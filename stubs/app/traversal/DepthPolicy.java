// Stand-in for the modelling tool's engine: how deep element traversals go. Each level down
// takes the depth left through decrement; at 0 the traversal stops.
package app.traversal;

public class DepthPolicy {
    private static DepthPolicy current = new DepthPolicy();

    public static DepthPolicy current() {
        return current;
    }

    public static void set(DepthPolicy policy) {
        current = policy;
    }

    public int decrement(int depth) {
        return depth - 1;
    }
}

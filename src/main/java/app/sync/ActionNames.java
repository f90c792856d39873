/*
 * Holds the "update" and "delete" action strings that sync messages carry.
 */
package app.sync;

public class ActionNames {
    public static final String UPDATE = "update";
    public static final String DELETE = "delete";
}

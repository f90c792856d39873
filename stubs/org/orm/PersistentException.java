// Stand-in for the team server's ORM runtime: the checked exception of its persistence calls.
package org.orm;

public class PersistentException extends Exception {

    public PersistentException(String message) {
        super(message);
    }

    public PersistentException(Throwable cause) {
        super(cause);
    }
}

// Stand-in for the team server's resolved permissions of one user.
package app.permission;

import java.util.Set;

public class PermissionSet {
    private final Set<PermissionConstants> granted;

    PermissionSet(Set<PermissionConstants> granted) {
        this.granted = granted;
    }

    public boolean has(PermissionConstants permission) {
        return granted.contains(permission);
    }
}

/*
 * Carries a group-user link's combined id as an IdProvider; getId and toString return the
 * constructor's string unchanged.
 */
package app.biz;

/**
 * Wraps the id string of a group-user link (made from the group's and the user's twId), as
 * BranchRef does for a branch.
 */
public class VpUserGroupVpUserRef implements IdProvider {
    private final String id;

    public VpUserGroupVpUserRef(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String toString() {
        return this.getId();
    }
}

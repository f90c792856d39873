/*
 * Carries a user group's id as an IdProvider; getId and toString return the constructor's string
 * unchanged.
 */
package app.biz;

/**
 * Wraps the id string (twId) of a user group, as BranchRef does for a branch.
 */
public class VpUserGroupRef implements IdProvider {
    private final String id;

    public VpUserGroupRef(String id) {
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

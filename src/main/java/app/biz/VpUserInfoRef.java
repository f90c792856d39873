/*
 * Carries a user info's id as an IdProvider; getId and toString return the constructor's string
 * unchanged.
 */
package app.biz;

/**
 * Wraps the id string (twId) of a user's info, as BranchRef does for a branch.
 */
public class VpUserInfoRef implements IdProvider {
    private final String id;

    public VpUserInfoRef(String id) {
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

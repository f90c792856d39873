/*
 * Carries a check-in revision's id as an IdProvider; getId and toString return the constructor's
 * string unchanged.
 */
package app.biz;

/**
 * Wraps the id string (twId) of a check-in revision, as BranchRef does for a branch.
 */
public class TwProjectRevisionRef implements IdProvider {
    private final String id;

    public TwProjectRevisionRef(String id) {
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

/*
 * Holds a project folder's id as an IdProvider; getId and toString both return the constructor's
 * string unchanged.
 */
package app.biz;

/**
 * Wraps the id string (twId) of a project folder, as BranchRef does for a branch.
 */
public class TwProjectFolderRef implements IdProvider {
    private final String id;

    public TwProjectFolderRef(String id) {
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

/*
 * Wraps a branch id string as an IdProvider; the factories map null input to null, and toString
 * returns the bare id.
 */
package app.biz;

import com.vp.vpserver.server.model.TWBranch;

public class BranchRef implements IdProvider {
    private final String branchId;

    public BranchRef(String branchId) {
        this.branchId = branchId;
    }

    public static BranchRef fromId(String twBranchId) {
        return twBranchId == null ? null : new BranchRef(twBranchId);
    }

    public static BranchRef fromBranch(TWBranch twBranch) {
        // The constructor stores the result of getTwId as given, with no null check of its own.
        return twBranch == null ? null : new BranchRef(twBranch.getTwId());
    }

    @Override
    public String getId() {
        return this.branchId;
    }

    @Override
    public String toString() {
        return this.getId();
    }
}

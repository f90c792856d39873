/*
 * Copies a VPUserGroup_TWProject link into a flat record. The branch, group and project objects
 * are each reduced to a reference by tw id.
 */
package app.biz;

import com.vp.vpserver.server.model.VPUserGroup_TWProject;

/**
 * A group's access to a project (and branch) as the query database mirrors it.
 */
public class GroupProjectLink {
    public VpUserGroupTwProjectRef id;
    public int ormId;
    public BranchRef twBranch;
    public VpUserGroupRef vpUserGroup;
    public TwProjectRef twProject;
    public boolean updateProject;
    public int orgId;
    public boolean isReviewer;

    public static GroupProjectLink from(VPUserGroup_TWProject m) {
        GroupProjectLink r = new GroupProjectLink();
        r.id = new VpUserGroupTwProjectRef(m.getTwId());
        r.ormId = m.getId();
        // Unlike group and project, the branch is passed to BranchRef.fromBranch as it comes, with
        // no null test here.
        r.twBranch = BranchRef.fromBranch(m.gettWBranch());
        // A missing group or project leaves that reference field null instead of a reference
        // holding a null id.
        r.vpUserGroup = m.getvPUserGroup() == null ? null : new VpUserGroupRef(m.getvPUserGroup().getTwId());
        r.twProject = m.gettWProject() == null ? null : new TwProjectRef(m.gettWProject().getTwId());
        r.updateProject = m.getUpdateProject();
        r.orgId = m.getOrgId();
        r.isReviewer = m.getIsReviewer();
        return r;
    }
}

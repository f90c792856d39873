/*
 * Copies a TWProjectRevision into a flat record, turning project and branch into references by tw
 * id.
 */
package app.biz;

import com.vp.vpserver.server.model.TWProjectRevision;

/**
 * A check-in revision as the query database mirrors it; project and branch may be missing.
 */
public class ProjectRevision {
    public TwProjectRevisionRef id;
    public int ormId;
    public TwProjectRef twProject;
    public BranchRef twBranch;
    public int revision;
    public String checkInTime;
    public String checkInUserName;
    public String checkInDescription;
    public int vppRevision;
    public int orgId;

    public static ProjectRevision from(TWProjectRevision m) {
        ProjectRevision r = new ProjectRevision();
        r.id = new TwProjectRevisionRef(m.getTwId());
        r.ormId = m.getId();
        // A revision without a project gets a null twProject.
        r.twProject = m.getProject() == null ? null : new TwProjectRef(m.getProject().getTwId());
        // The branch is passed to BranchRef.fromBranch as it comes, with no null test here.
        r.twBranch = BranchRef.fromBranch(m.getBranch());
        // revision and vppRevision are read from separate getters and stored side by side.
        r.revision = m.getRevision();
        r.checkInTime = m.getCheckInTime();
        r.checkInUserName = m.getCheckInUserName();
        r.checkInDescription = m.getCheckInDescription();
        r.vppRevision = m.getVppRevision();
        r.orgId = m.getOrgId();
        return r;
    }
}

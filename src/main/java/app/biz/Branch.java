/*
 * Copies a TWBranch ORM object into a flat record of public fields for mirroring. from reads each
 * getter once and replaces related ORM objects with reference values that hold only a tw id, so
 * the record keeps no link back to the ORM graph.
 */
package app.biz;

import com.vp.vpserver.server.model.TWBranch;

/**
 * A branch of a team-server project as the query database mirrors it.
 */
public class Branch {
    public BranchRef id;
    public int ormId;
    public String twId;
    public String branchName;
    public TwProjectRef twProject;
    public int branchType;
    public String copyFromPath;
    public int copyFromRevision;
    public String projectDir;
    public String dateTime;
    public int version;
    public boolean delete;
    public int purgeRepositoryCount;
    public boolean publisher;
    public int orgId;
    public long projectDiskUsage;
    public long fileDiskUsage;
    public long postmaniDiskUsage;
    public String diskUsageOutDatedSinceRevision;
    public String keyDiagramTwId;
    /**
     * This field is boxed, so it can hold null, unlike the int fields around it.
     */
    public Integer keyDiagramOutdatedPriority;
    public boolean publisherBulkShare;

    /**
     * Copies every value as the getter returns it, with no checks or defaults; the project is the
     * only related object tested for null here.
     */
    public static Branch from(TWBranch m) {
        Branch r = new Branch();
        // The id is derived from the branch object by BranchRef.fromBranch rather than wrapped
        // from twId, which is still stored on its own below.
        r.id = BranchRef.fromBranch(m);
        r.ormId = m.getId();
        r.twId = m.getTwId();
        r.branchName = m.getBranchName();
        // A branch without a project gets a null twProject, not a reference holding a null id.
        r.twProject = m.getProject() == null ? null : new TwProjectRef(m.getProject().getTwId());
        r.branchType = m.getBranchType();
        r.copyFromPath = m.getCopyFromPath();
        r.copyFromRevision = m.getCopyFromRevision();
        r.projectDir = m.getProjectDir();
        r.dateTime = m.getDateTime();
        r.version = m.getVersion();
        r.delete = m.getDelete();
        r.purgeRepositoryCount = m.getPurgeRepositoryCount();
        r.publisher = m.getPublisher();
        r.orgId = m.getOrgId();
        r.projectDiskUsage = m.getProjectDiskUsage();
        r.fileDiskUsage = m.getFileDiskUsage();
        r.postmaniDiskUsage = m.getPostmaniDiskUsage();
        r.diskUsageOutDatedSinceRevision = m.getDiskUsageOutDatedSinceRevision();
        r.keyDiagramTwId = m.getKeyDiagramTwId();
        r.keyDiagramOutdatedPriority = m.getKeyDiagramOutdatedPriority();
        r.publisherBulkShare = m.getPublisherBulkShare();
        return r;
    }
}

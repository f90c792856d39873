/*
 * Copies a TWProject into a flat record with one public field per mirrored value. from reads every
 * getter once, in declaration order. The project folder is the only related object, and it is
 * reduced to a reference by its tw id; every other value, including the disk usage counters,
 * revisions and scrum settings, is copied unchanged.
 */
package app.biz;

import com.vp.vpserver.server.model.TWProject;

/**
 * A team-server project as the query database mirrors it.
 */
public class Project {
    /**
     * The reference is built from the tw id, which is also kept as the plain string twId.
     */
    public TwProjectRef id;
    public int ormId;
    public String twId;
    public String name;
    public String description;
    public String projectDir;
    public int version;
    public boolean active;
    public String dateTime;
    public int purgeRepositoryCount;
    public boolean deleted;
    public boolean publisher;
    public int orgId;
    public long projectDiskUsage;
    public long fileDiskUsage;
    public long postmaniDiskUsage;
    public String diskUsageOutDatedSinceRevision;
    public String keyDiagramTwId;
    /**
     * This field is boxed, so it can hold null, unlike the primitive fields.
     */
    public Integer keyDiagramOutdatedPriority;
    public boolean tasifier;
    public long tasifierDiskUsage;
    /**
     * projectId comes from getProjectId and is separate from ormId, which comes from getId.
     */
    public int projectId;
    public String displayName;
    public boolean publisherBulkShare;
    public boolean uexceler;
    public long uexcelerDiskUsage;
    public long lastUserStoryUserIdValue;
    public long uexcelerModifiedAt;
    public boolean uxUseCaseStatement;
    public long lastTermDeletedAt;
    public TwProjectFolderRef projectFolder;
    public int maxRisk;
    public int maxEffort;
    public int sprintDuration;
    public boolean scrum;
    /**
     * The short fields status, affinityPointCalMode and userStoryMapStructure take their getters'
     * values with no mapping.
     */
    public short status;
    public String affinityColTitle;
    public String affinityRowTitle;
    public short affinityPointCalMode;
    public String extendSubscription;
    public String uexcelerVpId;
    public short userStoryMapStructure;
    public boolean sprintDurationSkipHoliday;
    public int modifyReferenceProjectRevision;
    public int modifyProcessRevision;
    public long formsDiskUsage;
    public boolean query;

    /**
     * No checks or defaults are applied; the folder is the only value tested for null.
     */
    public static Project from(TWProject m) {
        Project r = new Project();
        r.id = new TwProjectRef(m.getTwId());
        r.ormId = m.getId();
        r.twId = m.getTwId();
        r.name = m.getName();
        r.description = m.getDescription();
        r.projectDir = m.getProjectDir();
        r.version = m.getVersion();
        r.active = m.getActive();
        r.dateTime = m.getDateTime();
        r.purgeRepositoryCount = m.getPurgeRepositoryCount();
        r.deleted = m.getDeleted();
        r.publisher = m.getPublisher();
        r.orgId = m.getOrgId();
        r.projectDiskUsage = m.getProjectDiskUsage();
        r.fileDiskUsage = m.getFileDiskUsage();
        r.postmaniDiskUsage = m.getPostmaniDiskUsage();
        r.diskUsageOutDatedSinceRevision = m.getDiskUsageOutDatedSinceRevision();
        r.keyDiagramTwId = m.getKeyDiagramTwId();
        r.keyDiagramOutdatedPriority = m.getKeyDiagramOutdatedPriority();
        r.tasifier = m.getTasifier();
        r.tasifierDiskUsage = m.getTasifierDiskUsage();
        r.projectId = m.getProjectId();
        r.displayName = m.getDisplayName();
        r.publisherBulkShare = m.getPublisherBulkShare();
        r.uexceler = m.getUexceler();
        r.uexcelerDiskUsage = m.getUexcelerDiskUsage();
        r.lastUserStoryUserIdValue = m.getLastUserStoryUserIdValue();
        r.uexcelerModifiedAt = m.getUexcelerModifiedAt();
        r.uxUseCaseStatement = m.getUxUseCaseStatement();
        r.lastTermDeletedAt = m.getLastTermDeletedAt();
        // A project outside any folder keeps projectFolder null.
        r.projectFolder = m.getProjectFolder() == null ? null : new TwProjectFolderRef(m.getProjectFolder().getTwId());
        r.maxRisk = m.getMaxRisk();
        r.maxEffort = m.getMaxEffort();
        r.sprintDuration = m.getSprintDuration();
        r.scrum = m.getScrum();
        r.status = m.getStatus();
        r.affinityColTitle = m.getAffinityColTitle();
        r.affinityRowTitle = m.getAffinityRowTitle();
        r.affinityPointCalMode = m.getAffinityPointCalMode();
        r.extendSubscription = m.getExtendSubscription();
        r.uexcelerVpId = m.getUexcelerVpId();
        r.userStoryMapStructure = m.getUserStoryMapStructure();
        r.sprintDurationSkipHoliday = m.getSprintDurationSkipHoliday();
        r.modifyReferenceProjectRevision = m.getModifyReferenceProjectRevision();
        r.modifyProcessRevision = m.getModifyProcessRevision();
        r.formsDiskUsage = m.getFormsDiskUsage();
        r.query = m.getQuery();
        return r;
    }
}

// Stand-in for the team server's persistence layer: a project of the team server (table TWProject).
package com.vp.vpserver.server.model;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "TWProject")
public class TWProject extends OrganizationEntity {
    @ManyToOne
    private TWProjectFolder projectFolder;
    private String name;
    private String description;
    private String projectDir;
    private int version;
    private boolean active;
    private String dateTime;
    private int purgeRepositoryCount;
    private boolean deleted;
    private boolean publisher;
    private long projectDiskUsage;
    private long fileDiskUsage;
    private long postmaniDiskUsage;
    private String diskUsageOutDatedSinceRevision;
    private String keyDiagramTwId;
    private Integer keyDiagramOutdatedPriority;
    private boolean tasifier;
    private long tasifierDiskUsage;
    private int projectId;
    private String displayName;
    private boolean publisherBulkShare;
    private boolean uexceler;
    private long uexcelerDiskUsage;
    private long lastUserStoryUserIdValue;
    private long uexcelerModifiedAt;
    private boolean uxUseCaseStatement;
    private long lastTermDeletedAt;
    private int maxRisk;
    private int maxEffort;
    private int sprintDuration;
    private boolean scrum;
    private short status;
    private String affinityColTitle;
    private String affinityRowTitle;
    private short affinityPointCalMode;
    private String extendSubscription;
    private String uexcelerVpId;
    private short userStoryMapStructure;
    private boolean sprintDurationSkipHoliday;
    private int modifyReferenceProjectRevision;
    private int modifyProcessRevision;
    private long formsDiskUsage;
    private boolean query;

    public TWProjectFolder getProjectFolder() { return projectFolder; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getProjectDir() { return projectDir; }
    public int getVersion() { return version; }
    public boolean getActive() { return active; }
    public String getDateTime() { return dateTime; }
    public int getPurgeRepositoryCount() { return purgeRepositoryCount; }
    public boolean getDeleted() { return deleted; }
    public boolean getPublisher() { return publisher; }
    public long getProjectDiskUsage() { return projectDiskUsage; }
    public long getFileDiskUsage() { return fileDiskUsage; }
    public long getPostmaniDiskUsage() { return postmaniDiskUsage; }
    public String getDiskUsageOutDatedSinceRevision() { return diskUsageOutDatedSinceRevision; }
    public String getKeyDiagramTwId() { return keyDiagramTwId; }
    public Integer getKeyDiagramOutdatedPriority() { return keyDiagramOutdatedPriority; }
    public boolean getTasifier() { return tasifier; }
    public long getTasifierDiskUsage() { return tasifierDiskUsage; }
    public int getProjectId() { return projectId; }
    public String getDisplayName() { return displayName; }
    public boolean getPublisherBulkShare() { return publisherBulkShare; }
    public boolean getUexceler() { return uexceler; }
    public long getUexcelerDiskUsage() { return uexcelerDiskUsage; }
    public long getLastUserStoryUserIdValue() { return lastUserStoryUserIdValue; }
    public long getUexcelerModifiedAt() { return uexcelerModifiedAt; }
    public boolean getUxUseCaseStatement() { return uxUseCaseStatement; }
    public long getLastTermDeletedAt() { return lastTermDeletedAt; }
    public int getMaxRisk() { return maxRisk; }
    public int getMaxEffort() { return maxEffort; }
    public int getSprintDuration() { return sprintDuration; }
    public boolean getScrum() { return scrum; }
    public short getStatus() { return status; }
    public String getAffinityColTitle() { return affinityColTitle; }
    public String getAffinityRowTitle() { return affinityRowTitle; }
    public short getAffinityPointCalMode() { return affinityPointCalMode; }
    public String getExtendSubscription() { return extendSubscription; }
    public String getUexcelerVpId() { return uexcelerVpId; }
    public short getUserStoryMapStructure() { return userStoryMapStructure; }
    public boolean getSprintDurationSkipHoliday() { return sprintDurationSkipHoliday; }
    public int getModifyReferenceProjectRevision() { return modifyReferenceProjectRevision; }
    public int getModifyProcessRevision() { return modifyProcessRevision; }
    public long getFormsDiskUsage() { return formsDiskUsage; }
    public boolean getQuery() { return query; }
    public void setProjectDiskUsage(long projectDiskUsage) { this.projectDiskUsage = projectDiskUsage; }
    public void setName(String name) { this.name = name; }
    public void setProjectFolder(TWProjectFolder projectFolder) { this.projectFolder = projectFolder; }
}

// Stand-in for the team server's persistence layer: a branch of a project (table TWBranch).
package com.vp.vpserver.server.model;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "TWBranch")
public class TWBranch extends OrganizationEntity {
    @ManyToOne
    private TWProject project;
    private String branchName;
    private int branchType;
    private String copyFromPath;
    private int copyFromRevision;
    private String projectDir;
    private String dateTime;
    private int version;
    private boolean delete;
    private int purgeRepositoryCount;
    private boolean publisher;
    private long projectDiskUsage;
    private long fileDiskUsage;
    private long postmaniDiskUsage;
    private String diskUsageOutDatedSinceRevision;
    private String keyDiagramTwId;
    private Integer keyDiagramOutdatedPriority;
    private boolean publisherBulkShare;

    public TWProject getProject() { return project; }
    public String getBranchName() { return branchName; }
    public int getBranchType() { return branchType; }
    public String getCopyFromPath() { return copyFromPath; }
    public int getCopyFromRevision() { return copyFromRevision; }
    public String getProjectDir() { return projectDir; }
    public String getDateTime() { return dateTime; }
    public int getVersion() { return version; }
    public boolean getDelete() { return delete; }
    public int getPurgeRepositoryCount() { return purgeRepositoryCount; }
    public boolean getPublisher() { return publisher; }
    public long getProjectDiskUsage() { return projectDiskUsage; }
    public long getFileDiskUsage() { return fileDiskUsage; }
    public long getPostmaniDiskUsage() { return postmaniDiskUsage; }
    public String getDiskUsageOutDatedSinceRevision() { return diskUsageOutDatedSinceRevision; }
    public String getKeyDiagramTwId() { return keyDiagramTwId; }
    public Integer getKeyDiagramOutdatedPriority() { return keyDiagramOutdatedPriority; }
    public boolean getPublisherBulkShare() { return publisherBulkShare; }
    public void setProjectDiskUsage(long projectDiskUsage) { this.projectDiskUsage = projectDiskUsage; }
    public void setBranchName(String branchName) { this.branchName = branchName; }
    public void setProject(TWProject project) { this.project = project; }
}

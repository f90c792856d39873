// Stand-in for the team server's persistence layer: a check-in revision of a project or branch
// (table TWProjectRevision).
package com.vp.vpserver.server.model;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "TWProjectRevision")
public class TWProjectRevision extends OrganizationEntity {
    @ManyToOne
    private TWProject project;
    @ManyToOne
    private TWBranch branch;
    private int revision;
    private String checkInTime;
    private String checkInUserName;
    private String checkInDescription;
    private int vppRevision;

    public TWProject getProject() { return project; }
    public TWBranch getBranch() { return branch; }
    public int getRevision() { return revision; }
    public String getCheckInTime() { return checkInTime; }
    public String getCheckInUserName() { return checkInUserName; }
    public String getCheckInDescription() { return checkInDescription; }
    public int getVppRevision() { return vppRevision; }
    public void setProject(TWProject project) { this.project = project; }
    public void setBranch(TWBranch branch) { this.branch = branch; }
    public void setRevision(int revision) { this.revision = revision; }
}

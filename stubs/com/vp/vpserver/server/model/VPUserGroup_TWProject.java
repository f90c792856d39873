// Stand-in for the team server's persistence layer: a group's access to a project or branch (table
// VPUserGroup_TWProject).
package com.vp.vpserver.server.model;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "VPUserGroup_TWProject")
public class VPUserGroup_TWProject extends OrganizationEntity {
    @ManyToOne
    private TWBranch tWBranch;
    @ManyToOne
    private VPUserGroup vPUserGroup;
    @ManyToOne
    private TWProject tWProject;
    private boolean updateProject;
    private boolean isReviewer;

    public TWBranch gettWBranch() { return tWBranch; }
    public VPUserGroup getvPUserGroup() { return vPUserGroup; }
    public TWProject gettWProject() { return tWProject; }
    public boolean getUpdateProject() { return updateProject; }
    public boolean getIsReviewer() { return isReviewer; }
    public void settWBranch(TWBranch tWBranch) { this.tWBranch = tWBranch; }
    public void setvPUserGroup(VPUserGroup vPUserGroup) { this.vPUserGroup = vPUserGroup; }
    public void settWProject(TWProject tWProject) { this.tWProject = tWProject; }
    public void setUpdateProject(boolean updateProject) { this.updateProject = updateProject; }
}

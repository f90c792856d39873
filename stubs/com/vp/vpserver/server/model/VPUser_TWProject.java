// Stand-in for the team server's persistence layer: a user's access to a project or branch (table
// VPUser_TWProject).
package com.vp.vpserver.server.model;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "VPUser_TWProject")
public class VPUser_TWProject extends OrganizationEntity {
    @ManyToOne
    private TWBranch tWBranch;
    @ManyToOne
    private VPUser vPUser;
    @ManyToOne
    private TWProject tWProject;
    private boolean updateProject;
    private String latestCheckoutVersion;
    private Boolean allowAccessLockedContent;
    private Boolean changeProjectOptions;
    private Boolean manageReferenceProject;
    private Boolean configProjectStereotype;
    private Boolean configDefaultTaggedValues;
    private Boolean configRequirements;
    private Boolean configViewpoints;
    private Boolean projectManagementLookups;
    private Boolean businessRuleKeywords;
    private Boolean configDesignPattern;
    private Boolean changeDocTemplate;
    private Boolean configUxStatus;
    private Boolean manageTaskPoolStatus;
    private Boolean twCreateTag;
    private Boolean twCreateBranch;
    private Boolean twMergeBranch;
    private Boolean twDeleteBranch;
    private Boolean manageMember;
    private boolean autoMirrorModel;
    private boolean customProcessCanvas;
    private boolean allowPostTaskComment;
    private boolean manageProjectPublish;
    private boolean isReviewer;

    public TWBranch gettWBranch() { return tWBranch; }
    public VPUser getvPUser() { return vPUser; }
    public TWProject gettWProject() { return tWProject; }
    public boolean getUpdateProject() { return updateProject; }
    public String getLatestCheckoutVersion() { return latestCheckoutVersion; }
    public Boolean getAllowAccessLockedContent() { return allowAccessLockedContent; }
    public Boolean getChangeProjectOptions() { return changeProjectOptions; }
    public Boolean getManageReferenceProject() { return manageReferenceProject; }
    public Boolean getConfigProjectStereotype() { return configProjectStereotype; }
    public Boolean getConfigDefaultTaggedValues() { return configDefaultTaggedValues; }
    public Boolean getConfigRequirements() { return configRequirements; }
    public Boolean getConfigViewpoints() { return configViewpoints; }
    public Boolean getProjectManagementLookups() { return projectManagementLookups; }
    public Boolean getBusinessRuleKeywords() { return businessRuleKeywords; }
    public Boolean getConfigDesignPattern() { return configDesignPattern; }
    public Boolean getChangeDocTemplate() { return changeDocTemplate; }
    public Boolean getConfigUxStatus() { return configUxStatus; }
    public Boolean getManageTaskPoolStatus() { return manageTaskPoolStatus; }
    public Boolean getTwCreateTag() { return twCreateTag; }
    public Boolean getTwCreateBranch() { return twCreateBranch; }
    public Boolean getTwMergeBranch() { return twMergeBranch; }
    public Boolean getTwDeleteBranch() { return twDeleteBranch; }
    public Boolean getManageMember() { return manageMember; }
    public boolean getAutoMirrorModel() { return autoMirrorModel; }
    public boolean getCustomProcessCanvas() { return customProcessCanvas; }
    public boolean getAllowPostTaskComment() { return allowPostTaskComment; }
    public boolean getManageProjectPublish() { return manageProjectPublish; }
    public boolean getIsReviewer() { return isReviewer; }
    public void settWBranch(TWBranch tWBranch) { this.tWBranch = tWBranch; }
    public void setvPUser(VPUser vPUser) { this.vPUser = vPUser; }
    public void settWProject(TWProject tWProject) { this.tWProject = tWProject; }
    public void setUpdateProject(boolean updateProject) { this.updateProject = updateProject; }
}

// Stand-in for the team server's persistence layer: a user of an organization (table VPUser).
package com.vp.vpserver.server.model;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "VPUser")
public class VPUser extends OrganizationEntity {
    @ManyToOne
    private VPUserInfo info;
    private boolean systemUser;
    private boolean adminSystem;
    private boolean adminRole;
    private boolean createUser;
    private boolean updateUser;
    private boolean deleteUser;
    private boolean accessTeamwork;
    private boolean twActive;
    private boolean createTWProject;
    private boolean updateTWProject;
    private boolean deleteTWProject;
    private boolean accessElaborview;
    private boolean evActive;
    private boolean evProjectOwner;
    private boolean evReviewer;
    private boolean evProjectOwnerEmailNotify;
    private boolean evReviewerEmailNotify;
    private boolean allowAccessLockedContent;
    private boolean manageRefProject;
    private boolean changeProjectOptions;
    private boolean configProjectStereotype;
    private boolean configDefaultTaggedValues;
    private boolean configRequirements;
    private boolean projectManagementLookups;
    private boolean businessRuleKeywords;
    private boolean twCreateTag;
    private boolean twCreateBranch;
    private boolean twMergeBranch;
    private boolean twDeleteBranch;
    private boolean pmViewer;
    private String inviteCode;
    private String acceptInviteAt;
    private String invitedByVPUserId;
    private boolean managerRole;
    private boolean configViewpoints;
    private boolean configDesignPattern;
    private boolean changeDocTemplate;
    private boolean configUxStatus;
    private String clientEvalExpiryDate;
    private boolean manageTaskPoolStatus;
    private boolean enableTaskNotify;
    private String lastLoginAt;
    private boolean myTaskShowRole;
    private String license;
    private boolean manageJITWorkItems;
    private String onlineLicense;
    private boolean autoMirrorModel;
    private boolean customProcessCanvas;
    private boolean manageTaskTag;
    private String formsLicense;
    private String tabularLicense;
    private boolean manageProcessBlueprint;
    private String infoartLicense;
    private boolean managePlugins;
    private boolean manageTemplateProjects;
    private boolean manageProjectPublish;
    private boolean createGroup;
    private boolean updateGroup;
    private boolean manageFolder;

    public VPUserInfo getInfo() { return info; }
    public boolean getSystemUser() { return systemUser; }
    public boolean getAdminSystem() { return adminSystem; }
    public boolean getAdminRole() { return adminRole; }
    public boolean getCreateUser() { return createUser; }
    public boolean getUpdateUser() { return updateUser; }
    public boolean getDeleteUser() { return deleteUser; }
    public boolean getAccessTeamwork() { return accessTeamwork; }
    public boolean getTwActive() { return twActive; }
    public boolean getCreateTWProject() { return createTWProject; }
    public boolean getUpdateTWProject() { return updateTWProject; }
    public boolean getDeleteTWProject() { return deleteTWProject; }
    public boolean getAccessElaborview() { return accessElaborview; }
    public boolean getEvActive() { return evActive; }
    public boolean getEvProjectOwner() { return evProjectOwner; }
    public boolean getEvReviewer() { return evReviewer; }
    public boolean getEvProjectOwnerEmailNotify() { return evProjectOwnerEmailNotify; }
    public boolean getEvReviewerEmailNotify() { return evReviewerEmailNotify; }
    public boolean getAllowAccessLockedContent() { return allowAccessLockedContent; }
    public boolean getManageRefProject() { return manageRefProject; }
    public boolean getChangeProjectOptions() { return changeProjectOptions; }
    public boolean getConfigProjectStereotype() { return configProjectStereotype; }
    public boolean getConfigDefaultTaggedValues() { return configDefaultTaggedValues; }
    public boolean getConfigRequirements() { return configRequirements; }
    public boolean getProjectManagementLookups() { return projectManagementLookups; }
    public boolean getBusinessRuleKeywords() { return businessRuleKeywords; }
    public boolean getTwCreateTag() { return twCreateTag; }
    public boolean getTwCreateBranch() { return twCreateBranch; }
    public boolean getTwMergeBranch() { return twMergeBranch; }
    public boolean getTwDeleteBranch() { return twDeleteBranch; }
    public boolean getPmViewer() { return pmViewer; }
    public String getInviteCode() { return inviteCode; }
    public String getAcceptInviteAt() { return acceptInviteAt; }
    public String getInvitedByVPUserId() { return invitedByVPUserId; }
    public boolean getManagerRole() { return managerRole; }
    public boolean getConfigViewpoints() { return configViewpoints; }
    public boolean getConfigDesignPattern() { return configDesignPattern; }
    public boolean getChangeDocTemplate() { return changeDocTemplate; }
    public boolean getConfigUxStatus() { return configUxStatus; }
    public String getClientEvalExpiryDate() { return clientEvalExpiryDate; }
    public boolean getManageTaskPoolStatus() { return manageTaskPoolStatus; }
    public boolean getEnableTaskNotify() { return enableTaskNotify; }
    public String getLastLoginAt() { return lastLoginAt; }
    public boolean getMyTaskShowRole() { return myTaskShowRole; }
    public String getLicense() { return license; }
    public boolean getManageJITWorkItems() { return manageJITWorkItems; }
    public String getOnlineLicense() { return onlineLicense; }
    public boolean getAutoMirrorModel() { return autoMirrorModel; }
    public boolean getCustomProcessCanvas() { return customProcessCanvas; }
    public boolean getManageTaskTag() { return manageTaskTag; }
    public String getFormsLicense() { return formsLicense; }
    public String getTabularLicense() { return tabularLicense; }
    public boolean getManageProcessBlueprint() { return manageProcessBlueprint; }
    public String getInfoartLicense() { return infoartLicense; }
    public boolean getManagePlugins() { return managePlugins; }
    public boolean getManageTemplateProjects() { return manageTemplateProjects; }
    public boolean getManageProjectPublish() { return manageProjectPublish; }
    public boolean getCreateGroup() { return createGroup; }
    public boolean getUpdateGroup() { return updateGroup; }
    public boolean getManageFolder() { return manageFolder; }
    public void setInfo(VPUserInfo info) { this.info = info; }
    public void setOnlineLicense(String onlineLicense) { this.onlineLicense = onlineLicense; }
    public void setInvitedByVPUserId(String invitedByVPUserId) { this.invitedByVPUserId = invitedByVPUserId; }
}

// Stand-in for the team server's persistence layer: a group of users (table VPUserGroup).
package com.vp.vpserver.server.model;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "VPUserGroup")
public class VPUserGroup extends OrganizationEntity {
    private String name;
    private String description;
    private boolean active;
    private boolean deleted;
    private boolean createTWProject;
    private boolean updateTWProject;
    private boolean deleteTWProject;
    private boolean createUser;
    private boolean updateUser;
    private boolean manageGroup;
    private boolean allowAccessLockedContent;
    private boolean manageRefProject;
    private boolean changeProjectOptions;
    private boolean configProjectStereotype;
    private boolean configDefaultTaggedValues;
    private boolean configRequirements;
    private boolean projectManagementLookups;
    private boolean businessRuleKeywords;
    private boolean configViewpoints;
    private boolean twCreateTag;
    private boolean twCreateBranch;
    private boolean twMergeBranch;
    private boolean twDeleteBranch;
    private boolean configDesignPattern;
    private boolean changeDocTemplate;
    private boolean configUxStatus;
    private boolean manageTaskPoolStatus;
    private boolean manageJITWorkItems;
    private boolean autoMirrorModel;
    private boolean customProcessCanvas;
    private boolean manageTaskTag;
    private String userGroupId;
    private boolean manageProcessBlueprint;
    private boolean managePlugins;
    private boolean manageTemplateProjects;
    private boolean defaultForNewUser;
    private short defaultNewProjectPermission;
    private boolean manageProjectPublish;
    private boolean createGroup;
    private boolean updateGroup;
    private boolean manageFolder;

    public String getName() { return name; }
    public String getDescription() { return description; }
    public boolean getActive() { return active; }
    public boolean getDeleted() { return deleted; }
    public boolean getCreateTWProject() { return createTWProject; }
    public boolean getUpdateTWProject() { return updateTWProject; }
    public boolean getDeleteTWProject() { return deleteTWProject; }
    public boolean getCreateUser() { return createUser; }
    public boolean getUpdateUser() { return updateUser; }
    public boolean getManageGroup() { return manageGroup; }
    public boolean getAllowAccessLockedContent() { return allowAccessLockedContent; }
    public boolean getManageRefProject() { return manageRefProject; }
    public boolean getChangeProjectOptions() { return changeProjectOptions; }
    public boolean getConfigProjectStereotype() { return configProjectStereotype; }
    public boolean getConfigDefaultTaggedValues() { return configDefaultTaggedValues; }
    public boolean getConfigRequirements() { return configRequirements; }
    public boolean getProjectManagementLookups() { return projectManagementLookups; }
    public boolean getBusinessRuleKeywords() { return businessRuleKeywords; }
    public boolean getConfigViewpoints() { return configViewpoints; }
    public boolean getTwCreateTag() { return twCreateTag; }
    public boolean getTwCreateBranch() { return twCreateBranch; }
    public boolean getTwMergeBranch() { return twMergeBranch; }
    public boolean getTwDeleteBranch() { return twDeleteBranch; }
    public boolean getConfigDesignPattern() { return configDesignPattern; }
    public boolean getChangeDocTemplate() { return changeDocTemplate; }
    public boolean getConfigUxStatus() { return configUxStatus; }
    public boolean getManageTaskPoolStatus() { return manageTaskPoolStatus; }
    public boolean getManageJITWorkItems() { return manageJITWorkItems; }
    public boolean getAutoMirrorModel() { return autoMirrorModel; }
    public boolean getCustomProcessCanvas() { return customProcessCanvas; }
    public boolean getManageTaskTag() { return manageTaskTag; }
    public String getUserGroupId() { return userGroupId; }
    public boolean getManageProcessBlueprint() { return manageProcessBlueprint; }
    public boolean getManagePlugins() { return managePlugins; }
    public boolean getManageTemplateProjects() { return manageTemplateProjects; }
    public boolean getDefaultForNewUser() { return defaultForNewUser; }
    public short getDefaultNewProjectPermission() { return defaultNewProjectPermission; }
    public boolean getManageProjectPublish() { return manageProjectPublish; }
    public boolean getCreateGroup() { return createGroup; }
    public boolean getUpdateGroup() { return updateGroup; }
    public boolean getManageFolder() { return manageFolder; }
    public void setName(String name) { this.name = name; }
}

/*
 * Flat copy of a VPUserGroup's fields for mirroring into the query database. from fills every
 * field, reading each getter once with no checks or conversions beyond wrapping the twId. It keeps
 * three ids side by side: id from the twId, ormId from getId and userGroupId from getUserGroupId.
 */
package app.biz;

import com.vp.vpserver.server.model.VPUserGroup;

/**
 * A user group and its permission flags, as the query database mirrors them.
 */
public class UserGroup {
    /**
     * The twId-based id, kept apart from ormId and userGroupId.
     */
    public VpUserGroupRef id;
    public int ormId;
    public String name;
    public String description;
    /**
     * active and deleted are separate flags, each copied as is; the code sets no rule between
     * them.
     */
    public boolean active;
    public boolean deleted;
    /**
     * A plain int here, not wrapped in a VpOrganizationRef.
     */
    public int orgId;
    /**
     * Each boolean from here down mirrors the VPUserGroup getter of the same name.
     */
    public boolean createTWProject;
    public boolean updateTWProject;
    public boolean deleteTWProject;
    public boolean createUser;
    public boolean updateUser;
    public boolean manageGroup;
    public boolean allowAccessLockedContent;
    public boolean manageRefProject;
    public boolean changeProjectOptions;
    public boolean configProjectStereotype;
    public boolean configDefaultTaggedValues;
    public boolean configRequirements;
    public boolean projectManagementLookups;
    public boolean businessRuleKeywords;
    public boolean configViewpoints;
    public boolean twCreateTag;
    public boolean twCreateBranch;
    public boolean twMergeBranch;
    public boolean twDeleteBranch;
    public boolean configDesignPattern;
    public boolean changeDocTemplate;
    public boolean configUxStatus;
    public boolean manageTaskPoolStatus;
    public boolean manageJITWorkItems;
    public boolean autoMirrorModel;
    public boolean customProcessCanvas;
    public boolean manageTaskTag;
    /**
     * A string copied separately from id and ormId; nothing compares the three.
     */
    public String userGroupId;
    public boolean manageProcessBlueprint;
    public boolean managePlugins;
    public boolean manageTemplateProjects;
    public boolean defaultForNewUser;
    /**
     * The only short field; its value passes through with no mapping.
     */
    public short defaultNewProjectPermission;
    public boolean manageProjectPublish;
    public boolean createGroup;
    public boolean updateGroup;
    public boolean manageFolder;

    /**
     * Builds a new instance per call, so changes to the result never reach the VPUserGroup; a null
     * argument throws NullPointerException at the first getter.
     */
    public static UserGroup from(VPUserGroup m) {
        UserGroup r = new UserGroup();
        r.id = new VpUserGroupRef(m.getTwId());
        r.ormId = m.getId();
        r.name = m.getName();
        r.description = m.getDescription();
        r.active = m.getActive();
        r.deleted = m.getDeleted();
        r.orgId = m.getOrgId();
        r.createTWProject = m.getCreateTWProject();
        r.updateTWProject = m.getUpdateTWProject();
        r.deleteTWProject = m.getDeleteTWProject();
        r.createUser = m.getCreateUser();
        r.updateUser = m.getUpdateUser();
        r.manageGroup = m.getManageGroup();
        r.allowAccessLockedContent = m.getAllowAccessLockedContent();
        r.manageRefProject = m.getManageRefProject();
        r.changeProjectOptions = m.getChangeProjectOptions();
        r.configProjectStereotype = m.getConfigProjectStereotype();
        r.configDefaultTaggedValues = m.getConfigDefaultTaggedValues();
        r.configRequirements = m.getConfigRequirements();
        r.projectManagementLookups = m.getProjectManagementLookups();
        r.businessRuleKeywords = m.getBusinessRuleKeywords();
        r.configViewpoints = m.getConfigViewpoints();
        r.twCreateTag = m.getTwCreateTag();
        r.twCreateBranch = m.getTwCreateBranch();
        r.twMergeBranch = m.getTwMergeBranch();
        r.twDeleteBranch = m.getTwDeleteBranch();
        r.configDesignPattern = m.getConfigDesignPattern();
        r.changeDocTemplate = m.getChangeDocTemplate();
        r.configUxStatus = m.getConfigUxStatus();
        r.manageTaskPoolStatus = m.getManageTaskPoolStatus();
        r.manageJITWorkItems = m.getManageJITWorkItems();
        r.autoMirrorModel = m.getAutoMirrorModel();
        r.customProcessCanvas = m.getCustomProcessCanvas();
        r.manageTaskTag = m.getManageTaskTag();
        r.userGroupId = m.getUserGroupId();
        r.manageProcessBlueprint = m.getManageProcessBlueprint();
        r.managePlugins = m.getManagePlugins();
        r.manageTemplateProjects = m.getManageTemplateProjects();
        r.defaultForNewUser = m.getDefaultForNewUser();
        // Assigned straight to a short, with no range check.
        r.defaultNewProjectPermission = m.getDefaultNewProjectPermission();
        r.manageProjectPublish = m.getManageProjectPublish();
        r.createGroup = m.getCreateGroup();
        r.updateGroup = m.getUpdateGroup();
        r.manageFolder = m.getManageFolder();
        return r;
    }
}

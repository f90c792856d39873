/*
 * Flat copy of a VPUser_TWProject, the link between a user, a project and a branch, filled by
 * from. The three linked objects are kept only as id wrappers, not as full objects. Most project
 * permissions are boxed Booleans, so they can carry null, while the remaining flags are primitive
 * booleans.
 */
package app.biz;

import com.vp.vpserver.server.model.VPUser_TWProject;

/**
 * A user's access to a project (and branch) as the query database mirrors it.
 */
public class UserProject {
    public VpUserTwProjectRef id;
    public int ormId;
    public BranchRef twBranch;
    /**
     * Null when the model has no user; otherwise only the user's twId is kept.
     */
    public VpUserRef vpUser;
    public TwProjectRef twProject;
    public boolean updateProject;
    /**
     * Stored as the string the model gives, with no parsing.
     */
    public String latestCheckoutVersion;
    public int orgId;
    /**
     * These Boolean fields can hold null, so an absent value stays distinguishable from false.
     */
    public Boolean allowAccessLockedContent;
    public Boolean changeProjectOptions;
    public Boolean manageReferenceProject;
    public Boolean configProjectStereotype;
    public Boolean configDefaultTaggedValues;
    public Boolean configRequirements;
    public Boolean configViewpoints;
    public Boolean projectManagementLookups;
    public Boolean businessRuleKeywords;
    public Boolean configDesignPattern;
    public Boolean changeDocTemplate;
    public Boolean configUxStatus;
    public Boolean manageTaskPoolStatus;
    public Boolean twCreateTag;
    public Boolean twCreateBranch;
    public Boolean twMergeBranch;
    public Boolean twDeleteBranch;
    public Boolean manageMember;
    /**
     * From here on the flags are primitive booleans and always hold true or false.
     */
    public boolean autoMirrorModel;
    public boolean customProcessCanvas;
    public boolean allowPostTaskComment;
    public boolean manageProjectPublish;
    public boolean isReviewer;

    /**
     * Each call builds a new instance. The user and project links are null-checked before their
     * twId is read, the branch is left to BranchRef.fromBranch, and a null argument throws
     * NullPointerException at getTwId.
     */
    public static UserProject from(VPUser_TWProject m) {
        UserProject r = new UserProject();
        r.id = new VpUserTwProjectRef(m.getTwId());
        r.ormId = m.getId();
        r.twBranch = BranchRef.fromBranch(m.gettWBranch());
        r.vpUser = m.getvPUser() == null ? null : new VpUserRef(m.getvPUser().getTwId());
        r.twProject = m.gettWProject() == null ? null : new TwProjectRef(m.gettWProject().getTwId());
        r.updateProject = m.getUpdateProject();
        r.latestCheckoutVersion = m.getLatestCheckoutVersion();
        r.orgId = m.getOrgId();
        r.allowAccessLockedContent = m.getAllowAccessLockedContent();
        r.changeProjectOptions = m.getChangeProjectOptions();
        r.manageReferenceProject = m.getManageReferenceProject();
        r.configProjectStereotype = m.getConfigProjectStereotype();
        r.configDefaultTaggedValues = m.getConfigDefaultTaggedValues();
        r.configRequirements = m.getConfigRequirements();
        r.configViewpoints = m.getConfigViewpoints();
        r.projectManagementLookups = m.getProjectManagementLookups();
        r.businessRuleKeywords = m.getBusinessRuleKeywords();
        r.configDesignPattern = m.getConfigDesignPattern();
        r.changeDocTemplate = m.getChangeDocTemplate();
        r.configUxStatus = m.getConfigUxStatus();
        r.manageTaskPoolStatus = m.getManageTaskPoolStatus();
        r.twCreateTag = m.getTwCreateTag();
        r.twCreateBranch = m.getTwCreateBranch();
        r.twMergeBranch = m.getTwMergeBranch();
        r.twDeleteBranch = m.getTwDeleteBranch();
        r.manageMember = m.getManageMember();
        r.autoMirrorModel = m.getAutoMirrorModel();
        r.customProcessCanvas = m.getCustomProcessCanvas();
        r.allowPostTaskComment = m.getAllowPostTaskComment();
        r.manageProjectPublish = m.getManageProjectPublish();
        r.isReviewer = m.getIsReviewer();
        return r;
    }
}

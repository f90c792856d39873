/*
 * Turns server model records into JSONObject values, one static method per record kind, with no
 * state shared between calls. Each method builds a fresh object, writes a fixed "modelType" tag
 * first, and then copies the record's public fields one by one under keys that mostly match the
 * field names. Fields that point at other records are cut down to their id strings through the
 * putRef helpers, which write nothing for a null reference. Passing a null record throws
 * NullPointerException at the first field read.
 */
package app.biz;

import org.json.JSONObject;

import app.jdbc.JsonUtil;

/**
 * Only static methods live here, so callers need no instance. Every public method returns a new
 * JSONObject that the caller owns.
 */
public class ModelJsonMapper {
    /**
     * Serializes an Organization record. Apart from the id, every field is a primitive or a String
     * passed straight to JsonUtil.put.
     */
    public static JSONObject vpOrganizationToJson(Organization m) {
        JSONObject json = new JSONObject();
        // Each method writes its own literal tag with the "VPServer_" prefix, so renaming one
        // changes what every consumer of that record's JSON sees under "modelType".
        String modelType = "VPServer_VPOrganization";
        JsonUtil.put(json, "modelType", modelType);
        VpOrganizationRef id = m.id;
        // The "id" key is added only when the ref is non-null, because putRefVpOrganization returns
        // early on null. A reader of this JSON has to allow "id" to be absent.
        putRefVpOrganization(json, "id", id);

        // ormId is copied as the plain int, so a value of 0 is written as 0; no zero check runs
        // anywhere in these mapping methods.
        int ormId = m.ormId;
        JsonUtil.put(json, "ormId", ormId);

        // name and domain are copied exactly as stored, and whatever the record holds, null or
        // empty text included, goes straight to JsonUtil.put.
        String name = m.name;
        JsonUtil.put(json, "name", name);

        String domain = m.domain;
        JsonUtil.put(json, "domain", domain);

        // Date-like fields such as createDate, expiryDate and lockEndDate are already Strings in
        // the record, so no formatting happens and the text reaches the JSON unchanged.
        String createDate = m.createDate;
        JsonUtil.put(json, "createDate", createDate);

        String repositoryFolder = m.repositoryFolder;
        JsonUtil.put(json, "repositoryFolder", repositoryFolder);

        // The disk figures are longs, so sizes beyond the int range pass through without
        // truncation.
        long currentDiskUsage = m.currentDiskUsage;
        JsonUtil.put(json, "currentDiskUsage", currentDiskUsage);

        long diskUsageLimit = m.diskUsageLimit;
        JsonUtil.put(json, "diskUsageLimit", diskUsageLimit);

        String expiryDate = m.expiryDate;
        JsonUtil.put(json, "expiryDate", expiryDate);

        String sn = m.sn;
        JsonUtil.put(json, "sn", sn);

        String product = m.product;
        JsonUtil.put(json, "product", product);

        boolean upgradePending = m.upgradePending;
        JsonUtil.put(json, "upgradePending", upgradePending);

        // docTemplateLastSyncAt is a raw long, not a formatted date like the String date fields
        // above, so readers get a number for this key.
        long docTemplateLastSyncAt = m.docTemplateLastSyncAt;
        JsonUtil.put(json, "docTemplateLastSyncAt", docTemplateLastSyncAt);

        // The showPane values are Strings in the record, not booleans, and are passed through as
        // text, so a reader should not expect JSON true or false under these keys.
        String showPaneDiagramNavigator = m.showPaneDiagramNavigator;
        JsonUtil.put(json, "showPaneDiagramNavigator", showPaneDiagramNavigator);

        String showPaneModelExplorer = m.showPaneModelExplorer;
        JsonUtil.put(json, "showPaneModelExplorer", showPaneModelExplorer);

        String showPaneClassRepository = m.showPaneClassRepository;
        JsonUtil.put(json, "showPaneClassRepository", showPaneClassRepository);

        String showPaneLogicalView = m.showPaneLogicalView;
        JsonUtil.put(json, "showPaneLogicalView", showPaneLogicalView);

        String serverBaseUrl = m.serverBaseUrl;
        JsonUtil.put(json, "serverBaseUrl", serverBaseUrl);

        String before141 = m.before141;
        JsonUtil.put(json, "before141", before141);

        // The permission flags are primitive booleans, so the record cannot hold null for them and
        // each key gets a definite true or false.
        boolean allowCreateProject = m.allowCreateProject;
        JsonUtil.put(json, "allowCreateProject", allowCreateProject);

        boolean allowCreateMember = m.allowCreateMember;
        JsonUtil.put(json, "allowCreateMember", allowCreateMember);

        String confirmationToken = m.confirmationToken;
        JsonUtil.put(json, "confirmationToken", confirmationToken);

        boolean supportGoogleAccount = m.supportGoogleAccount;
        JsonUtil.put(json, "supportGoogleAccount", supportGoogleAccount);

        String showPaneDiagramBacklog = m.showPaneDiagramBacklog;
        JsonUtil.put(json, "showPaneDiagramBacklog", showPaneDiagramBacklog);

        String evaluationExpiryDate = m.evaluationExpiryDate;
        JsonUtil.put(json, "evaluationExpiryDate", evaluationExpiryDate);

        boolean vpDesktopOptions = m.vpDesktopOptions;
        JsonUtil.put(json, "vpDesktopOptions", vpDesktopOptions);

        String type = m.type;
        JsonUtil.put(json, "type", type);

        String restrictedEmailDomains = m.restrictedEmailDomains;
        JsonUtil.put(json, "restrictedEmailDomains", restrictedEmailDomains);

        // workspaceId is a plain String rather than a reference, so it goes to JsonUtil.put
        // directly instead of through a putRef helper.
        String workspaceId = m.workspaceId;
        JsonUtil.put(json, "workspaceId", workspaceId);

        String activateDate = m.activateDate;
        JsonUtil.put(json, "activateDate", activateDate);

        String lockEndDate = m.lockEndDate;
        JsonUtil.put(json, "lockEndDate", lockEndDate);

        String csAccountEmail = m.csAccountEmail;
        JsonUtil.put(json, "csAccountEmail", csAccountEmail);

        // These two keys begin with a capital letter, unlike the field names and every other key
        // here, so readers must look them up with exactly this spelling.
        long currentOnlineStorageUsage = m.currentOnlineStorageUsage;
        JsonUtil.put(json, "CurrentOnlineStorageUsage", currentOnlineStorageUsage);

        long onlineStorageUsageLimit = m.onlineStorageUsageLimit;
        JsonUtil.put(json, "OnlineStorageUsageLimit", onlineStorageUsageLimit);

        int ttsQuota = m.ttsQuota;
        JsonUtil.put(json, "ttsQuota", ttsQuota);

        boolean deletePending = m.deletePending;
        JsonUtil.put(json, "deletePending", deletePending);

        String spaceBaseUrl = m.spaceBaseUrl;
        JsonUtil.put(json, "spaceBaseUrl", spaceBaseUrl);

        // Only primitives, Strings and id strings were copied, so later changes to the record do
        // not reach the returned object.
        return json;
    }

    /**
     * Serializes a Project record. Its own id and its folder link go through putRef helpers, and
     * everything else is copied as a plain value.
     */
    public static JSONObject twProjectToJson(Project m) {
        JSONObject json = new JSONObject();
        String modelType = "VPServer_TWProject";
        JsonUtil.put(json, "modelType", modelType);
        // A project whose id ref is null comes out with no "id" key.
        TwProjectRef id = m.id;
        putRefTwProject(json, "id", id);

        int ormId = m.ormId;
        JsonUtil.put(json, "ormId", ormId);

        // twId is a separate String field, written in addition to the ref under "id" and not
        // derived from it.
        String twId = m.twId;
        JsonUtil.put(json, "twId", twId);

        String name = m.name;
        JsonUtil.put(json, "name", name);

        String description = m.description;
        JsonUtil.put(json, "description", description);

        String projectDir = m.projectDir;
        JsonUtil.put(json, "projectDir", projectDir);

        // version is an int copied as is; the branch JSON uses the same key for the branch's own
        // version field.
        int version = m.version;
        JsonUtil.put(json, "version", version);

        boolean active = m.active;
        JsonUtil.put(json, "active", active);

        String dateTime = m.dateTime;
        JsonUtil.put(json, "dateTime", dateTime);

        // purgeRepositoryCount is written under the same key for both projects and branches.
        int purgeRepositoryCount = m.purgeRepositoryCount;
        JsonUtil.put(json, "purgeRepositoryCount", purgeRepositoryCount);

        boolean deleted = m.deleted;
        JsonUtil.put(json, "deleted", deleted);

        boolean publisher = m.publisher;
        JsonUtil.put(json, "publisher", publisher);

        // orgId is a bare int here, not an organization ref, so putRefVpOrganization does not
        // handle it.
        int orgId = m.orgId;
        JsonUtil.put(json, "orgId", orgId);

        // projectDiskUsage, fileDiskUsage and postmaniDiskUsage are separate longs, and no total
        // is computed, so a reader that needs the sum must add them itself.
        long projectDiskUsage = m.projectDiskUsage;
        JsonUtil.put(json, "projectDiskUsage", projectDiskUsage);

        long fileDiskUsage = m.fileDiskUsage;
        JsonUtil.put(json, "fileDiskUsage", fileDiskUsage);

        long postmaniDiskUsage = m.postmaniDiskUsage;
        JsonUtil.put(json, "postmaniDiskUsage", postmaniDiskUsage);

        // diskUsageOutDatedSinceRevision is a String even though revisions elsewhere are ints, so
        // it reaches the JSON as text.
        String diskUsageOutDatedSinceRevision = m.diskUsageOutDatedSinceRevision;
        JsonUtil.put(json, "diskUsageOutDatedSinceRevision", diskUsageOutDatedSinceRevision);

        String keyDiagramTwId = m.keyDiagramTwId;
        JsonUtil.put(json, "keyDiagramTwId", keyDiagramTwId);

        // keyDiagramOutdatedPriority is a boxed Integer and can hold null, unlike the int fields
        // around it; JsonUtil.put decides how a null is stored.
        Integer keyDiagramOutdatedPriority = m.keyDiagramOutdatedPriority;
        JsonUtil.put(json, "keyDiagramOutdatedPriority", keyDiagramOutdatedPriority);

        boolean tasifier = m.tasifier;
        JsonUtil.put(json, "tasifier", tasifier);

        long tasifierDiskUsage = m.tasifierDiskUsage;
        JsonUtil.put(json, "tasifierDiskUsage", tasifierDiskUsage);

        int projectId = m.projectId;
        JsonUtil.put(json, "projectId", projectId);

        String displayName = m.displayName;
        JsonUtil.put(json, "displayName", displayName);

        boolean publisherBulkShare = m.publisherBulkShare;
        JsonUtil.put(json, "publisherBulkShare", publisherBulkShare);

        boolean uexceler = m.uexceler;
        JsonUtil.put(json, "uexceler", uexceler);

        long uexcelerDiskUsage = m.uexcelerDiskUsage;
        JsonUtil.put(json, "uexcelerDiskUsage", uexcelerDiskUsage);

        // lastUserStoryUserIdValue, uexcelerModifiedAt and lastTermDeletedAt are longs copied as
        // raw numbers.
        long lastUserStoryUserIdValue = m.lastUserStoryUserIdValue;
        JsonUtil.put(json, "lastUserStoryUserIdValue", lastUserStoryUserIdValue);

        long uexcelerModifiedAt = m.uexcelerModifiedAt;
        JsonUtil.put(json, "uexcelerModifiedAt", uexcelerModifiedAt);

        boolean uxUseCaseStatement = m.uxUseCaseStatement;
        JsonUtil.put(json, "uxUseCaseStatement", uxUseCaseStatement);

        long lastTermDeletedAt = m.lastTermDeletedAt;
        JsonUtil.put(json, "lastTermDeletedAt", lastTermDeletedAt);

        // A null folder ref leaves out the "projectFolder" key entirely; otherwise only the
        // folder's id string is written.
        TwProjectFolderRef projectFolder = m.projectFolder;
        putRefTwProjectFolder(json, "projectFolder", projectFolder);

        // maxRisk, maxEffort and sprintDuration are ints passed through with no range check.
        int maxRisk = m.maxRisk;
        JsonUtil.put(json, "maxRisk", maxRisk);

        int maxEffort = m.maxEffort;
        JsonUtil.put(json, "maxEffort", maxEffort);

        int sprintDuration = m.sprintDuration;
        JsonUtil.put(json, "sprintDuration", sprintDuration);

        boolean scrum = m.scrum;
        JsonUtil.put(json, "scrum", scrum);

        // status, affinityPointCalMode and userStoryMapStructure are shorts written as plain
        // numbers, with no mapping to names.
        short status = m.status;
        JsonUtil.put(json, "status", status);

        String affinityColTitle = m.affinityColTitle;
        JsonUtil.put(json, "affinityColTitle", affinityColTitle);

        String affinityRowTitle = m.affinityRowTitle;
        JsonUtil.put(json, "affinityRowTitle", affinityRowTitle);

        short affinityPointCalMode = m.affinityPointCalMode;
        JsonUtil.put(json, "affinityPointCalMode", affinityPointCalMode);

        String extendSubscription = m.extendSubscription;
        JsonUtil.put(json, "extendSubscription", extendSubscription);

        String uexcelerVpId = m.uexcelerVpId;
        JsonUtil.put(json, "uexcelerVpId", uexcelerVpId);

        short userStoryMapStructure = m.userStoryMapStructure;
        JsonUtil.put(json, "userStoryMapStructure", userStoryMapStructure);

        boolean sprintDurationSkipHoliday = m.sprintDurationSkipHoliday;
        JsonUtil.put(json, "sprintDurationSkipHoliday", sprintDurationSkipHoliday);

        // The two modify revision ints are copied as is and are not checked against the revision
        // records that twProjectRevisionToJson serializes.
        int modifyReferenceProjectRevision = m.modifyReferenceProjectRevision;
        JsonUtil.put(json, "modifyReferenceProjectRevision", modifyReferenceProjectRevision);

        int modifyProcessRevision = m.modifyProcessRevision;
        JsonUtil.put(json, "modifyProcessRevision", modifyProcessRevision);

        long formsDiskUsage = m.formsDiskUsage;
        JsonUtil.put(json, "formsDiskUsage", formsDiskUsage);

        // query is the last key written for a project, and a new Project field shows up in the
        // JSON only if it gets its own read and put here.
        boolean query = m.query;
        JsonUtil.put(json, "query", query);

        return json;
    }

    /**
     * Serializes a Branch record, which repeats many project-level fields, such as disk usage and
     * the publisher flags, next to its link to the owning project.
     */
    public static JSONObject twBranchToJson(Branch m) {
        JSONObject json = new JSONObject();
        String modelType = "VPServer_TWBranch";
        JsonUtil.put(json, "modelType", modelType);
        BranchRef id = m.id;
        putRefBranch(json, "id", id);

        int ormId = m.ormId;
        JsonUtil.put(json, "ormId", ormId);

        String twId = m.twId;
        JsonUtil.put(json, "twId", twId);

        // The value comes from branchName, so the "name" and "branchName" keys always carry the
        // same value.
        String name = m.branchName;
        JsonUtil.put(json, "name", name);

        // The owning project is stored only as its id under "twProject", and a null project ref
        // leaves that key out.
        TwProjectRef twProject = m.twProject;
        putRefTwProject(json, "twProject", twProject);

        String branchName = m.branchName;
        JsonUtil.put(json, "branchName", branchName);

        // branchType and copyFromRevision are ints passed through unchanged, with no mapping to
        // names.
        int branchType = m.branchType;
        JsonUtil.put(json, "branchType", branchType);

        String copyFromPath = m.copyFromPath;
        JsonUtil.put(json, "copyFromPath", copyFromPath);

        int copyFromRevision = m.copyFromRevision;
        JsonUtil.put(json, "copyFromRevision", copyFromRevision);

        // projectDir and dateTime are read from the branch record itself, not from its project.
        String projectDir = m.projectDir;
        JsonUtil.put(json, "projectDir", projectDir);

        String dateTime = m.dateTime;
        JsonUtil.put(json, "dateTime", dateTime);

        int version = m.version;
        JsonUtil.put(json, "version", version);

        // The branch flag is written under "delete", while projects and groups use "deleted", so
        // readers that handle both kinds need both key names.
        boolean delete = m.delete;
        JsonUtil.put(json, "delete", delete);

        int purgeRepositoryCount = m.purgeRepositoryCount;
        JsonUtil.put(json, "purgeRepositoryCount", purgeRepositoryCount);

        boolean publisher = m.publisher;
        JsonUtil.put(json, "publisher", publisher);

        // orgId is a bare int here too and is not resolved to an organization ref.
        int orgId = m.orgId;
        JsonUtil.put(json, "orgId", orgId);

        long projectDiskUsage = m.projectDiskUsage;
        JsonUtil.put(json, "projectDiskUsage", projectDiskUsage);

        long fileDiskUsage = m.fileDiskUsage;
        JsonUtil.put(json, "fileDiskUsage", fileDiskUsage);

        long postmaniDiskUsage = m.postmaniDiskUsage;
        JsonUtil.put(json, "postmaniDiskUsage", postmaniDiskUsage);

        String diskUsageOutDatedSinceRevision = m.diskUsageOutDatedSinceRevision;
        JsonUtil.put(json, "diskUsageOutDatedSinceRevision", diskUsageOutDatedSinceRevision);

        String keyDiagramTwId = m.keyDiagramTwId;
        JsonUtil.put(json, "keyDiagramTwId", keyDiagramTwId);

        Integer keyDiagramOutdatedPriority = m.keyDiagramOutdatedPriority;
        JsonUtil.put(json, "keyDiagramOutdatedPriority", keyDiagramOutdatedPriority);

        boolean publisherBulkShare = m.publisherBulkShare;
        JsonUtil.put(json, "publisherBulkShare", publisherBulkShare);

        return json;
    }

    /**
     * Serializes one revision entry, which refers to both a project and a branch by id.
     */
    public static JSONObject twProjectRevisionToJson(ProjectRevision m) {
        JSONObject json = new JSONObject();
        String modelType = "VPServer_TWProjectRevision";
        JsonUtil.put(json, "modelType", modelType);
        TwProjectRevisionRef id = m.id;
        putRefTwProjectRevision(json, "id", id);

        int ormId = m.ormId;
        JsonUtil.put(json, "ormId", ormId);

        TwProjectRef twProject = m.twProject;
        putRefTwProject(json, "twProject", twProject);

        // putRefBranch writes the id string the BranchRef was built with, or nothing if the ref is
        // null.
        BranchRef twBranch = m.twBranch;
        putRefBranch(json, "twBranch", twBranch);

        // revision and vppRevision are separate int counters, copied side by side with no check
        // that they agree.
        int revision = m.revision;
        JsonUtil.put(json, "revision", revision);

        // checkInTime is a String and is passed through as text.
        String checkInTime = m.checkInTime;
        JsonUtil.put(json, "checkInTime", checkInTime);

        String checkInUserName = m.checkInUserName;
        JsonUtil.put(json, "checkInUserName", checkInUserName);

        String checkInDescription = m.checkInDescription;
        JsonUtil.put(json, "checkInDescription", checkInDescription);

        int vppRevision = m.vppRevision;
        JsonUtil.put(json, "vppRevision", vppRevision);

        int orgId = m.orgId;
        JsonUtil.put(json, "orgId", orgId);

        return json;
    }

    /**
     * Serializes a folder record; folder nesting appears in the JSON only as parent ids.
     */
    public static JSONObject twProjectFolderToJson(FolderRecord m) {
        JSONObject json = new JSONObject();
        String modelType = "VPServer_TWProjectFolder";
        JsonUtil.put(json, "modelType", modelType);
        TwProjectFolderRef id = m.id;
        putRefTwProjectFolder(json, "id", id);

        int ormId = m.ormId;
        JsonUtil.put(json, "ormId", ormId);

        // A null parent ref leaves out the "parent" key, so a reader can tell a folder with no
        // parent only by the missing key.
        TwProjectFolderRef parent = m.parent;
        putRefTwProjectFolder(json, "parent", parent);

        int orgId = m.orgId;
        JsonUtil.put(json, "orgId", orgId);

        String name = m.name;
        JsonUtil.put(json, "name", name);

        return json;
    }

    /**
     * Serializes a user record: its id, a link to the separate user info record, and a long run of
     * permission flags and license strings.
     */
    public static JSONObject vpUserToJson(User m) {
        JSONObject json = new JSONObject();
        String modelType = "VPServer_VPUser";
        JsonUtil.put(json, "modelType", modelType);
        VpUserRef id = m.id;
        putRefVpUser(json, "id", id);

        int ormId = m.ormId;
        JsonUtil.put(json, "ormId", ormId);

        // Only the id of the info record is written here; its name and email appear only in the
        // output of vpUserInfoToJson.
        VpUserInfoRef info = m.info;
        putRefVpUserInfo(json, "info", info);

        // Each flag below is a primitive boolean copied under the field's own name, so adding a
        // flag takes one field read and one put here.
        boolean systemUser = m.systemUser;
        JsonUtil.put(json, "systemUser", systemUser);

        boolean adminSystem = m.adminSystem;
        JsonUtil.put(json, "adminSystem", adminSystem);

        boolean adminRole = m.adminRole;
        JsonUtil.put(json, "adminRole", adminRole);

        boolean createUser = m.createUser;
        JsonUtil.put(json, "createUser", createUser);

        boolean updateUser = m.updateUser;
        JsonUtil.put(json, "updateUser", updateUser);

        boolean deleteUser = m.deleteUser;
        JsonUtil.put(json, "deleteUser", deleteUser);

        boolean accessTeamwork = m.accessTeamwork;
        JsonUtil.put(json, "accessTeamwork", accessTeamwork);

        // twActive and evActive are independent fields, so the output can show a user active for
        // one and not the other.
        boolean twActive = m.twActive;
        JsonUtil.put(json, "twActive", twActive);

        boolean createTWProject = m.createTWProject;
        JsonUtil.put(json, "createTWProject", createTWProject);

        boolean updateTWProject = m.updateTWProject;
        JsonUtil.put(json, "updateTWProject", updateTWProject);

        boolean deleteTWProject = m.deleteTWProject;
        JsonUtil.put(json, "deleteTWProject", deleteTWProject);

        boolean accessElaborview = m.accessElaborview;
        JsonUtil.put(json, "accessElaborview", accessElaborview);

        boolean evActive = m.evActive;
        JsonUtil.put(json, "evActive", evActive);

        boolean evProjectOwner = m.evProjectOwner;
        JsonUtil.put(json, "evProjectOwner", evProjectOwner);

        boolean evReviewer = m.evReviewer;
        JsonUtil.put(json, "evReviewer", evReviewer);

        boolean evProjectOwnerEmailNotify = m.evProjectOwnerEmailNotify;
        JsonUtil.put(json, "evProjectOwnerEmailNotify", evProjectOwnerEmailNotify);

        boolean evReviewerEmailNotify = m.evReviewerEmailNotify;
        JsonUtil.put(json, "evReviewerEmailNotify", evReviewerEmailNotify);

        boolean allowAccessLockedContent = m.allowAccessLockedContent;
        JsonUtil.put(json, "allowAccessLockedContent", allowAccessLockedContent);

        boolean manageRefProject = m.manageRefProject;
        JsonUtil.put(json, "manageRefProject", manageRefProject);

        boolean changeProjectOptions = m.changeProjectOptions;
        JsonUtil.put(json, "changeProjectOptions", changeProjectOptions);

        boolean configProjectStereotype = m.configProjectStereotype;
        JsonUtil.put(json, "configProjectStereotype", configProjectStereotype);

        boolean configDefaultTaggedValues = m.configDefaultTaggedValues;
        JsonUtil.put(json, "configDefaultTaggedValues", configDefaultTaggedValues);

        boolean configRequirements = m.configRequirements;
        JsonUtil.put(json, "configRequirements", configRequirements);

        boolean projectManagementLookups = m.projectManagementLookups;
        JsonUtil.put(json, "projectManagementLookups", projectManagementLookups);

        boolean businessRuleKeywords = m.businessRuleKeywords;
        JsonUtil.put(json, "businessRuleKeywords", businessRuleKeywords);

        boolean twCreateTag = m.twCreateTag;
        JsonUtil.put(json, "twCreateTag", twCreateTag);

        boolean twCreateBranch = m.twCreateBranch;
        JsonUtil.put(json, "twCreateBranch", twCreateBranch);

        boolean twMergeBranch = m.twMergeBranch;
        JsonUtil.put(json, "twMergeBranch", twMergeBranch);

        boolean twDeleteBranch = m.twDeleteBranch;
        JsonUtil.put(json, "twDeleteBranch", twDeleteBranch);

        boolean pmViewer = m.pmViewer;
        JsonUtil.put(json, "pmViewer", pmViewer);

        int orgId = m.orgId;
        JsonUtil.put(json, "orgId", orgId);

        // inviteCode, acceptInviteAt and invitedByVPUserId are plain Strings; invitedByVPUserId is
        // a raw id string and does not go through putRefVpUser.
        String inviteCode = m.inviteCode;
        JsonUtil.put(json, "inviteCode", inviteCode);

        String acceptInviteAt = m.acceptInviteAt;
        JsonUtil.put(json, "acceptInviteAt", acceptInviteAt);

        String invitedByVPUserId = m.invitedByVPUserId;
        JsonUtil.put(json, "invitedByVPUserId", invitedByVPUserId);

        boolean managerRole = m.managerRole;
        JsonUtil.put(json, "managerRole", managerRole);

        boolean configViewpoints = m.configViewpoints;
        JsonUtil.put(json, "configViewpoints", configViewpoints);

        boolean configDesignPattern = m.configDesignPattern;
        JsonUtil.put(json, "configDesignPattern", configDesignPattern);

        boolean changeDocTemplate = m.changeDocTemplate;
        JsonUtil.put(json, "changeDocTemplate", changeDocTemplate);

        boolean configUxStatus = m.configUxStatus;
        JsonUtil.put(json, "configUxStatus", configUxStatus);

        // clientEvalExpiryDate and lastLoginAt are Strings passed through as text.
        String clientEvalExpiryDate = m.clientEvalExpiryDate;
        JsonUtil.put(json, "clientEvalExpiryDate", clientEvalExpiryDate);

        boolean manageTaskPoolStatus = m.manageTaskPoolStatus;
        JsonUtil.put(json, "manageTaskPoolStatus", manageTaskPoolStatus);

        boolean enableTaskNotify = m.enableTaskNotify;
        JsonUtil.put(json, "enableTaskNotify", enableTaskNotify);

        String lastLoginAt = m.lastLoginAt;
        JsonUtil.put(json, "lastLoginAt", lastLoginAt);

        boolean myTaskShowRole = m.myTaskShowRole;
        JsonUtil.put(json, "myTaskShowRole", myTaskShowRole);

        // The license fields are Strings passed through as text, without parsing or checks.
        String license = m.license;
        JsonUtil.put(json, "license", license);

        boolean manageJITWorkItems = m.manageJITWorkItems;
        JsonUtil.put(json, "manageJITWorkItems", manageJITWorkItems);

        String onlineLicense = m.onlineLicense;
        JsonUtil.put(json, "onlineLicense", onlineLicense);

        boolean autoMirrorModel = m.autoMirrorModel;
        JsonUtil.put(json, "autoMirrorModel", autoMirrorModel);

        boolean customProcessCanvas = m.customProcessCanvas;
        JsonUtil.put(json, "customProcessCanvas", customProcessCanvas);

        boolean manageTaskTag = m.manageTaskTag;
        JsonUtil.put(json, "manageTaskTag", manageTaskTag);

        String formsLicense = m.formsLicense;
        JsonUtil.put(json, "formsLicense", formsLicense);

        String tabularLicense = m.tabularLicense;
        JsonUtil.put(json, "tabularLicense", tabularLicense);

        boolean manageProcessBlueprint = m.manageProcessBlueprint;
        JsonUtil.put(json, "manageProcessBlueprint", manageProcessBlueprint);

        String infoartLicense = m.infoartLicense;
        JsonUtil.put(json, "infoartLicense", infoartLicense);

        boolean managePlugins = m.managePlugins;
        JsonUtil.put(json, "managePlugins", managePlugins);

        boolean manageTemplateProjects = m.manageTemplateProjects;
        JsonUtil.put(json, "manageTemplateProjects", manageTemplateProjects);

        boolean manageProjectPublish = m.manageProjectPublish;
        JsonUtil.put(json, "manageProjectPublish", manageProjectPublish);

        boolean createGroup = m.createGroup;
        JsonUtil.put(json, "createGroup", createGroup);

        boolean updateGroup = m.updateGroup;
        JsonUtil.put(json, "updateGroup", updateGroup);

        boolean manageFolder = m.manageFolder;
        JsonUtil.put(json, "manageFolder", manageFolder);

        return json;
    }

    /**
     * Serializes the user info record that a user points to through its info ref.
     */
    public static JSONObject vpUserInfoToJson(UserInfo m) {
        JSONObject json = new JSONObject();
        String modelType = "VPServer_VPUserInfo";
        JsonUtil.put(json, "modelType", modelType);
        VpUserInfoRef id = m.id;
        putRefVpUserInfo(json, "id", id);

        int ormId = m.ormId;
        JsonUtil.put(json, "ormId", ormId);

        String name = m.name;
        JsonUtil.put(json, "name", name);

        String email = m.email;
        JsonUtil.put(json, "email", email);

        // This active flag belongs to the info record and is separate from the twActive and
        // evActive flags on the user.
        boolean active = m.active;
        JsonUtil.put(json, "active", active);

        int orgId = m.orgId;
        JsonUtil.put(json, "orgId", orgId);

        // modifiedAt is a raw long, unlike the String timestamps the user record carries.
        long modifiedAt = m.modifiedAt;
        JsonUtil.put(json, "modifiedAt", modifiedAt);

        String profilePictureFilePath = m.profilePictureFilePath;
        JsonUtil.put(json, "profilePictureFilePath", profilePictureFilePath);

        String vpId = m.vpId;
        JsonUtil.put(json, "vpId", vpId);

        String baggageId = m.baggageId;
        JsonUtil.put(json, "baggageId", baggageId);

        return json;
    }

    /**
     * Serializes a user group. Most of its flags mirror those in vpUserToJson, but the set
     * differs: manageGroup, userGroupId, defaultForNewUser and defaultNewProjectPermission appear
     * only here.
     */
    public static JSONObject vpUserGroupToJson(UserGroup m) {
        JSONObject json = new JSONObject();
        String modelType = "VPServer_VPUserGroup";
        JsonUtil.put(json, "modelType", modelType);
        VpUserGroupRef id = m.id;
        putRefVpUserGroup(json, "id", id);

        int ormId = m.ormId;
        JsonUtil.put(json, "ormId", ormId);

        String name = m.name;
        JsonUtil.put(json, "name", name);

        String description = m.description;
        JsonUtil.put(json, "description", description);

        // active and deleted are independent fields, so both can be true at once in the output.
        boolean active = m.active;
        JsonUtil.put(json, "active", active);

        boolean deleted = m.deleted;
        JsonUtil.put(json, "deleted", deleted);

        int orgId = m.orgId;
        JsonUtil.put(json, "orgId", orgId);

        boolean createTWProject = m.createTWProject;
        JsonUtil.put(json, "createTWProject", createTWProject);

        boolean updateTWProject = m.updateTWProject;
        JsonUtil.put(json, "updateTWProject", updateTWProject);

        boolean deleteTWProject = m.deleteTWProject;
        JsonUtil.put(json, "deleteTWProject", deleteTWProject);

        boolean createUser = m.createUser;
        JsonUtil.put(json, "createUser", createUser);

        boolean updateUser = m.updateUser;
        JsonUtil.put(json, "updateUser", updateUser);

        boolean manageGroup = m.manageGroup;
        JsonUtil.put(json, "manageGroup", manageGroup);

        boolean allowAccessLockedContent = m.allowAccessLockedContent;
        JsonUtil.put(json, "allowAccessLockedContent", allowAccessLockedContent);

        boolean manageRefProject = m.manageRefProject;
        JsonUtil.put(json, "manageRefProject", manageRefProject);

        boolean changeProjectOptions = m.changeProjectOptions;
        JsonUtil.put(json, "changeProjectOptions", changeProjectOptions);

        boolean configProjectStereotype = m.configProjectStereotype;
        JsonUtil.put(json, "configProjectStereotype", configProjectStereotype);

        boolean configDefaultTaggedValues = m.configDefaultTaggedValues;
        JsonUtil.put(json, "configDefaultTaggedValues", configDefaultTaggedValues);

        boolean configRequirements = m.configRequirements;
        JsonUtil.put(json, "configRequirements", configRequirements);

        boolean projectManagementLookups = m.projectManagementLookups;
        JsonUtil.put(json, "projectManagementLookups", projectManagementLookups);

        boolean businessRuleKeywords = m.businessRuleKeywords;
        JsonUtil.put(json, "businessRuleKeywords", businessRuleKeywords);

        boolean configViewpoints = m.configViewpoints;
        JsonUtil.put(json, "configViewpoints", configViewpoints);

        boolean twCreateTag = m.twCreateTag;
        JsonUtil.put(json, "twCreateTag", twCreateTag);

        boolean twCreateBranch = m.twCreateBranch;
        JsonUtil.put(json, "twCreateBranch", twCreateBranch);

        boolean twMergeBranch = m.twMergeBranch;
        JsonUtil.put(json, "twMergeBranch", twMergeBranch);

        boolean twDeleteBranch = m.twDeleteBranch;
        JsonUtil.put(json, "twDeleteBranch", twDeleteBranch);

        boolean configDesignPattern = m.configDesignPattern;
        JsonUtil.put(json, "configDesignPattern", configDesignPattern);

        boolean changeDocTemplate = m.changeDocTemplate;
        JsonUtil.put(json, "changeDocTemplate", changeDocTemplate);

        boolean configUxStatus = m.configUxStatus;
        JsonUtil.put(json, "configUxStatus", configUxStatus);

        boolean manageTaskPoolStatus = m.manageTaskPoolStatus;
        JsonUtil.put(json, "manageTaskPoolStatus", manageTaskPoolStatus);

        boolean manageJITWorkItems = m.manageJITWorkItems;
        JsonUtil.put(json, "manageJITWorkItems", manageJITWorkItems);

        boolean autoMirrorModel = m.autoMirrorModel;
        JsonUtil.put(json, "autoMirrorModel", autoMirrorModel);

        boolean customProcessCanvas = m.customProcessCanvas;
        JsonUtil.put(json, "customProcessCanvas", customProcessCanvas);

        boolean manageTaskTag = m.manageTaskTag;
        JsonUtil.put(json, "manageTaskTag", manageTaskTag);

        // userGroupId is a plain String under its own key, separate from the group ref written
        // under "id".
        String userGroupId = m.userGroupId;
        JsonUtil.put(json, "userGroupId", userGroupId);

        boolean manageProcessBlueprint = m.manageProcessBlueprint;
        JsonUtil.put(json, "manageProcessBlueprint", manageProcessBlueprint);

        boolean managePlugins = m.managePlugins;
        JsonUtil.put(json, "managePlugins", managePlugins);

        boolean manageTemplateProjects = m.manageTemplateProjects;
        JsonUtil.put(json, "manageTemplateProjects", manageTemplateProjects);

        boolean defaultForNewUser = m.defaultForNewUser;
        JsonUtil.put(json, "defaultForNewUser", defaultForNewUser);

        // defaultNewProjectPermission is a short written as a plain number, with no mapping to
        // names.
        short defaultNewProjectPermission = m.defaultNewProjectPermission;
        JsonUtil.put(json, "defaultNewProjectPermission", defaultNewProjectPermission);

        boolean manageProjectPublish = m.manageProjectPublish;
        JsonUtil.put(json, "manageProjectPublish", manageProjectPublish);

        boolean createGroup = m.createGroup;
        JsonUtil.put(json, "createGroup", createGroup);

        boolean updateGroup = m.updateGroup;
        JsonUtil.put(json, "updateGroup", updateGroup);

        boolean manageFolder = m.manageFolder;
        JsonUtil.put(json, "manageFolder", manageFolder);

        return json;
    }

    /**
     * Serializes one group membership link. It carries no ormId, only its own id and the ids of
     * the group and user it joins.
     */
    public static JSONObject vpUserGroupUserToJson(GroupUserLink m) {
        JSONObject json = new JSONObject();
        String modelType = "VPServer_VPUserGroup_VPUser";
        JsonUtil.put(json, "modelType", modelType);
        VpUserGroupVpUserRef id = m.id;
        putRefVpUserGroupVpUser(json, "id", id);

        // The group and user refs go out under "groupId" and "userId", not under "vpUserGroup" and
        // "vpUser" as in the project access methods.
        VpUserGroupRef groupId = m.groupId;
        putRefVpUserGroup(json, "groupId", groupId);

        VpUserRef userId = m.userId;
        putRefVpUser(json, "userId", userId);

        return json;
    }

    /**
     * Serializes a user's access entry for a project and branch, with the permission flags stored
     * on that entry.
     */
    public static JSONObject vpUserTwProjectToJson(UserProject m) {
        JSONObject json = new JSONObject();
        String modelType = "VPServer_VPUser_TWProject";
        JsonUtil.put(json, "modelType", modelType);
        VpUserTwProjectRef id = m.id;
        putRefVpUserTwProject(json, "id", id);

        // This entry has an ormId, while the group membership link has none.
        int ormId = m.ormId;
        JsonUtil.put(json, "ormId", ormId);

        // The branch, user and project links are each optional in the output, because each putRef
        // call skips a null ref.
        BranchRef twBranch = m.twBranch;
        putRefBranch(json, "twBranch", twBranch);

        VpUserRef vpUser = m.vpUser;
        putRefVpUser(json, "vpUser", vpUser);

        TwProjectRef twProject = m.twProject;
        putRefTwProject(json, "twProject", twProject);

        boolean updateProject = m.updateProject;
        JsonUtil.put(json, "updateProject", updateProject);

        // latestCheckoutVersion is a String, unlike the int version fields on projects and
        // branches.
        String latestCheckoutVersion = m.latestCheckoutVersion;
        JsonUtil.put(json, "latestCheckoutVersion", latestCheckoutVersion);

        int orgId = m.orgId;
        JsonUtil.put(json, "orgId", orgId);

        // The flags from here down to manageMember are boxed Booleans and can hold null, unlike
        // the primitive flags from autoMirrorModel on; JsonUtil.put decides how a null is written.
        Boolean allowAccessLockedContent = m.allowAccessLockedContent;
        JsonUtil.put(json, "allowAccessLockedContent", allowAccessLockedContent);

        Boolean changeProjectOptions = m.changeProjectOptions;
        JsonUtil.put(json, "changeProjectOptions", changeProjectOptions);

        // The key here is "manageReferenceProject", while the user and group methods use
        // "manageRefProject" for their flag.
        Boolean manageReferenceProject = m.manageReferenceProject;
        JsonUtil.put(json, "manageReferenceProject", manageReferenceProject);

        Boolean configProjectStereotype = m.configProjectStereotype;
        JsonUtil.put(json, "configProjectStereotype", configProjectStereotype);

        Boolean configDefaultTaggedValues = m.configDefaultTaggedValues;
        JsonUtil.put(json, "configDefaultTaggedValues", configDefaultTaggedValues);

        Boolean configRequirements = m.configRequirements;
        JsonUtil.put(json, "configRequirements", configRequirements);

        Boolean configViewpoints = m.configViewpoints;
        JsonUtil.put(json, "configViewpoints", configViewpoints);

        Boolean projectManagementLookups = m.projectManagementLookups;
        JsonUtil.put(json, "projectManagementLookups", projectManagementLookups);

        Boolean businessRuleKeywords = m.businessRuleKeywords;
        JsonUtil.put(json, "businessRuleKeywords", businessRuleKeywords);

        Boolean configDesignPattern = m.configDesignPattern;
        JsonUtil.put(json, "configDesignPattern", configDesignPattern);

        Boolean changeDocTemplate = m.changeDocTemplate;
        JsonUtil.put(json, "changeDocTemplate", changeDocTemplate);

        Boolean configUxStatus = m.configUxStatus;
        JsonUtil.put(json, "configUxStatus", configUxStatus);

        Boolean manageTaskPoolStatus = m.manageTaskPoolStatus;
        JsonUtil.put(json, "manageTaskPoolStatus", manageTaskPoolStatus);

        Boolean twCreateTag = m.twCreateTag;
        JsonUtil.put(json, "twCreateTag", twCreateTag);

        Boolean twCreateBranch = m.twCreateBranch;
        JsonUtil.put(json, "twCreateBranch", twCreateBranch);

        Boolean twMergeBranch = m.twMergeBranch;
        JsonUtil.put(json, "twMergeBranch", twMergeBranch);

        Boolean twDeleteBranch = m.twDeleteBranch;
        JsonUtil.put(json, "twDeleteBranch", twDeleteBranch);

        Boolean manageMember = m.manageMember;
        JsonUtil.put(json, "manageMember", manageMember);

        boolean autoMirrorModel = m.autoMirrorModel;
        JsonUtil.put(json, "autoMirrorModel", autoMirrorModel);

        boolean customProcessCanvas = m.customProcessCanvas;
        JsonUtil.put(json, "customProcessCanvas", customProcessCanvas);

        boolean allowPostTaskComment = m.allowPostTaskComment;
        JsonUtil.put(json, "allowPostTaskComment", allowPostTaskComment);

        boolean manageProjectPublish = m.manageProjectPublish;
        JsonUtil.put(json, "manageProjectPublish", manageProjectPublish);

        // isReviewer keeps its field name, including the "is" prefix, as the key.
        boolean isReviewer = m.isReviewer;
        JsonUtil.put(json, "isReviewer", isReviewer);

        return json;
    }

    /**
     * Serializes a group's access entry for a project and branch, the group-side counterpart of
     * vpUserTwProjectToJson with far fewer fields.
     */
    public static JSONObject vpUserGroupTwProjectToJson(GroupProjectLink m) {
        JSONObject json = new JSONObject();
        String modelType = "VPServer_VPUserGroup_TWProject";
        JsonUtil.put(json, "modelType", modelType);
        VpUserGroupTwProjectRef id = m.id;
        putRefVpUserGroupTwProject(json, "id", id);

        int ormId = m.ormId;
        JsonUtil.put(json, "ormId", ormId);

        BranchRef twBranch = m.twBranch;
        putRefBranch(json, "twBranch", twBranch);

        // The group goes out under "vpUserGroup", which matches the "vpUser" key of the user entry
        // rather than the "groupId" key of the membership link.
        VpUserGroupRef vpUserGroup = m.vpUserGroup;
        putRefVpUserGroup(json, "vpUserGroup", vpUserGroup);

        TwProjectRef twProject = m.twProject;
        putRefTwProject(json, "twProject", twProject);

        // updateProject and isReviewer are primitive here, so they always hold true or false,
        // while most permission flags on the user entry are boxed.
        boolean updateProject = m.updateProject;
        JsonUtil.put(json, "updateProject", updateProject);

        int orgId = m.orgId;
        JsonUtil.put(json, "orgId", orgId);

        boolean isReviewer = m.isReviewer;
        JsonUtil.put(json, "isReviewer", isReviewer);

        return json;
    }

    private static Integer nullIfZero(Integer v) {
        if (v != null && v == 0) {
            return null;
        }
        return v;
    }

    private static Long nullIfZero(Long v) {
        if (v != null && v == 0) {
            return null;
        }
        return v;
    }

    private static Short nullIfZero(Short v) {
        if (v != null && v == 0) {
            return null;
        }
        return v;
    }

    @Deprecated
    private static void ignoreInt(int v) {
        // noop
    }

    @Deprecated
    private static void ignoreLong(long v) {
        // noop
    }

    @Deprecated
    private static void ignoreShort(short v) {
        // noop
    }

    /**
     * Writes ref.getId() under the key, or nothing for a null ref. Every putRef helper below
     * repeats this body for its own ref type.
     */
    private static void putRefVpOrganization(JSONObject json, String key, VpOrganizationRef ref) {
        // Returning early instead of writing a placeholder leaves the key absent, so a reader sees
        // a missing key rather than an explicit null.
        if (ref == null) {
            return;
        }
        // Only the id string goes into the JSON, so the rest of the referenced record is never
        // embedded.
        JsonUtil.put(json, key, ref.getId());
    }

    /**
     * Same rule as putRefVpOrganization. A null ref means the key is never written, and a non-null ref
     * stores only its id string.
     */
    private static void putRefTwProjectFolder(JSONObject json, String key, TwProjectFolderRef ref) {
        if (ref == null) {
            return;
        }
        JsonUtil.put(json, key, ref.getId());
    }

    /**
     * Same rule as putRefVpOrganization. Used for both "id" and "twProject" keys, so those keys may be
     * missing when the ref is null.
     */
    private static void putRefTwProject(JSONObject json, String key, TwProjectRef ref) {
        if (ref == null) {
            return;
        }
        JsonUtil.put(json, key, ref.getId());
    }

    /**
     * Same rule as putRefVpOrganization. It receives the results of BranchRef.fromId and fromBranch,
     * which are null for null input, so a null branch leaves the key out.
     */
    private static void putRefBranch(JSONObject json, String key, BranchRef ref) {
        if (ref == null) {
            return;
        }
        JsonUtil.put(json, key, ref.getId());
    }

    /**
     * Same rule as putRefVpOrganization. A null ref leaves the key out, and a non-null ref stores its
     * id string.
     */
    private static void putRefTwProjectRevision(JSONObject json, String key, TwProjectRevisionRef ref) {
        if (ref == null) {
            return;
        }
        JsonUtil.put(json, key, ref.getId());
    }

    /**
     * Same rule as putRefVpOrganization. Used for "id", "userId" and "vpUser" keys.
     */
    private static void putRefVpUser(JSONObject json, String key, VpUserRef ref) {
        if (ref == null) {
            return;
        }
        JsonUtil.put(json, key, ref.getId());
    }

    /**
     * Same rule as putRefVpOrganization. A null ref leaves the key out.
     */
    private static void putRefVpUserInfo(JSONObject json, String key, VpUserInfoRef ref) {
        if (ref == null) {
            return;
        }
        JsonUtil.put(json, key, ref.getId());
    }

    /**
     * Same rule as putRefVpOrganization. Used for "id", "groupId" and "vpUserGroup" keys.
     */
    private static void putRefVpUserGroup(JSONObject json, String key, VpUserGroupRef ref) {
        if (ref == null) {
            return;
        }
        JsonUtil.put(json, key, ref.getId());
    }

    /**
     * Same rule as putRefVpOrganization. A null ref leaves the key out.
     */
    private static void putRefVpUserGroupVpUser(JSONObject json, String key, VpUserGroupVpUserRef ref) {
        if (ref == null) {
            return;
        }
        JsonUtil.put(json, key, ref.getId());
    }

    /**
     * Same rule as putRefVpOrganization. A null ref leaves the key out.
     */
    private static void putRefVpUserTwProject(JSONObject json, String key, VpUserTwProjectRef ref) {
        if (ref == null) {
            return;
        }
        JsonUtil.put(json, key, ref.getId());
    }

    /**
     * Same rule as putRefVpOrganization. A null ref leaves the key out.
     */
    private static void putRefVpUserGroupTwProject(JSONObject json, String key, VpUserGroupTwProjectRef ref) {
        if (ref == null) {
            return;
        }
        JsonUtil.put(json, key, ref.getId());
    }
}

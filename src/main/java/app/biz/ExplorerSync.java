/*
 * Mirrors server model objects into the database schema given at construction, but only for
 * organizations that have the project explorer switched on. A caller either builds a detached
 * SyncRow with the static toRecord, or creates an instance, fills it with attach and runs it as a
 * DbAction, whose run reaches sync. attach stores one converted record per model kind in instance
 * fields. sync then hands each filled field to the matching VPServerSync method on the given
 * connection, all with the single deleting flag fixed at construction. Both entry points share
 * isProjectExplorerOff, which reads the organization's flag through the persistence session.
 */
package app.biz;

import com.vp.vpserver.server.model.TWBranch;
import com.vp.vpserver.server.model.TWProject;
import com.vp.vpserver.server.model.TWProjectFolder;
import com.vp.vpserver.server.model.TWProjectRevision;
import com.vp.vpserver.server.model.VPOrganization;
import com.vp.vpserver.server.model.VPServerDesignPersistentManager;
import com.vp.vpserver.server.model.VPUser;
import com.vp.vpserver.server.model.VPUserGroup;
import com.vp.vpserver.server.model.VPUserGroup_TWProject;
import com.vp.vpserver.server.model.VPUserInfo;
import com.vp.vpserver.server.model.VPUser_TWProject;

import java.sql.Connection;

import org.orm.PersistentException;

import app.log.Logger;

public class ExplorerSync extends DbAction {
    
    /**
     * Fixed for the instance's life, because sync passes it to every VPServerSync call. One
     * instance therefore either deletes or updates everything attached, never a mix, and the log
     * shows it as 'D' or 'U'.
     */
    private final boolean deleting;
    
    /**
     * Converted records waiting for sync. Each stays null until attach sees a model of its kind,
     * and a second model of the same kind replaces the first, so one instance carries at most one
     * record per kind.
     */
    private Organization organization;
    private Project project;
    private Branch branch;
    private FolderRecord folder;
    private ProjectRevision revision;
    private User user;
    private UserInfo userInfo;
    private UserGroup userGroup;
    private GroupUserLink userGroupUser;
    private UserProject userProject;
    private GroupProjectLink userGroupProject;
    
    /**
     * The schema is kept by DbAction and passed to every VPServerSync call in sync.
     */
    public ExplorerSync(String schema, TaskContext context, boolean deleting) {
        super(schema, context);
        this.deleting = deleting;
    }
    
    // Builds the sync row for a model object; null when its organization has the project explorer off.
    public static SyncRow toRecord(Object model) {
        // The organization's own flag is read straight from the model with no query; every other
        // branch below looks the flag up by organization id through isProjectExplorerOff.
        if (model instanceof VPOrganization) {
            if (!((VPOrganization) model).getProjectExplorer()) {
                return null;
            }
            Organization r = Organization.from((VPOrganization) model);
            String oid = r.id.getId();
            // Organization-level rows leave the project and branch ids null. The oid comes from
            // the record's id, and the last argument names the table the row belongs to.
            return new SyncRow( r.orgId, null, null, ModelJsonMapper
                .vpOrganizationToJson(r)
                , oid
                , "VPServer_VPOrganization" );
        } else if (model instanceof TWProject) {
            if (isProjectExplorerOff(((TWProject) model).getOrgId())) {
                return null;
            }
            Project r = Project.from((TWProject) model);
            String oid = r.id.getId();
            // The project's twId is the row's project id, as VPServerSync files it.
            return new SyncRow( r.orgId, r.twId, null, ModelJsonMapper
                .twProjectToJson(r)
                , oid
                , "VPServer_TWProject" );
        } else if (model instanceof TWBranch) {
            if (isProjectExplorerOff(((TWBranch) model).getOrgId())) {
                return null;
            }
            Branch r = Branch.from((TWBranch) model);
            String oid = r.id.getId();
            // Branch rows fill both levels: the owning project's id goes in the project slot and
            // the branch's own twId in the branch slot. For example, a branch whose project id is
            // P and whose twId is B yields the row (orgId, P, B, json, oid, "VPServer_TWBranch").
            return new SyncRow( r.orgId, r.twProject.getId(), r.twId, ModelJsonMapper
                .twBranchToJson(r)
                , oid
                , "VPServer_TWBranch" );
        } else if (model instanceof TWProjectFolder) {
            if (isProjectExplorerOff(((TWProjectFolder) model).getOrgId())) {
                return null;
            }
            FolderRecord r = FolderRecord.from((TWProjectFolder) model);
            String oid = r.id.getId();
            return new SyncRow( r.orgId, null, null, ModelJsonMapper
                .twProjectFolderToJson(r)
                , oid
                , "VPServer_TWProjectFolder" );
        } else if (model instanceof TWProjectRevision) {
            if (isProjectExplorerOff(((TWProjectRevision) model).getOrgId())) {
                return null;
            }
            ProjectRevision r = ProjectRevision.from((TWProjectRevision) model);
            String oid = r.id.getId();
            // Revisions, user-project links and group-project links may lack a project or branch
            // reference; a missing one becomes a null id instead of being dereferenced.
            return new SyncRow( r.orgId, (r.twProject == null ? null : r.twProject.getId()), (r.twBranch == null ? null : r.twBranch.getId()), ModelJsonMapper
                .twProjectRevisionToJson(r)
                , oid
                , "VPServer_TWProjectRevision" );
        } else if (model instanceof VPUser) {
            if (isProjectExplorerOff(((VPUser) model).getOrgId())) {
                return null;
            }
            User r = User.from((VPUser) model);
            String oid = r.id.getId();
            return new SyncRow( r.orgId, null, null, ModelJsonMapper
                .vpUserToJson(r)
                , oid
                , "VPServer_VPUser" );
        } else if (model instanceof VPUserInfo) {
            if (isProjectExplorerOff(((VPUserInfo) model).getOrgId())) {
                return null;
            }
            UserInfo r = UserInfo.from((VPUserInfo) model);
            String oid = r.id.getId();
            return new SyncRow( r.orgId, null, null, ModelJsonMapper
                .vpUserInfoToJson(r)
                , oid
                , "VPServer_VPUserInfo" );
        } else if (model instanceof VPUserGroup) {
            if (isProjectExplorerOff(((VPUserGroup) model).getOrgId())) {
                return null;
            }
            UserGroup r = UserGroup.from((VPUserGroup) model);
            String oid = r.id.getId();
            return new SyncRow( r.orgId, null, null, ModelJsonMapper
                .vpUserGroupToJson(r)
                , oid
                , "VPServer_VPUserGroup" );
        } else if (model instanceof VPUser_TWProject) {
            if (isProjectExplorerOff(((VPUser_TWProject) model).getOrgId())) {
                return null;
            }
            UserProject r = UserProject.from((VPUser_TWProject) model);
            String oid = r.id.getId();
            return new SyncRow( r.orgId, (r.twProject == null ? null : r.twProject.getId()), (r.twBranch == null ? null : r.twBranch.getId()), ModelJsonMapper
                .vpUserTwProjectToJson(r)
                , oid
                , "VPServer_VPUser_TWProject" );
        } else if (model instanceof VPUserGroup_TWProject) {
            if (isProjectExplorerOff(((VPUserGroup_TWProject) model).getOrgId())) {
                return null;
            }
            GroupProjectLink r = GroupProjectLink.from((VPUserGroup_TWProject) model);
            String oid = r.id.getId();
            return new SyncRow( r.orgId, (r.twProject == null ? null : r.twProject.getId()), (r.twBranch == null ? null : r.twBranch.getId()), ModelJsonMapper
                .vpUserGroupTwProjectToJson(r)
                , oid
                , "VPServer_VPUserGroup_TWProject" );
        }
        // Any other model type yields null, the same result as a disabled organization, so a
        // caller cannot tell the two apart from the return value.
        return null;
    }
    
    /**
     * Stores the converted model in its field and returns this for chaining. It returns null when
     * the organization has the project explorer off, or when the type is not one of the ten
     * handled here, so callers must check for null before calling sync or run on the result.
     * Nothing is stored in the null cases, so records from earlier attach calls on the same
     * instance stay in place.
     */
    public ExplorerSync attach(Object model) {
        if (model instanceof VPOrganization) {
            if (!((VPOrganization) model).getProjectExplorer()) {
                return null;
            }
            return setOrganization((VPOrganization) model);
        } else if (model instanceof TWProject) {
            if (isProjectExplorerOff(((TWProject) model).getOrgId())) {
                return null;
            }
            return setProject((TWProject) model);
        } else if (model instanceof TWBranch) {
            if (isProjectExplorerOff(((TWBranch) model).getOrgId())) {
                return null;
            }
            return setBranch((TWBranch) model);
        } else if (model instanceof TWProjectFolder) {
            if (isProjectExplorerOff(((TWProjectFolder) model).getOrgId())) {
                return null;
            }
            return setFolder((TWProjectFolder) model);
        } else if (model instanceof TWProjectRevision) {
            if (isProjectExplorerOff(((TWProjectRevision) model).getOrgId())) {
                return null;
            }
            return setRevision((TWProjectRevision) model);
        } else if (model instanceof VPUser) {
            if (isProjectExplorerOff(((VPUser) model).getOrgId())) {
                return null;
            }
            return setUser((VPUser) model);
        } else if (model instanceof VPUserInfo) {
            if (isProjectExplorerOff(((VPUserInfo) model).getOrgId())) {
                return null;
            }
            return setUserInfo((VPUserInfo) model);
        } else if (model instanceof VPUserGroup) {
            if (isProjectExplorerOff(((VPUserGroup) model).getOrgId())) {
                return null;
            }
            return setUserGroup((VPUserGroup) model);
        } else if (model instanceof VPUser_TWProject) {
            if (isProjectExplorerOff(((VPUser_TWProject) model).getOrgId())) {
                return null;
            }
            return setUserProject((VPUser_TWProject) model);
        } else if (model instanceof VPUserGroup_TWProject) {
            if (isProjectExplorerOff(((VPUserGroup_TWProject) model).getOrgId())) {
                return null;
            }
            return setUserGroupProject((VPUserGroup_TWProject) model);
        }
        return null;
    }
    
    // True when the organization has the project explorer disabled or the check fails.
    static boolean isProjectExplorerOff(int orgId) {
        try {
            // doReturningWork runs ProjectExplorerQuery on the session's connection. The query
            // returns false for an id with no row, and negating that gives true here, so an
            // unknown organization counts as disabled.
            boolean r = !VPServerDesignPersistentManager.instance().getSession() .doReturningWork(new ProjectExplorerQuery(orgId));
            if (r) {
                Logger.d("__________ Organization.ProjectExplorer = false?? " + orgId);
            }
            return r;
        } catch (PersistentException ex) {
            Logger.e("Failed on checking VPOrganization.ProjectExplorer: " + orgId);
            return true;
        }
    }
    
    private ExplorerSync setOrganization(VPOrganization model) {
        organization = Organization.from(model);
        return this;
    }
    
    private ExplorerSync setProject(TWProject model) {
        project = Project.from(model);
        return this;
    }
    
    private ExplorerSync setBranch(TWBranch model) {
        branch = Branch.from(model);
        return this;
    }
    
    private ExplorerSync setFolder(TWProjectFolder model) {
        folder = FolderRecord.from(model);
        return this;
    }
    
    private ExplorerSync setRevision(TWProjectRevision model) {
        revision = ProjectRevision.from(model);
        return this;
    }
    
    private ExplorerSync setUser(VPUser model) {
        user = User.from(model);
        return this;
    }
    
    private ExplorerSync setUserInfo(VPUserInfo model) {
        userInfo = UserInfo.from(model);
        return this;
    }
    
    private ExplorerSync setUserGroup(VPUserGroup model) {
        userGroup = UserGroup.from(model);
        return this;
    }
    
    private ExplorerSync setUserGroupUser(VPUserGroup group, VPUser user) {
        userGroupUser = GroupUserLink.from(group, user);
        return this;
    }
    
    private ExplorerSync setUserProject(VPUser_TWProject model) {
        userProject = UserProject.from(model);
        return this;
    }
    
    private ExplorerSync setUserGroupProject(VPUserGroup_TWProject model) {
        userGroupProject = GroupProjectLink.from(model);
        return this;
    }
    
    /**
     * Visits the fields in one fixed order whatever order attach saw: organization, project,
     * branch, folder, revision, user, user info, group, group-user link, user-project,
     * group-project. Deletes use the same order. Null fields are skipped, so an instance with
     * nothing attached only logs. An exception from one VPServerSync call propagates at once, and
     * the kinds after it are not synced. The result is null because the type is Void.
     */
    public Void sync(Connection c) throws Exception {
        Logger.d("[VPServer to PSQL] " + (deleting ? 'D' : 'U'));
        if (organization != null) {
            Logger.d("[VPServer to PSQL] VPOrganization: " + organization.id);
            VPServerSync.syncOrganization(schema, organization, deleting, c);
        }
        if (project != null) {
            Logger.d("[VPServer to PSQL] TWProject: " + project.id);
            VPServerSync.syncProject(schema, project, deleting, c);
        }
        if (branch != null) {
            Logger.d("[VPServer to PSQL] TWBranch: " + branch.id);
            VPServerSync.syncBranch(schema, branch, deleting, c);
        }
        if (folder != null) {
            Logger.d("[VPServer to PSQL] TWProjectFolder: " + folder.id);
            VPServerSync.syncFolder(schema, folder, deleting, c);
        }
        if (revision != null) {
            Logger.d("[VPServer to PSQL] TWProjectRevision: " + revision.id);
            VPServerSync.syncRevision(schema, revision, deleting, c);
        }
        if (user != null) {
            Logger.d("[VPServer to PSQL] VPUser: " + user.id);
            VPServerSync.syncUser(schema, user, deleting, c);
        }
        if (userInfo != null) {
            Logger.d("[VPServer to PSQL] VPUserInfo: " + userInfo.id);
            VPServerSync.syncUserInfo(schema, userInfo, deleting, c);
        }
        if (userGroup != null) {
            Logger.d("[VPServer to PSQL] VPUserGroup: " + userGroup.id);
            VPServerSync.syncUserGroup(schema, userGroup, deleting, c);
        }
        if (userGroupUser != null) {
            Logger.d("[VPServer to PSQL] VPUserGroup_VPUser: " + userGroupUser.id);
            VPServerSync.syncUserGroupUser(schema, userGroupUser, deleting, c);
        }
        if (userProject != null) {
            Logger.d("[VPServer to PSQL] VPUser_TWProject: " + userProject.id);
            VPServerSync.syncUserProject(schema, userProject, deleting, c);
        }
        if (userGroupProject != null) {
            Logger.d("[VPServer to PSQL] VPUserGroup_TWProject: " + userGroupProject.id);
            VPServerSync.syncUserGroupProject(schema, userGroupProject, deleting, c);
        }
        return null;
    }
    
    /**
     * DbAction's entry point; sync always returns null, so the Object result is always null.
     */
    @Override
    public Object run(Connection c) throws Exception {
        return sync(c);
    }

}

/*
 * Writes a full set of VPServer records for one or more organizations through the VPServerSync
 * helpers, always as inserts with deleted set to false. The constructor keeps eleven arrays, one
 * per record kind. initialize walks them in a fixed order on one shared connection, with
 * organizations first and the user-project and group-project links last. run simply calls
 * initialize and returns its null result.
 */
package app.biz;

import java.sql.Connection;

import app.log.Logger;

/**
 * initialize organization
 */
public class InitializeOrganizationTask extends DbAction {
    private final Organization[] organizations;
    private final Project[] projects;
    private final Branch[] branches;
    private final ProjectRevision[] revisions;
    private final FolderRecord[] folders;
    private final User[] users;
    private final UserInfo[] userInfos;
    private final UserGroup[] userGroups;
    private final GroupUserLink[] userGroupUsers;
    private final UserProject[] userProjects;
    private final GroupProjectLink[] userGroupProjects;

    /**
     * The arrays are stored as given, not copied, so changes a caller makes to them before run are
     * seen; none may be null, since each is walked with a for-each loop, though an empty array is
     * fine and writes nothing.
     */
    public InitializeOrganizationTask(final String schema, final TaskContext context, final Organization[] organizations, final Project[] projects, final Branch[] branches, final ProjectRevision[] revisions, final FolderRecord[] folders, final User[] users, final UserInfo[] userInfos, final UserGroup[] userGroups, final GroupUserLink[] userGroupUsers, final UserProject[] userProjects, final GroupProjectLink[] userGroupProjects) {
        super(schema, context);
        this.organizations = organizations;
        this.projects = projects;
        this.branches = branches;
        this.revisions = revisions;
        this.folders = folders;
        this.users = users;
        this.userInfos = userInfos;
        this.userGroups = userGroups;
        this.userGroupUsers = userGroupUsers;
        this.userProjects = userProjects;
        this.userGroupProjects = userGroupProjects;
    }

    /**
     * Each record gets its own sync call, which opens and flushes its own writer; an exception
     * stops the loops at that record so later records are not written, and what becomes of records
     * already written depends on how conn is committed.
     */
    public Void initialize(Connection conn) throws java.lang.Exception {
        for (final Organization organization : organizations) {
            // Only organizations are logged; the other record kinds are synced without a log line.
            Logger.d("INITIALIZE_ORGANIZATION: " + organization.orgId + ", " + organization.name);
            VPServerSync.syncOrganization(schema, organization, false, conn);
        }

        for (final Project project : projects) {
            VPServerSync.syncProject(schema, project, false, conn);
        }

        for (final Branch branch : branches) {
            VPServerSync.syncBranch(schema, branch, false, conn);
        }

        for (final ProjectRevision revision : revisions) {
            VPServerSync.syncRevision(schema, revision, false, conn);
        }

        for (final FolderRecord folder : folders) {
            VPServerSync.syncFolder(schema, folder, false, conn);
        }

        for (final User user : users) {
            VPServerSync.syncUser(schema, user, false, conn);
        }

        for (final UserInfo ui : userInfos) {
            VPServerSync.syncUserInfo(schema, ui, false, conn);
        }

        for (final UserGroup ug : userGroups) {
            VPServerSync.syncUserGroup(schema, ug, false, conn);
        }

        for (final GroupUserLink gu : userGroupUsers) {
            VPServerSync.syncUserGroupUser(schema, gu, false, conn);
        }

        for (final UserProject up : userProjects) {
            VPServerSync.syncUserProject(schema, up, false, conn);
        }

        for (final GroupProjectLink gp : userGroupProjects) {
            VPServerSync.syncUserGroupProject(schema, gp, false, conn);
        }
        return null;
    }

    @Override
    public Object run(Connection conn) throws java.lang.Exception {
        return initialize(conn);
    }
}

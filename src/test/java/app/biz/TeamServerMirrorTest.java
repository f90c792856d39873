/*
 * Saves team-server entities through the persistent manager's session, runs the tasks that copy
 * them into the query database's model table, and reads that table back per organization to check
 * namespace, scope and JSON data. The main test follows one organization through
 * InitializeOrganizationTask, an ExplorerSync update, an ExplorerSync delete and
 * CleanOrganizationTask, each step reading the rows the step before it left. Another test shows
 * that nothing is mirrored for an organization whose project explorer flag is off. The last test
 * checks ModelJsonMapper key by key. The schema and connection come from FeatureGate, and the
 * schema is prepared once before all tests.
 */
package app.biz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.vp.vpserver.server.model.OrganizationEntity;
import com.vp.vpserver.server.model.TWBranch;
import com.vp.vpserver.server.model.TWProject;
import com.vp.vpserver.server.model.TWProjectFolder;
import com.vp.vpserver.server.model.TWProjectRevision;
import com.vp.vpserver.server.model.VPOrganization;
import com.vp.vpserver.server.model.VPServerDesignPersistentManager;
import com.vp.vpserver.server.model.VPUser;
import com.vp.vpserver.server.model.VPUserGroup;
import com.vp.vpserver.server.model.VPUserInfo;
import com.vp.vpserver.server.model.VPUser_TWProject;

import app.session.FeatureGate;

/**
 * The team server's records in the query database: entities saved through the stand-in, mirrored
 * by InitializeOrganizationTask, ExplorerSync and CleanOrganizationTask. Needs stubs/sql/auth.sql
 * applied and the team server's database (vpserver.database, default vpserver).
 */
class TeamServerMirrorTest {
    /**
     * Both are resolved once when the class loads; every task and the rows query use the same
     * pair, so what is read back comes from the schema that was written.
     */
    static final TaskContext CONTEXT = FeatureGate.currentContext();
    static final String SCHEMA = FeatureGate.currentSchema();

    @BeforeAll
    static void prepareSchema() {
        // The schema's current version is fetched first and passed to SchemaPreparer along with
        // the schema name, and the preparer runs through Database.execute like the other tasks.
        Database.execute(new SchemaPreparer(SCHEMA, Database.fetchSchemaVersion(new SchemaVersionQuery(SCHEMA, CONTEXT)), CONTEXT));
    }

    @Test
    void initializeWritesTheRecordsAndExplorerSyncUpdatesAndDeletesThem() throws Exception {
        // The flag is on, so this organization's entities are mirrored.
        VPOrganization org = organization(true);
        // save sets the org id before saving, so every entity belongs to this organization and
        // rows(org.getId()) finds its mirror.
        TWProjectFolder folder = save(new TWProjectFolder(), org);
        TWProject project = new TWProject();
        project.setName("Shop");
        project.setProjectFolder(folder);
        save(project, org);
        TWBranch branch = new TWBranch();
        branch.setProject(project);
        save(branch, org);
        VPUserInfo info = new VPUserInfo();
        info.setEmail("ann@acme.example");
        VPUser user = new VPUser();
        user.setInfo(save(info, org));
        save(user, org);
        VPUserGroup group = save(new VPUserGroup(), org);
        // The access link joins user, project and branch; its mirrored scope is checked below
        // against what ExplorerSync would send for it.
        VPUser_TWProject access = new VPUser_TWProject();
        access.setvPUser(user);
        access.settWProject(project);
        access.settWBranch(branch);
        save(access, org);

        // One array per record kind, each built from its entity with a static from; revisions and
        // group-project links are passed empty.
        Database.execute(new InitializeOrganizationTask(SCHEMA, CONTEXT, new Organization[]{Organization.from(org)},
                new Project[]{Project.from(project)}, new Branch[]{Branch.from(branch)}, new ProjectRevision[0],
                new FolderRecord[]{FolderRecord.from(folder)}, new User[]{User.from(user)}, new UserInfo[]{UserInfo.from(info)},
                new UserGroup[]{UserGroup.from(group)}, new GroupUserLink[]{GroupUserLink.from(group, user)},
                new UserProject[]{UserProject.from(access)}, new GroupProjectLink[0]));
        Map<String, Row> rows = rows(org.getId());
        // Nine is one row for each non-empty array: organization, project, branch, folder, user,
        // user info, group, group-user link and user-project link.
        assertEquals(9, rows.size());
        rows.values().forEach(r -> assertEquals("VPServer", r.namespace));
        // similar compares JSON content regardless of key order, so the stored data must match
        // what the mapper produces for the user.
        assertTrue(ModelJsonMapper.vpUserToJson(User.from(user)).similar(rows.get("VPServer_VPUser").data));
        // A project row is filed under its twId with trunk as the branch, while a branch row uses
        // its own twId as the branch.
        assertEquals(project.getTwId() + "/trunk", rows.get("VPServer_TWProject").scope);
        assertEquals(project.getTwId() + "/" + branch.getTwId(), rows.get("VPServer_TWBranch").scope);
        // what ExplorerSync sends for a link is filed where InitializeOrganizationTask wrote it
        SyncRow link = ExplorerSync.toRecord(access);
        assertEquals(link.projectId + "/" + link.branchId, rows.get("VPServer_VPUser_TWProject").scope);
        assertEquals(link.dataId, rows.get("VPServer_VPUser_TWProject").data.getString("id"));

        // The change is saved first and then carried over by ExplorerSync; the count stays at nine
        // because the user's row is replaced, not added.
        user.setOnlineLicense("L-2");
        save(user, org);
        // With false, the sync writes the user's current state; the same call with true below
        // removes the row.
        Database.execute(new ExplorerSync(SCHEMA, CONTEXT, false).attach(user));
        rows = rows(org.getId());
        assertEquals(9, rows.size());
        assertEquals("L-2", rows.get("VPServer_VPUser").data.getString("onlineLicense"));

        Database.execute(new ExplorerSync(SCHEMA, CONTEXT, true).attach(user));
        rows = rows(org.getId());
        assertEquals(8, rows.size());
        assertFalse(rows.containsKey("VPServer_VPUser"));

        // Cleaning by org id removes every row the organization still has.
        Database.execute(new CleanOrganizationTask(SCHEMA, CONTEXT, org.getId()));
        assertEquals(0, rows(org.getId()).size());
    }

    @Test
    void onlyAnOrganizationWithProjectExplorerOnIsMirrored() throws Exception {
        VPOrganization off = organization(false);
        TWProject project = save(new TWProject(), off);
        // With the flag off, toRecord gives null for the organization and its project, and attach
        // returns null instead of a task.
        assertTrue(ExplorerSync.isProjectExplorerOff(off.getId()));
        assertNull(ExplorerSync.toRecord(off));
        assertNull(ExplorerSync.toRecord(project));
        assertNull(new ExplorerSync(SCHEMA, CONTEXT, false).attach(project));
        // An id that matches no organization also counts as off.
        assertTrue(ExplorerSync.isProjectExplorerOff(-1));

        VPOrganization on = organization(true);
        assertFalse(ExplorerSync.isProjectExplorerOff(on.getId()));
        // The record carries the id of the organization that owns the project.
        assertEquals(on.getId(), ExplorerSync.toRecord(save(new TWProject(), on)).orgId);
    }

    @Test
    void mapperWritesEachFieldUnderItsKey() throws Exception {
        VPOrganization org = organization(true);
        JSONObject json = ModelJsonMapper.vpOrganizationToJson(Organization.from(org));
        // The modelType key holds the namespaced type name, and id holds the entity's twId rather
        // than its numeric id.
        assertEquals("VPServer_VPOrganization", json.getString("modelType"));
        assertEquals(org.getTwId(), json.getString("id"));
        assertEquals("Acme", json.getString("name"));
        // a null value keeps its key; the typo key is gone
        assertTrue(json.isNull("showPaneDiagramNavigator"));
        assertFalse(json.has("nashowPaneDiagramNavigatorme"));

        TWProjectRevision revision = new TWProjectRevision();
        revision.setProject(save(new TWProject(), org));
        revision.setRevision(7);
        json = ModelJsonMapper.twProjectRevisionToJson(ProjectRevision.from(revision));
        // A reference is written as the twId of the entity it points to.
        assertEquals(revision.getProject().getTwId(), json.getString("twProject"));
        assertEquals(7, json.getInt("revision"));
        // a missing reference leaves its key out
        assertFalse(json.has("twBranch"));
    }

    /**
     * Saved through the session so that getId() is filled in before other entities reference it;
     * the flag decides whether ExplorerSync mirrors this organization.
     */
    static VPOrganization organization(boolean projectExplorer) throws Exception {
        VPOrganization org = new VPOrganization();
        org.setName("Acme");
        org.setProjectExplorer(projectExplorer);
        VPServerDesignPersistentManager.instance().getSession().save(org);
        return org;
    }

    /**
     * Generic over OrganizationEntity so it returns the caller's concrete type, which allows
     * nesting such as user.setInfo(save(info, org)).
     */
    static <T extends OrganizationEntity> T save(T entity, VPOrganization org) throws Exception {
        entity.setOrgId(org.getId());
        VPServerDesignPersistentManager.instance().getSession().save(entity);
        return entity;
    }

    /**
     * One mirrored row: scope is projectId and branchId joined by a slash, and data is the parsed
     * JSON column.
     */
    static class Row {
        String namespace;
        String scope;
        JSONObject data;
    }

    /** The organization's rows by model type. */
    static Map<String, Row> rows(int orgId) throws Exception {
        Map<String, Row> rows = new HashMap<>();
        // The schema name is concatenated into the SQL because identifiers can't be bound as
        // parameters; only the org id is bound.
        try (Connection c = Database.openConnection(CONTEXT);
                PreparedStatement st = c.prepareStatement("SELECT \"modelType\", namespace, \"projectId\", \"branchId\", data::text FROM "
                        + SCHEMA + ".model WHERE \"orgId\" = ?")) {
            st.setInt(1, orgId);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    Row r = new Row();
                    r.namespace = rs.getString(2);
                    // A null id prints as the text null, so a row without project or branch shows
                    // up as null/null.
                    r.scope = rs.getString(3) + "/" + rs.getString(4);
                    r.data = new JSONObject(rs.getString(5));
                    // Keyed by model type, so a second row of the same type overwrites the first
                    // and size() counts distinct types.
                    rows.put(rs.getString(1), r);
                }
            }
        }
        return rows;
    }
}

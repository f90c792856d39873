/*
 * Mirrors VPServer records into the model table of a given schema and can queue a change message
 * for PostgreSQL. Each sync method takes one record, derives its organization, project and branch
 * ids, and opens a PropertyValueWriter for that scope. It then either deletes the record's model
 * row by its single id under a fixed model type, or maps the record to JSON, builds a record from
 * it with source "VPServer" and inserts it, and finally flushes the writer. The methods share no
 * state and run on the caller's connection. sendUpdate is not called by the sync methods; it only
 * builds and posts a queue message.
 */
package app.biz;

import java.sql.Connection;
import java.util.NoSuchElementException;

import org.json.JSONObject;

import projectquery.ProcessVPPJobProcessor;

import app.jdbc.SqlUtil;
import app.batch.PropertyValueWriter;

/**
 * vpserver Postgresql sync
 */
public class VPServerSync {
    // Queues an update or delete of one VPServer record for the PostgreSQL side.
    public static void sendUpdate(int orgId, String projectId, String branchId, JSONObject data, String dataId, String dataModelType, boolean deleted) {
        // The message is created with a type tag from ProcessVPPJobProcessor; the fields added
        // below carry the record's scope, its JSON body, its id and its model type.
        var message = ProcessVPPJobProcessor.newMessageWithType("updateVPServerDataToPostgreSQL");
        // org.json's put removes the key when given a null value, so a null projectId, branchId or
        // data leaves that key out of the message instead of storing a null.
        message.put("orgId", orgId);
        message.put("projectId", projectId);
        message.put("branchId", branchId);
        message.put("data", data);
        message.put("dataId", dataId);
        message.put("dataModelType", dataModelType);
        // The deleted flag chooses the action text: true gives "delete", false gives "update".
        message.put("action", deleted ? "delete" : "update");

        // The queue receives the message as its JSON text from toString.
        ProcessVPPJobProcessor.postMessageToQueue(message.toString());
    }

    /**
     * Organization records are scoped to the organization alone: projectId and branchId stay null,
     * and the JSON is mapped before the deleted check, in both paths.
     */
    static void syncOrganization(String schema, Organization d, boolean deleted, Connection conn) throws NoSuchElementException, java.sql.SQLException {
        var orgId = d.orgId;
        String projectId = null;
        String branchId = null;
        JSONObject json = ModelJsonMapper.vpOrganizationToJson(d);
        // The writer is opened before the branch and shared by delete and insert, so both paths
        // write property values under the same organization, project and branch scope; null ids go
        // through the Database helpers rather than being passed raw.
        PropertyValueWriter writer = new PropertyValueWriter(conn, orgId, Database.emptyIfNull(projectId), Database.defaultBranch(branchId));

        if (deleted) {
            // The model type here is one of the eleven that CleanOrganizationTask removes;
            // changing it means changing that list as well.
            var condition = new ModelIdConditionBuilder(orgId, "VPServer_VPOrganization");
            // Deletion goes only by d.id.getId(), wrapped as a one-element array, within this
            // organization and model type.
            ProjectConverter.deleteByIds(SqlUtil.qualifiedNameOf(schema, ElementKind.model), condition, new String[]{d.id.getId()}, conn, writer);
        } else {
            // Inserts build the record from the mapped JSON with source "VPServer" and a null
            // final argument, then hand it to insertModelRecord.
            var modelRecord = new RecordArgsBuilder(schema, orgId, projectId, branchId, "VPServer", json, conn, writer, null).build();
            ProjectConverter.insertModelRecord(modelRecord);
        }
        // Runs after either path; an exception from the delete or the insert skips it and leaves
        // the writer unflushed.
        writer.flushAll();
    }

    /**
     * Projects are scoped by their own twId as projectId with no branch, and their JSON is only
     * mapped when inserting.
     */
    static void syncProject(String schema, Project d, boolean deleted, Connection conn) throws NoSuchElementException, java.sql.SQLException {
        var orgId = d.orgId;
        var projectId = d.twId;
        String branchId = null;
        PropertyValueWriter writer = new PropertyValueWriter(conn, orgId, Database.emptyIfNull(projectId), Database.defaultBranch(branchId));

        if (deleted) {
            var condition = new ModelIdConditionBuilder(orgId, "VPServer_TWProject");
            ProjectConverter.deleteByIds(SqlUtil.qualifiedNameOf(schema, ElementKind.model), condition, new String[]{d.id.getId()}, conn, writer);
        } else {
            JSONObject json = ModelJsonMapper.twProjectToJson(d);
            var modelRecord = new RecordArgsBuilder(schema, orgId, projectId, branchId, "VPServer", json, conn, writer, null).build();
            ProjectConverter.insertModelRecord(modelRecord);
        }
        writer.flushAll();
    }

    /**
     * Branches use their project's id and their own twId, so a branch record is written under its
     * own branch scope.
     */
    static void syncBranch(String schema, Branch d, boolean deleted, Connection conn) throws NoSuchElementException, java.sql.SQLException {
        var orgId = d.orgId;
        // d.twProject is dereferenced without a null check, so a branch must always carry its
        // project.
        var projectId = d.twProject.getId();
        var branchId = d.twId;
        PropertyValueWriter writer = new PropertyValueWriter(conn, orgId, Database.emptyIfNull(projectId), Database.defaultBranch(branchId));

        if (deleted) {
            var condition = new ModelIdConditionBuilder(orgId, "VPServer_TWBranch");
            ProjectConverter.deleteByIds(SqlUtil.qualifiedNameOf(schema, ElementKind.model), condition, new String[]{d.id.getId()}, conn, writer);
        } else {
            JSONObject json = ModelJsonMapper.twBranchToJson(d);
            var modelRecord = new RecordArgsBuilder(schema, orgId, projectId, branchId, "VPServer", json, conn, writer, null).build();
            ProjectConverter.insertModelRecord(modelRecord);
        }
        writer.flushAll();
    }

    /**
     * Revisions carry optional project and branch references, and either one may be missing; for
     * example, a revision with a project but no branch gets projectId set and branchId null, which
     * goes through Database.defaultBranch like the other branch-less records.
     */
    static void syncRevision(String schema, ProjectRevision d, boolean deleted, Connection conn) throws NoSuchElementException, java.sql.SQLException {
        var orgId = d.orgId;
        var projectId = d.twProject == null ? null : d.twProject.getId();
        var branchId = d.twBranch == null ? null : d.twBranch.getId();
        var writer = new PropertyValueWriter(conn, orgId, Database.emptyIfNull(projectId), Database.defaultBranch(branchId));

        if (deleted) {
            var condition = new ModelIdConditionBuilder(orgId, "VPServer_TWProjectRevision");
            ProjectConverter.deleteByIds(SqlUtil.qualifiedNameOf(schema, ElementKind.model), condition, new String[]{d.id.getId()}, conn, writer);
        } else {
            JSONObject json = ModelJsonMapper.twProjectRevisionToJson(d);
            var modelRecord = new RecordArgsBuilder(schema, orgId, projectId, branchId, "VPServer", json, conn, writer, null).build();
            ProjectConverter.insertModelRecord(modelRecord);
        }
        writer.flushAll();
    }

    /**
     * Folders are written at organization scope with no project or branch, like organizations and
     * users.
     */
    static void syncFolder(String schema, FolderRecord d, boolean deleted, Connection conn) throws NoSuchElementException, java.sql.SQLException {
        var orgId = d.orgId;
        String projectId = null;
        String branchId = null;
        PropertyValueWriter writer = new PropertyValueWriter(conn, orgId, Database.emptyIfNull(projectId), Database.defaultBranch(branchId));

        if (deleted) {
            var condition = new ModelIdConditionBuilder(orgId, "VPServer_TWProjectFolder");
            ProjectConverter.deleteByIds(SqlUtil.qualifiedNameOf(schema, ElementKind.model), condition, new String[]{d.id.getId()}, conn, writer);
        } else {
            JSONObject json = ModelJsonMapper.twProjectFolderToJson(d);
            var modelRecord = new RecordArgsBuilder(schema, orgId, projectId, branchId, "VPServer", json, conn, writer, null).build();
            ProjectConverter.insertModelRecord(modelRecord);
        }
        writer.flushAll();
    }

    /**
     * Users are organization-scoped; the JSON is mapped up front, before the deleted check.
     */
    static void syncUser(String schema, User d, boolean deleted, Connection conn) throws NoSuchElementException, java.sql.SQLException {
        var orgId = d.orgId;
        String projectId = null;
        String branchId = null;
        JSONObject json = ModelJsonMapper.vpUserToJson(d);
        PropertyValueWriter writer = new PropertyValueWriter(conn, orgId, Database.emptyIfNull(projectId), Database.defaultBranch(branchId));

        if (deleted) {
            var condition = new ModelIdConditionBuilder(orgId, "VPServer_VPUser");
            ProjectConverter.deleteByIds(SqlUtil.qualifiedNameOf(schema, ElementKind.model), condition, new String[]{d.id.getId()}, conn, writer);
        } else {
            var modelRecord = new RecordArgsBuilder(schema, orgId, projectId, branchId, "VPServer", json, conn, writer, null).build();
            ProjectConverter.insertModelRecord(modelRecord);
        }
        writer.flushAll();
    }

    /**
     * User infos follow the same organization-scoped pattern as users, under their own model type.
     */
    static void syncUserInfo(String schema, UserInfo d, boolean deleted, Connection conn) throws NoSuchElementException, java.sql.SQLException {
        var orgId = d.orgId;
        String projectId = null;
        String branchId = null;
        JSONObject json = ModelJsonMapper.vpUserInfoToJson(d);
        PropertyValueWriter writer = new PropertyValueWriter(conn, orgId, Database.emptyIfNull(projectId), Database.defaultBranch(branchId));

        if (deleted) {
            var condition = new ModelIdConditionBuilder(orgId, "VPServer_VPUserInfo");
            ProjectConverter.deleteByIds(SqlUtil.qualifiedNameOf(schema, ElementKind.model), condition, new String[]{d.id.getId()}, conn, writer);
        } else {
            var modelRecord = new RecordArgsBuilder(schema, orgId, projectId, branchId, "VPServer", json, conn, writer, null).build();
            ProjectConverter.insertModelRecord(modelRecord);
        }
        writer.flushAll();
    }

    /**
     * User groups are organization-scoped, with the group's own id as the key for deletion.
     */
    static void syncUserGroup(String schema, UserGroup d, boolean deleted, Connection conn) throws NoSuchElementException, java.sql.SQLException {
        var orgId = d.orgId;
        String projectId = null;
        String branchId = null;
        JSONObject json = ModelJsonMapper.vpUserGroupToJson(d);
        PropertyValueWriter writer = new PropertyValueWriter(conn, orgId, Database.emptyIfNull(projectId), Database.defaultBranch(branchId));

        if (deleted) {
            var condition = new ModelIdConditionBuilder(orgId, "VPServer_VPUserGroup");
            ProjectConverter.deleteByIds(SqlUtil.qualifiedNameOf(schema, ElementKind.model), condition, new String[]{d.id.getId()}, conn, writer);
        } else {
            var modelRecord = new RecordArgsBuilder(schema, orgId, projectId, branchId, "VPServer", json, conn, writer, null).build();
            ProjectConverter.insertModelRecord(modelRecord);
        }
        writer.flushAll();
    }

    /**
     * Group membership links are organization-scoped and are deleted by the link's own id, not by
     * the user or group ids.
     */
    static void syncUserGroupUser(String schema, GroupUserLink d, boolean deleted, Connection conn) throws NoSuchElementException, java.sql.SQLException {
        var orgId = d.orgId;
        String projectId = null;
        String branchId = null;
        JSONObject json = ModelJsonMapper.vpUserGroupUserToJson(d);
        PropertyValueWriter writer = new PropertyValueWriter(conn, orgId, Database.emptyIfNull(projectId), Database.defaultBranch(branchId));

        if (deleted) {
            var condition = new ModelIdConditionBuilder(orgId, "VPServer_VPUserGroup_VPUser");
            ProjectConverter.deleteByIds(SqlUtil.qualifiedNameOf(schema, ElementKind.model), condition, new String[]{d.id.getId()}, conn, writer);
        } else {
            var modelRecord = new RecordArgsBuilder(schema, orgId, projectId, branchId, "VPServer", json, conn, writer, null).build();
            ProjectConverter.insertModelRecord(modelRecord);
        }
        writer.flushAll();
    }

    /**
     * User-project links take project and branch from optional references, so a link without a
     * branch falls back the same way a revision does.
     */
    static void syncUserProject(String schema, UserProject d, boolean deleted, Connection conn) throws NoSuchElementException, java.sql.SQLException {
        var orgId = d.orgId;
        var projectId = d.twProject == null ? null : d.twProject.getId();
        var branchId = d.twBranch == null ? null : d.twBranch.getId();
        JSONObject json = ModelJsonMapper.vpUserTwProjectToJson(d);
        var writer = new PropertyValueWriter(conn, orgId, Database.emptyIfNull(projectId), Database.defaultBranch(branchId));

        if (deleted) {
            var condition = new ModelIdConditionBuilder(orgId, "VPServer_VPUser_TWProject");
            ProjectConverter.deleteByIds(SqlUtil.qualifiedNameOf(schema, ElementKind.model), condition, new String[]{d.id.getId()}, conn, writer);
        } else {
            var modelRecord = new RecordArgsBuilder(schema, orgId, projectId, branchId, "VPServer", json, conn, writer, null).build();
            ProjectConverter.insertModelRecord(modelRecord);
        }
        writer.flushAll();
    }

    /**
     * Group-project links mirror syncUserProject and differ only in the JSON mapper and the model
     * type used.
     */
    static void syncUserGroupProject(String schema, GroupProjectLink d, boolean deleted, Connection conn) throws NoSuchElementException, java.sql.SQLException {
        var orgId = d.orgId;
        var projectId = d.twProject == null ? null : d.twProject.getId();
        var branchId = d.twBranch == null ? null : d.twBranch.getId();
        JSONObject json = ModelJsonMapper.vpUserGroupTwProjectToJson(d);
        var writer = new PropertyValueWriter(conn, orgId, Database.emptyIfNull(projectId), Database.defaultBranch(branchId));

        if (deleted) {
            var condition = new ModelIdConditionBuilder(orgId, "VPServer_VPUserGroup_TWProject");
            ProjectConverter.deleteByIds(SqlUtil.qualifiedNameOf(schema, ElementKind.model), condition, new String[]{d.id.getId()}, conn, writer);
        } else {
            var modelRecord = new RecordArgsBuilder(schema, orgId, projectId, branchId, "VPServer", json, conn, writer, null).build();
            ProjectConverter.insertModelRecord(modelRecord);
        }
        // As in every sync method, the flush comes last, after the row has been deleted or
        // inserted.
        writer.flushAll();
    }
}

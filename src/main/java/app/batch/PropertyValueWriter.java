/*
 * Queues writes on the vpp tables for one org, project and branch. Ordinary statements go through
 * a PropertyValueFlusher. Owner deletions and path rewrites on property_value are held in two
 * lists and sent as hand-built SQL. Because the flusher's flush drains those lists first, both
 * flush and flushAll delete by owner, then rewrite paths, then run the batched statements. Each
 * list also flushes itself once it reaches BatchExecutor.FLUSH_THRESHOLD. Both lists are plain
 * ArrayLists with no locking.
 */
package app.batch;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.biz.QueryBuilder;

/**
 * Batches the writes listed in SQL_STATEMENTS for one org/project/branch and collects
 * pending owner deletions and path updates on "vpp"."property_value".
 */
public class PropertyValueWriter {
    /**
     * Caps the rows per path UPDATE. Each row adds two placeholders, so a full batch binds 2 ×
     * 1000 + 3 = 2003 parameters.
     */
    private static final int BATCH_SIZE = 1000;

    private final BatchExecutor statements;
    /**
     * The org, project and branch scope every path UPDATE and owner DELETE, so rows of other
     * branches are never touched.
     */
    private final int orgId;
    private final String projectId;
    private final String branchId;

    private static final String[] SQL_STATEMENTS = {
            "DELETE FROM \"vpp\".\"model\"",
            "DELETE FROM \"vpp\".\"diagram\"",
            "DELETE FROM \"vpp\".\"shape\"",
            "DELETE FROM \"vpp\".\"link_project\"",
            "INSERT INTO \"vpp\".\"model\"",
            "INSERT INTO \"vpp\".\"link_project\"",
            "INSERT INTO \"vpp\".\"composite_model\"",
            "INSERT INTO \"vpp\".\"diagram\"",
            "INSERT INTO \"vpp\".\"shape\"",
            "INSERT INTO \"vpp\".\"property_value\"",
            "INSERT INTO \"vpp\".\"property_value_collection_item\"",
            "INSERT INTO \"vpp\".\"model_model_reference\"",
            "INSERT INTO \"vpp\".\"model_diagram_reference\"",
            "INSERT INTO \"vpp\".\"diagram_model_reference\"",
            "UPDATE \"vpp\".\"property_value\" SET \"path\" =",
            "UPDATE \"vpp\".\"property_value_collection_item\"",
            "UPDATE \"vpp\".\"project\" SET \"lastOptimizedTime\"",
    };

    public PropertyValueWriter(Connection connection, int orgId, String projectId, String branchId) {
        // The flusher keeps a reference back to this writer so that its flush can drain the
        // pending deletions and path updates before its own batches.
        this.statements = new PropertyValueFlusher(this, connection, SQL_STATEMENTS);
        this.orgId = orgId;
        this.projectId = projectId;
        this.branchId = branchId;
    }

    public SqlParams query(String sql) {
        return statements.paramsFor(sql);
    }

    public void reset() {
        statements.autoFlushIfNeeded();
    }

    /**
     * Since statements is a PropertyValueFlusher, this already runs owner deletions and path
     * updates ahead of the batched statements.
     */
    public void flush() throws SQLException {
        statements.flush();
    }

    /**
     * Flushes pending owner deletions, then pending path updates, then the batched statements.
     */
    public void flushAll() throws SQLException {
        // Owner deletions go before path rewrites. Both calls empty their lists, so the flusher's
        // own calls inside statements.flush return immediately.
        flushOwnerDeletions();
        flushPathUpdates();
        statements.flush();
    }

    /**
     * Batch-update the path column for the pending property_value rows, one
     * UPDATE … FROM (VALUES …) per batch of rows. Each call drains the pending set.
     */
    final void flushPathUpdates() throws SQLException {
        if (pendingPathUpdates.isEmpty()) {
            return;
        }

        int total = pendingPathUpdates.size();
        // Example: with 2500 pending, the loop sends three statements covering rows 0–999,
        // 1000–1999 and 2000–2499.
        for (int start = 0; start < total; start += BATCH_SIZE) {
            int end = Math.min(start + BATCH_SIZE, total);
            // subList is a view over the pending list, so that list must stay unchanged until the
            // loop ends.
            List<PathUpdate> batch = pendingPathUpdates.subList(start, end);
            int size = batch.size();
            StringBuilder sql = new StringBuilder(
                    "UPDATE \"vpp\".\"property_value\" AS p SET \"path\" = v.new_path " +
                    "FROM (VALUES ");
            for (int i = 0; i < size; i++) {
                if (i > 0) {
                    sql.append(",");
                }
                sql.append("(?, ?)");
            }
            // The VALUES rows come before the WHERE clause, so the old and new path pairs are
            // bound first and the three scope values last.
            sql.append(") AS v(old_path, new_path) " +
                    "WHERE p.\"orgId\" = ? AND p.\"projectId\" = ? AND p.\"branchId\" = ? " +
                    "AND p.\"path\" = v.old_path");

            // This uses the executor's own connection, so the UPDATE runs in the same session as
            // the batched statements.
            try (PreparedStatement ps = statements.connection.prepareStatement(sql.toString())) {
                int idx = 1;
                for (PathUpdate update : batch) {
                    ps.setString(idx++, update.oldPath);
                    ps.setString(idx++, update.newPath);
                }
                ps.setInt(idx++, orgId);
                ps.setString(idx++, projectId);
                ps.setString(idx++, branchId);
                ps.executeUpdate();
            }
        }
        // The list is cleared only after every batch succeeds. If an executeUpdate throws, all
        // entries stay queued, including those whose batches already ran.
        pendingPathUpdates.clear();
    }

    /**
     * Delete all property_value rows whose ownerId or nonCompositeOwnerId is in the pending set.
     */
    final void flushOwnerDeletions() throws SQLException {
        if (pendingOwnerIds.isEmpty()) {
            return;
        }

        // Two separate deletes are built: one keyed on ownerId, one on nonCompositeOwnerId. A row
        // matching either key is removed.
        final String sqlOwner = new QueryBuilder("vpp", "property_value", new String[]{"orgId", "projectId", "branchId"})
                .keyColumn("ownerId")
                .build();

        final String sqlNonComposite = new QueryBuilder("vpp", "property_value", new String[]{"orgId", "projectId", "branchId"})
                .keyColumn("nonCompositeOwnerId")
                .build();

        try (
                PreparedStatement statementOwner = this.statements.connection.prepareStatement(sqlOwner)
        ) {
            try (
                    PreparedStatement statementNonComposite = this.statements.connection.prepareStatement(sqlNonComposite)
            ) {
                String[] ownerIds = pendingOwnerIds.toArray(new String[0]);
                // The whole pending list goes as a single text array, so each delete runs once
                // however many ids are queued. Duplicate ids are passed as they are.
                Array sqlArray = this.statements.connection.createArrayOf("text", ownerIds);

                // The binding order, scope columns first and then the id array, matches the
                // parameter order of the SQL that QueryBuilder returns.
                int argi = 1;
                statementOwner.setInt(argi++, orgId);
                statementOwner.setString(argi++, projectId);
                statementOwner.setString(argi++, branchId);
                statementOwner.setArray(argi++, sqlArray);

                statementOwner.executeUpdate();

                argi = 1;
                statementNonComposite.setInt(argi++, orgId);
                statementNonComposite.setString(argi++, projectId);
                statementNonComposite.setString(argi++, branchId);
                statementNonComposite.setArray(argi++, sqlArray);

                statementNonComposite.executeUpdate();
            }
        }
        // The ids are cleared only after both deletes succeed. A failure leaves them queued for
        // the next flush.
        pendingOwnerIds.clear();
    }

    /**
     * Holds the owner ids whose property_value rows await deletion.
     */
    private final List<String> pendingOwnerIds = new ArrayList<>();

    /**
     * Register an ownerId whose property_value rows are to be deleted.
     * The pending deletions are flushed automatically once 5000 are queued.
     */
    public void addOwnerDeletion(String ownerId) {
        pendingOwnerIds.add(ownerId);
        // Once the list reaches the threshold, it is flushed inside this call rather than waiting
        // for flush or flushAll.
        if (pendingOwnerIds.size() >= BatchExecutor.FLUSH_THRESHOLD) {
            try {
                flushOwnerDeletions();
            } catch (SQLException e) {
                // This method declares no SQLException, so the checked exception is wrapped. The
                // failed id stays in the list.
                throw new RuntimeException("Failed to auto-flush pending owner deletions.", e);
            }
        }
    }

    /**
     * Holds the old and new path pairs, in the order they were added, until flushPathUpdates runs.
     */
    private final List<PathUpdate> pendingPathUpdates = new ArrayList<>();

    /**
     * Queue a path change; the pending updates are flushed automatically once 5000 are queued.
     */
    public void addPathUpdate(String oldPath, String newPath) {
        pendingPathUpdates.add(new PathUpdate(oldPath, newPath));
        if (pendingPathUpdates.size() >= BatchExecutor.FLUSH_THRESHOLD) {
            try {
                flushPathUpdates();
            } catch (SQLException e) {
                throw new RuntimeException("Failed to auto-flush pending updated property paths.", e);
            }
        }
    }
}

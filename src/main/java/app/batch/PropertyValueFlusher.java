package app.batch;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * BatchExecutor for property_value writes. Flushes the writer's pending owner deletions
 * and path updates before flushing its own batches.
 */
class PropertyValueFlusher extends BatchExecutor {
    final PropertyValueWriter owner;

    PropertyValueFlusher(PropertyValueWriter owner, Connection conn, String[] sqlStatements) {
        super(conn, sqlStatements);
        this.owner = owner;
    }

    @Override
    public void flush() throws SQLException {
        // Pending owner deletions and path updates run before this executor's own batched
        // statements.
        owner.flushOwnerDeletions();
        owner.flushPathUpdates();
        super.flush();
    }
}

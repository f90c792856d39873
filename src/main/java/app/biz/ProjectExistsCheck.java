package app.biz;

import java.sql.Connection;
import java.sql.ResultSet;

import app.jdbc.ParamBinder;

/**
 * Task that checks if the specified modeling data exists in the database.
 */
public class ProjectExistsCheck extends DbAction {
    /** Organization ID. */
    private final int orgId;
    /** Project ID. */
    private final String projectId;
    /** Branch ID. */
    private final String branchId;

    /**
     * Constructor.
     *
     * @param name Name.
     * @param orgId Organization ID.
     * @param projectId Project ID.
     * @param branchId Branch ID.
     * @param context Task context.
     */
    public ProjectExistsCheck(final String name, final int orgId, final String projectId, final String branchId, final TaskContext context) {
        super(name, context);
        this.orgId = orgId;
        this.projectId = projectId;
        this.branchId = branchId;
    }

    /**
     * Checks if the specified dataset exists in the database.
     *
     * @param connection Database connection.
     * @return {@code true} if the specified dataset exists, {@code false} if it doesn't exist.
     * @throws Exception Thrown on failure.
     */
    public Boolean projectExists(final Connection connection) throws Exception {
        boolean result = false;
        // The table is the literal "project" passed to qualifiedTable, so it does not follow
        // TableNames.projectTable.
        try (final ParamBinder binder = new ParamBinder(connection.prepareStatement("SELECT count(\"projectId\") FROM " + qualifiedTable("project") + " WHERE \"orgId\" = ? AND \"projectId\" = ? AND \"branchId\" = ?"))) {
            binder.setInt(orgId);
            binder.setString(projectId);
            // A null branch is looked up as "trunk".
            binder.setString((branchId == null) ? "trunk" : branchId);
            binder.execute();
            try (final ResultSet resultSet = binder.getResultSet()) {
                // A count query always returns exactly one row, so the result of next() is not
                // checked. Any count above zero, duplicates included, means the project exists.
                resultSet.next();
                result = (resultSet.getInt(1) > 0);
            }
        }
        return result;
    }

    @Override
    public Object run(final Connection connection) throws Exception {
        return projectExists(connection);
    }

}

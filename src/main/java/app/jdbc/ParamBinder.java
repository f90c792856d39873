/*
 * Wraps one PreparedStatement and binds its parameters in sequence. Each setter uses the current
 * index and then advances it, so the setters must be called in the order of the SQL's
 * placeholders. resetIndex returns to the first placeholder for another round of binding, for
 * example after addBatch. close closes the wrapped statement, so the binder works in
 * try-with-resources.
 */
package app.jdbc;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Fluent setter for parameter values. After each call, the index is automatically
 * incremented.
 */
public class ParamBinder implements AutoCloseable {
    private final PreparedStatement statement;
    /**
     * This is the next placeholder to bind. It starts at 1 because JDBC numbers parameters from 1.
     */
    private int index = 1; // Arguments are 1-based.

    public ParamBinder(PreparedStatement statement) {
        this.statement = statement;
    }

    public void setInt(int value) throws SQLException {
        this.statement.setInt(this.index++, value);
    }

    public void setString(String value) throws SQLException {
        this.statement.setString(this.index++, value);
    }

    /**
     * Builds a SQL array of type text and binds it through setArray, so it uses exactly one index.
     */
    public void setTextArray(String[] values, Connection connection) throws SQLException {
        setArray(connection.createArrayOf("text", values));
    }

    public void setBoolean(boolean value) throws SQLException {
        this.statement.setBoolean(this.index++, value);
    }

    public void setObject(Object value) throws SQLException {
        this.statement.setObject(this.index++, value);
    }

    public void setTimestamp(Timestamp value) throws SQLException {
        this.statement.setTimestamp(this.index++, value);
    }

    public void setArray(Array value) throws SQLException {
        this.statement.setArray(this.index++, value);
    }

    public void setNull(int sqlType) throws SQLException {
        this.statement.setNull(this.index++, sqlType);
    }

    @Override public void close() throws SQLException {
        this.statement.close();
    }

    public ResultSet getResultSet() throws SQLException {
        return this.statement.getResultSet();
    }

    /**
     * Without this call, a second round of setters would carry on past the last placeholder
     * instead of replacing the values.
     */
    public void resetIndex() {
        this.index = 1;
    }

    /**
     * Returns the query's result set, or null for a statement that gives none.
     */
    public ResultSet execute() throws SQLException {
        // PreparedStatement.execute returns false when the first result is an update count, so
        // such statements give null here.
        return this.statement.execute() ? this.statement.getResultSet() : null;
    }

    /**
     * Marks the end of binding. The driver needs no such step, so nothing is done.
     */
    public void complete() {
    }

    /**
     * This only calls complete, which does nothing, so it leaves the index and the statement as
     * they were.
     */
    public void finishBinding() {
        complete();
    }

    public void addBatch() throws SQLException {
        this.statement.addBatch();
    }

    /**
     * Runs every row added with addBatch and returns one update count per row, in the order they
     * were added.
     */
    public int[] executeBatch() throws SQLException {
        return this.statement.executeBatch();
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        return this.statement.getGeneratedKeys();
    }

    public int executeUpdate() throws SQLException {
        return this.statement.executeUpdate();
    }
}

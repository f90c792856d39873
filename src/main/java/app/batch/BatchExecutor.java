/*
 * Queues parameterized SQL into one batch per distinct statement text and runs the batches
 * together on a JDBC connection. flush orders the texts by the configured prefixes, runs each as a
 * JDBC batch, frees SQL arrays, commits when auto-commit is off and resets all pending state.
 * autoFlushIfNeeded calls it once the queued sets reach the threshold. executeInsert instead runs
 * one insert at once.
 */
package app.batch;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.log.Logger;

public class BatchExecutor
{
    /**
     * Here only autoFlushIfNeeded checks the pending count against it; paramsFor never flushes on
     * its own. PropertyValueWriter flushes its owner-deletion and path-update queues at it too.
     */
    public static final int FLUSH_THRESHOLD = 5000;

    protected final Connection connection;

    /**
     * Position in this array sets the execution order at flush; SQL that matches no prefix runs
     * last.
     */
    protected final String[] prefixes;

    /**
     * Counts parameter sets, not distinct SQL: three paramsFor calls with one SQL text make it 3.
     */
    protected int pendingCount = 0;

    /**
     * Distinct SQL texts in first-registration order; flush iterates and sorts this list, not the
     * map.
     */
    protected final List<String> pendingSql = new ArrayList<>();

    private final StatementBatches statementBatches = new StatementBatches();



    public BatchExecutor(Connection connection, String[] prefixes)
    {
        this.connection = connection;
        this.prefixes = prefixes;
    }

    /**
     * SQL문과 파라미터를 배치로 등록하고, 파라미터 객체를 반환한다.
     */
    public SqlParams paramsFor(String sql)
    {
        pendingCount++;

        StatementBatch sb = statementBatches.get(sql);

        // Only the first sight of a text adds it to pendingSql, which keeps that list free of
        // duplicates.
        if (sb == null)
        {
            pendingSql.add(sql);

            sb = new StatementBatch();

            statementBatches.put(sql, sb);
        }

        // flush binds whatever the caller has added to this set by the time it runs.
        SqlParams p = SqlParams.obtain();

        sb.add(p);

        return p;
    }

    public void autoFlushIfNeeded()
    {
        if (pendingCount >= FLUSH_THRESHOLD)
        {
            try
            {
                flush();
            }
            catch (SQLException ex)
            {
                throw new RuntimeException("Failed to auto-flush pending SQL statements due to size threshold limit.", ex);
            }
        }
    }

    /**
     * The first matching prefix wins, and Integer.MAX_VALUE means none matched. With prefixes
     * {"DELETE", "INSERT"}, "INSERT INTO t" gives 1.
     */
    protected int prefixIndex(String sql)
    {
        int i = 0;

        for (String prefix : prefixes)
        {
            if (sql.startsWith(prefix))
                return i;

            i++;
        }
        return Integer.MAX_VALUE;
    }

    public void flush() throws SQLException
    {
        if (pendingSql.isEmpty()) return;

        for (String sql : pendingSql)
        {
            int index = prefixIndex(sql);

            if (index == Integer.MAX_VALUE) Logger.warn("[WARN] Unhandled SQL prefix detected. It will be executed last: " + sql);
        }

        // Collections.sort is stable, so texts sharing a prefix index keep their registration
        // order.
        Collections.sort(pendingSql, new PrefixComparator(this));


        for (String sql : pendingSql)
        {
            StatementBatch sb = statementBatches.get(sql);

            if (sb == null || sb.getParamSets().isEmpty()) continue;

            try (PreparedStatement ps = connection.prepareStatement(sql))
            {
                for (SqlParams p : sb.getParamSets())
                {
                    int i = 1;

                    for (SqlParam sp : p.getParams())
                    {
                        bindParam(ps, i++, sp);

                    }

                    ps.addBatch();
                }

                // An exception here leaves flush before the commit and before the pending state is
                // cleared.
                ps.executeBatch();
            }

            freeArrays(sb);

        }

        if (!connection.getAutoCommit()) connection.commit();

        pendingSql.clear();

        // Releases every SqlParams and SqlParam to the thread's pools, so objects from paramsFor
        // must not be used after a flush.
        statementBatches.clearAll();

        pendingCount = 0;
    }

    /**
     * The value must match the Java type its tag implies, or the cast throws ClassCastException.
     * For NULL it is the java.sql.Types code passed to setNull.
     */
    private void bindParam(PreparedStatement ps, int index, SqlParam sp) throws SQLException
    {
        ParamType type = sp.getType();
        Object value = sp.getValue();

        switch (type)
        {
            case INT: ps.setInt(index, (Integer) value); break;
            case STRING: ps.setString(index, (String) value); break;
            case OBJECT: ps.setObject(index, value); break;                        // PGobject, 문자열 등
            case NULL: ps.setNull(index, (Integer) value); break;
            case ARRAY: ps.setArray(index, (java.sql.Array) value); break;
            case TIMESTAMP: ps.setTimestamp(index, (Timestamp) value); break;
            case BYTE: ps.setByte(index, (Byte) value); break;
            case SHORT: ps.setShort(index, (Short) value); break;
            case BOOLEAN: ps.setBoolean(index, (Boolean) value); break;
            default: throw new IllegalArgumentException("Unsupported parameter type: " + type);
        }
    }

    private void freeArrays(StatementBatch sb)
    {
        if (sb == null) return;

        // 배치 파라미터 반복
        for (SqlParams p : sb.getParamSets()) for (SqlParam sp : p.getParams())
        {
            if (sp.getType() == ParamType.ARRAY)
            {
                java.sql.Array array = (java.sql.Array) sp.getValue();

                if (array != null)
                {
                    try { array.free(); }
                    catch (SQLException ex) { Logger.warn("Failed to free SQL Array resource in cleanup: " + ex); }
                }
            }
        }
    }

    /**
     * Runs immediately, outside the pending batches and without committing, and returns column 1
     * of the first generated key row; p is not released here.
     */
    public long executeInsert(String sql, SqlParams p) throws SQLException
    {
        try (PreparedStatement ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS))
        {
            int i = 1;

            for (SqlParam sp : p.getParams())
            {
                bindParam(ps, i++, sp);
            }

            ps.executeUpdate();

            ResultSet rs = ps.getGeneratedKeys();

            rs.next();

            return rs.getLong(1);
        }
    }
}

/*
 * Ordered list of SqlParam values for one execution of a statement, recycled through a per-thread
 * pool. The add methods append in call order, which becomes the JDBC parameter index order at
 * binding. release returns every contained SqlParam to its pool, empties the list and offers this
 * object back to the pool.
 */
package app.batch;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.postgresql.util.PGobject;

/**
 * SqlParam 을 갖고있는 sql 파라미터 배열
 */
public class SqlParams
{
    private final List<SqlParam> params = new ArrayList<>();

    /**
     * Each thread has its own deque, and release puts the object into the pool of the thread that
     * calls it.
     */
    private static final ThreadLocal<ConcurrentLinkedDeque<SqlParams>> pool = new SqlParamsPool();

    private static final int MAX_POOL_SIZE = 64;

    private SqlParams() {}

    private void add(SqlParam sp)
    { params.add(sp); }

    public void addInt(int v)
    { add(SqlParam.ofInt(v)); }

    public void addString(String v)
    { add(SqlParam.ofString(v)); }

    public void addObject(PGobject v)
    { add(SqlParam.ofObject(v)); }

    public void addText(String v)
    { add(SqlParam.ofText(v)); }

    public void addNull(int v)
    { add(SqlParam.ofNull(v)); }

    public void addArray(java.sql.Array v)
    { add(SqlParam.ofArray(v)); }

    public void addTimestamp(Timestamp v)
    { add(SqlParam.ofTimestamp(v)); }

    public void addByte(Byte v)
    { add(SqlParam.ofByte(v)); }

    public void addShort(Short v)
    { add(SqlParam.ofShort(v)); }

    public List<SqlParam> getParams()
    { return params; }

    public void addBoolean(boolean val)
    { add(SqlParam.ofBoolean(val)); }

    public void release()
    {
        for (SqlParam sp : params) sp.release();

        params.clear();

        ConcurrentLinkedDeque<SqlParams> dq = pool.get();

        // When the pool already holds 64 objects, this instance is dropped instead.
        if (dq.size() < MAX_POOL_SIZE) dq.offerFirst(this);
    }

    public static SqlParams obtain()
    {
        SqlParams p = pool.get().pollFirst();
        if (p == null) p = new SqlParams();
        return p;
    }
}

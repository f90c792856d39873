/*
 * Holds one typed statement parameter and recycles instances through a per-thread, per-type pool.
 * Each static factory takes an instance from the calling thread's pool for its type, or makes a
 * new one, and sets its tag and value. release clears the instance and returns it to that pool
 * while the pool holds fewer than MAX_POOL_SIZE entries.
 */
package app.batch;

import java.sql.Timestamp;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.postgresql.util.PGobject;

public class SqlParam
{
    // 최대 풀 크기
    private static final int MAX_POOL_SIZE = 64;

    /**
     * One ThreadLocal deque per ParamType, filled once in the static block, so a lookup by any tag
     * finds a pool.
     */
    private static final Map<ParamType, ThreadLocal<Deque<SqlParam>>> poolsByType = new HashMap<>();

    static { for (ParamType t : ParamType.values()) poolsByType.put(t, new SqlParamPool()); }

    private ParamType type;

    private Object value;

    private SqlParam() {}

    public ParamType getType()
    { return type; }

    public Object getValue()
    { return value; }

    private void init(ParamType type, Object value)
    {
        this.type = type;
        this.value = value;
    }

    private static SqlParam obtain(ParamType type, Object value)
    {
        Deque<SqlParam> pool = poolsByType.get(type).get();

        SqlParam p = pool.pollFirst();

        if (p == null) p = new SqlParam();

        p.init(type, value);

        return p;
    }

    public static SqlParam ofInt(int v)
    { return obtain(ParamType.INT, v); }

    public static SqlParam ofString(String v)
    { return obtain(ParamType.STRING, v); }

    public static SqlParam ofObject(PGobject v)
    { return obtain(ParamType.OBJECT, v); }

    /**
     * Tags a String as OBJECT, so it is bound with setObject instead of setString.
     */
    public static SqlParam ofText(String v)
    { return obtain(ParamType.OBJECT, v); }

    /**
     * The int is the java.sql.Types code that setNull receives at binding.
     */
    public static SqlParam ofNull(int v)
    { return obtain(ParamType.NULL, v); }

    public static SqlParam ofArray(java.sql.Array v)
    { return obtain(ParamType.ARRAY, v); }

    public static SqlParam ofTimestamp(Timestamp v)
    { return obtain(ParamType.TIMESTAMP, v); }

    public static SqlParam ofByte(byte v)
    { return obtain(ParamType.BYTE, v); }

    public static SqlParam ofShort(Short v)
    { return obtain(ParamType.SHORT, v); }

    public static SqlParam ofBoolean(boolean v)
    { return obtain(ParamType.BOOLEAN, v); }

    public void release()
    {
        // A cleared instance returns early here, so releasing it twice cannot add it to a pool
        // again.
        if (type == null) return;

        Deque<SqlParam> pool = poolsByType.get(type).get();

        if (pool.size() < MAX_POOL_SIZE) pool.offerFirst(this);

        this.type = null;
        this.value = null;
    }
}

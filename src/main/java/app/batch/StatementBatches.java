/*
 * Maps SQL text to its StatementBatch. clearAll releases every batch's parameter sets before
 * dropping all entries, so the map is empty afterwards.
 */
package app.batch;

import java.util.HashMap;
import java.util.Map;

/**
 * 각종 sql 문장을 갖고있는 sql 문장 집합
 */
public class StatementBatches
{
    private final Map<String, StatementBatch> statements = new HashMap<>();

    public StatementBatch get(String sql)
    { return statements.get(sql); }

    public void put(String sql, StatementBatch sb)
    { statements.put(sql, sb); }

    public void clearAll()
    {
        for (String sql : statements.keySet())
        	get(sql).clear();
        statements.clear();
    }
}

/*
 * Collects the parameter sets queued for one SQL text; clear releases each set back to its pool
 * before emptying the list.
 */
package app.batch;

import java.util.ArrayList;
import java.util.List;

/**
 * SqlParams 정보를 갖고 있는 sql 문장
 */
public class StatementBatch
{
    private final List<SqlParams> paramSets = new ArrayList<>();

    public void add(SqlParams sp)
    { paramSets.add(sp); }

    public List<SqlParams> getParamSets()
    { return paramSets; }

    public void clear()
    {
        for (SqlParams sp : paramSets)
        {
        	sp.release();
        }
        paramSets.clear();
    }
}

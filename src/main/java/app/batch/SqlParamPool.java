package app.batch;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * SqlParam 정보를 저장하는 pool
 * ThreadLocal 을 이용하여 thread 단위로 파라미터를 저장한다.
 */
final class SqlParamPool extends ThreadLocal<Deque<SqlParam>>
{
    @Override
    protected Deque<SqlParam> initialValue()
    { return newDeque(); }

    /**
     * Each thread gets its own deque on its first get from this ThreadLocal.
     */
    protected Deque<SqlParam> newDeque()
    { return new ConcurrentLinkedDeque<>(); }
}

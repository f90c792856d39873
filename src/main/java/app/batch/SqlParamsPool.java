/*
 * Gives each thread its own empty ConcurrentLinkedDeque, created on first get, for pooling
 * SqlParams objects.
 */
package app.batch;

import java.util.concurrent.ConcurrentLinkedDeque;

final class SqlParamsPool extends ThreadLocal<ConcurrentLinkedDeque<SqlParams>>
{
    @Override
    protected ConcurrentLinkedDeque<SqlParams> initialValue()
    { return newDeque(); }

    protected ConcurrentLinkedDeque<SqlParams> newDeque()
    { return new ConcurrentLinkedDeque<>(); }
}

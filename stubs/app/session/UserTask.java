// Stand-in for the team server's user task: work done for a user on a thread of its own, waited for
// at most the timeout. Like the web host's filter, it ends that thread's persistence session after
// the work.
package app.session;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.orm.PersistentException;

import com.vp.vpserver.server.model.VPServerDesignPersistentManager;

public abstract class UserTask<T> {
    private final long timeout;
    private final T param;

    protected UserTask(long timeout, T param) {
        this.timeout = timeout;
        this.param = param;
    }

    protected abstract void run(T param) throws Throwable;

    /**
     * Runs the task and waits for it; a failure of the task is thrown as it is, a task still
     * running after timeout milliseconds as a TimeoutException.
     */
    public void start() throws Exception {
        FutureTask<Void> task = new FutureTask<>(() -> {
            try {
                run(param);
            } catch (Exception | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new ExecutionException(t);
            } finally {
                try {
                    VPServerDesignPersistentManager.instance().disposeSession();
                } catch (PersistentException e) {
                    // no database, so no session was opened
                }
            }
            return null;
        });
        Thread thread = new Thread(task, "user-task");
        thread.start();
        try {
            task.get(timeout, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        } catch (TimeoutException e) {
            thread.interrupt();
            throw e;
        }
    }
}

// Stand-in for the team server's server context (callers also name it ServerContext): its hosting
// mode, current organization, plan limits, disk-usage accounting and the switch of the project
// explorer mirror, from settings read on each call; and the query database the mirror writes to.
package app.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.hibernate.criterion.Restrictions;
import org.orm.PersistentException;
import org.orm.PersistentSession;

import com.vp.vpserver.server.model.TWBranch;
import com.vp.vpserver.server.model.TWProject;
import com.vp.vpserver.server.model.VPOrganization;
import com.vp.vpserver.server.model.VPServerDesignPersistentManager;

import app.biz.Database;
import app.biz.TaskContext;
import app.jdbc.Environment;
import app.log.Logger;

public class FeatureGate {
    private static final FeatureGate INSTANCE = new FeatureGate();
    private static final Scheduler SCHEDULER = new Scheduler();

    public static FeatureGate getInstance() {
        return INSTANCE;
    }

    /** 1 when the team server hosts many organizations online (vpserver.mode, default 0). */
    public int getMode() {
        return Integer.parseInt(setting("vpserver.mode", "0"));
    }

    /** The organization the team server serves (the VPOrganization whose Id is vpserver.orgId). */
    public static VPOrganization getOrganization() {
        try {
            return VPServerDesignPersistentManager.instance().getSession()
                    .get(VPOrganization.class, Integer.parseInt(setting("vpserver.orgId", "1")));
        } catch (PersistentException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Plan limits are always enforced: nothing here lifts them. */
    public static boolean isLimitEnforced() {
        return true;
    }

    /** The team server's switch for mirroring its records (vpserver.projectExplorer, default true). */
    public static boolean isProjectExplorerEnabled() {
        return Boolean.parseBoolean(setting("vpserver.projectExplorer", "true"));
    }

    /** Whether the team server accounts disk usage (vpserver.diskUsage, default false). */
    public static boolean isEnabled() {
        return Boolean.parseBoolean(setting("vpserver.diskUsage", "false"));
    }

    public static Scheduler scheduler() {
        return SCHEDULER;
    }

    /** The query database (psql.* settings). */
    public static TaskContext currentContext() {
        return TaskContext.create();
    }

    public static String currentSchema() {
        return Database.SCHEMA;
    }

    private static String setting(String name, String defaultValue) {
        String value = Environment.getSystemOrEnv(name);
        return value == null ? defaultValue : value;
    }

    public static class Scheduler {
        private final Timers timers = new Timers();

        public Timers timers() {
            return timers;
        }
    }

    /**
     * Writes a branch's or project's disk usage onto its team-server record a second after it is
     * reported. With replace, the call returns the update still pending for the same branch or
     * project (which the caller cancels), else null.
     */
    public static class Timers {
        private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "disk-usage");
            t.setDaemon(true);
            return t;
        });
        private final Map<String, ScheduledFuture<?>> pending = new ConcurrentHashMap<>();

        public ScheduledFuture<?> schedule(String branchTwId, int orgId, long size, char unit, boolean replace) {
            return schedule(TWBranch.class, orgId, branchTwId, size, unit, replace);
        }

        public ScheduledFuture<?> schedule(int orgId, String projectTwId, long size, char unit, boolean replace) {
            return schedule(TWProject.class, orgId, projectTwId, size, unit, replace);
        }

        private ScheduledFuture<?> schedule(Class<?> type, int orgId, String twId, long size, char unit, boolean replace) {
            ScheduledFuture<?> next = executor.schedule(() -> write(type, orgId, twId, size * scale(unit)), 1, TimeUnit.SECONDS);
            ScheduledFuture<?> earlier = pending.put(type.getSimpleName() + ":" + orgId + ":" + twId, next);
            return replace ? earlier : null;
        }

        private static long scale(char unit) {
            switch (unit) {
                case 'g': return 1L << 30;
                case 'm': return 1L << 20;
                case 'k': return 1L << 10;
                default: return 1L;
            }
        }

        private static void write(Class<?> type, int orgId, String twId, long bytes) {
            try {
                PersistentSession session = VPServerDesignPersistentManager.instance().getSession();
                try {
                    Object record = session.createCriteria(type).add(Restrictions.eq("orgId", orgId))
                            .add(Restrictions.eq("twId", twId)).uniqueResult();
                    if (record instanceof TWBranch) {
                        ((TWBranch) record).setProjectDiskUsage(bytes);
                    } else if (record instanceof TWProject) {
                        ((TWProject) record).setProjectDiskUsage(bytes);
                    } else {
                        Logger.warn("No " + type.getSimpleName() + " " + twId + " of organization " + orgId);
                        return;
                    }
                    session.save(record);
                } finally {
                    VPServerDesignPersistentManager.instance().disposeSession();
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
}

// Stand-in for the team server's persistence layer: creates, saves and deletes APIQuota rows in the
// thread's session.
package com.vp.vpserver.server.model;

import org.orm.PersistentException;

public class APIQuotaDAO {
    public static APIQuota createAPIQuota() {
        return new APIQuota();
    }

    public static boolean save(APIQuota quota) throws PersistentException {
        VPServerDesignPersistentManager.instance().getSession().save(quota);
        return true;
    }

    public static boolean delete(APIQuota quota) throws PersistentException {
        VPServerDesignPersistentManager.instance().getSession().delete(quota);
        return true;
    }
}

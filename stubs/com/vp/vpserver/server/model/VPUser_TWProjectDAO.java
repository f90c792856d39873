// Stand-in for the team server's persistence layer: creates and saves a user's access to a project.
package com.vp.vpserver.server.model;

import org.orm.PersistentException;

public class VPUser_TWProjectDAO {
    public static VPUser_TWProject createVPUser_TWProject() {
        return new VPUser_TWProject();
    }

    public static boolean save(VPUser_TWProject userProject) throws PersistentException {
        VPServerDesignPersistentManager.instance().getSession().save(userProject);
        return true;
    }
}

// Stand-in for the team server's persistence layer: a Hibernate criteria on VPUser.
package com.vp.vpserver.server.model;

import org.orm.PersistentException;
import org.orm.criteria.AbstractORMCriteria;

public class VPUserCriteria extends AbstractORMCriteria {
    public VPUserCriteria() throws PersistentException {
        super(VPServerDesignPersistentManager.instance().getSession().createCriteria(VPUser.class));
    }

    /** Restrictions on the user's info (the info association). */
    public VPUserInfoCriteria createInfoCriteria() {
        return new VPUserInfoCriteria(criteria.createCriteria("info"));
    }

    public VPUser uniqueVPUser() {
        return (VPUser) uniqueResult();
    }
}

// Stand-in for the team server's persistence layer: a Hibernate criteria on VPUserInfo.
package com.vp.vpserver.server.model;

import org.hibernate.Criteria;
import org.orm.PersistentException;
import org.orm.criteria.AbstractORMCriteria;
import org.orm.criteria.Expression;

public class VPUserInfoCriteria extends AbstractORMCriteria {
    public final Expression<Integer> userInfoId;
    public final Expression<String> email;

    public VPUserInfoCriteria() throws PersistentException {
        this(VPServerDesignPersistentManager.instance().getSession().createCriteria(VPUserInfo.class));
    }

    VPUserInfoCriteria(Criteria criteria) {
        super(criteria);
        userInfoId = new Expression<>(criteria, "id");
        email = new Expression<>(criteria, "email");
    }
}

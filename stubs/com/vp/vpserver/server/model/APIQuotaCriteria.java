// Stand-in for the team server's persistence layer: a Hibernate criteria on APIQuota.
package com.vp.vpserver.server.model;

import org.orm.PersistentException;
import org.orm.criteria.AbstractORMCriteria;
import org.orm.criteria.Expression;

public class APIQuotaCriteria extends AbstractORMCriteria {
    public final Expression<String> jobId;
    public final Expression<String> type;
    public final Expression<Long> time;

    public APIQuotaCriteria() throws PersistentException {
        super(VPServerDesignPersistentManager.instance().getSession().createCriteria(APIQuota.class));
        jobId = new Expression<>(criteria, "jobId");
        type = new Expression<>(criteria, "type");
        time = new Expression<>(criteria, "time");
    }

    public APIQuota uniqueAPIQuota() {
        return (APIQuota) uniqueResult();
    }
}

// Stand-in for the team server's ORM runtime: the base of its generated criteria classes, over a
// Hibernate criteria.
package org.orm.criteria;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projection;

public abstract class AbstractORMCriteria {
    protected final Criteria criteria;

    protected AbstractORMCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public AbstractORMCriteria add(Criterion criterion) {
        criteria.add(criterion);
        return this;
    }

    public AbstractORMCriteria setProjection(Projection projection) {
        criteria.setProjection(projection);
        return this;
    }

    public Object uniqueResult() {
        return criteria.uniqueResult();
    }
}

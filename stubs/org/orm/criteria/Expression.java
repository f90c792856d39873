// Stand-in for the team server's ORM runtime: one property of a criteria class, adding a
// restriction on it to that criteria.
package org.orm.criteria;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class Expression<T> {
    private final Criteria criteria;
    private final String property;

    public Expression(Criteria criteria, String property) {
        this.criteria = criteria;
        this.property = property;
    }

    public void eq(T value) {
        criteria.add(Restrictions.eq(property, value));
    }

    public void ge(T value) {
        criteria.add(Restrictions.ge(property, value));
    }
}

// Stand-in for the team server's ORM runtime: a transaction of the thread's session (Hibernate).
package org.orm;

import org.hibernate.HibernateException;
import org.hibernate.Transaction;

public class PersistentTransaction {
    private final Transaction transaction;

    PersistentTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public void commit() throws PersistentException {
        try {
            transaction.commit();
        } catch (HibernateException e) {
            throw new PersistentException(e);
        }
    }

    public void rollback() throws PersistentException {
        try {
            transaction.rollback();
        } catch (HibernateException e) {
            throw new PersistentException(e);
        }
    }
}

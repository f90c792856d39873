// Stand-in for the team server's ORM runtime: the session of one thread, over a Hibernate session.
package org.orm;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.jdbc.ReturningWork;

public class PersistentSession {
    private final Session session;

    public PersistentSession(Session session) {
        this.session = session;
    }

    public PersistentTransaction beginTransaction() throws PersistentException {
        try {
            return new PersistentTransaction(session.beginTransaction());
        } catch (HibernateException e) {
            throw new PersistentException(e);
        }
    }

    public <T> T doReturningWork(ReturningWork<T> work) throws PersistentException {
        try {
            return session.doReturningWork(work);
        } catch (HibernateException e) {
            throw new PersistentException(e);
        }
    }

    /** Inserts or updates the entity in the open transaction, or else in one of its own. */
    public void save(Object entity) throws PersistentException {
        write(entity, false);
    }

    public void delete(Object entity) throws PersistentException {
        write(entity, true);
    }

    private void write(Object entity, boolean delete) throws PersistentException {
        Transaction own = session.getTransaction().isActive() ? null : session.beginTransaction();
        try {
            if (delete) {
                session.delete(entity);
            } else {
                session.saveOrUpdate(entity);
            }
            if (own != null) {
                own.commit();
            }
        } catch (HibernateException e) {
            if (own != null && own.isActive()) {
                own.rollback();
            }
            throw new PersistentException(e);
        }
    }

    public <T> T get(Class<T> type, int id) throws PersistentException {
        try {
            return session.get(type, id);
        } catch (HibernateException e) {
            throw new PersistentException(e);
        }
    }

    @SuppressWarnings("deprecation")
    public Criteria createCriteria(Class<?> type) throws PersistentException {
        try {
            return session.createCriteria(type);
        } catch (HibernateException e) {
            throw new PersistentException(e);
        }
    }

    public void close() {
        session.close();
    }
}

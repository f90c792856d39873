// Stand-in for the team server's persistence layer: builds the Hibernate session factory over the
// team server's PostgreSQL database (vpserver.database on the psql.* server; tables made by
// Hibernate's schema update) and gives each thread its own session.
package com.vp.vpserver.server.model;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.orm.PersistentException;
import org.orm.PersistentSession;

import app.biz.TaskContext;
import app.jdbc.Environment;

public class VPServerDesignPersistentManager {
    /** The classes with a table in the team server's database. */
    static final Class<?>[] ENTITIES = {VPOrganization.class, TWProject.class, TWBranch.class, TWProjectFolder.class,
            TWProjectRevision.class, VPUser.class, VPUserInfo.class, VPUserGroup.class, VPUser_TWProject.class,
            VPUserGroup_TWProject.class, APIQuota.class, WebAsset.class, app.license.OnlineLicense.class};

    private static VPServerDesignPersistentManager instance;

    private final SessionFactory factory;
    private final ThreadLocal<PersistentSession> sessions = new ThreadLocal<>();

    private VPServerDesignPersistentManager() throws PersistentException {
        TaskContext psql = TaskContext.create();
        String database = Environment.getSystemOrEnv("vpserver.database");
        Configuration configuration = new Configuration()
                .setProperty("hibernate.connection.driver_class", "org.postgresql.Driver")
                .setProperty("hibernate.connection.url", "jdbc:postgresql://" + psql.host + ":" + psql.port + "/"
                        + (database == null ? "vpserver" : database))
                .setProperty("hibernate.connection.username", psql.user)
                .setProperty("hibernate.connection.password", psql.password)
                .setProperty("hibernate.connection.autocommit", "true")
                .setProperty("hibernate.dialect", "org.hibernate.dialect.PostgreSQL10Dialect")
                .setProperty("hibernate.hbm2ddl.auto", "update");
        for (Class<?> entity : ENTITIES) {
            configuration.addAnnotatedClass(entity);
        }
        try {
            factory = configuration.buildSessionFactory();
        } catch (HibernateException e) {
            throw new PersistentException(e);
        }
    }

    public static synchronized VPServerDesignPersistentManager instance() throws PersistentException {
        if (instance == null) {
            instance = new VPServerDesignPersistentManager();
        }
        return instance;
    }

    public PersistentSession getSession() throws PersistentException {
        PersistentSession session = sessions.get();
        if (session == null) {
            try {
                session = new PersistentSession(factory.openSession());
            } catch (HibernateException e) {
                throw new PersistentException(e);
            }
            sessions.set(session);
        }
        return session;
    }

    /** Ends the thread's session (at the end of a request); the next getSession opens a new one. */
    public void disposeSession() {
        PersistentSession session = sessions.get();
        if (session != null) {
            sessions.remove();
            session.close();
        }
    }
}

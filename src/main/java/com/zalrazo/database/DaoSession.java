/*
 * Gives each session its own set of the five DAOs, all on one shared database but each with a
 * fresh identity scope. The constructor clones the master's config for each DAO class and builds
 * the DAO on it. It then registers that DAO under its entity class, so the base session's generic
 * entity methods find the right DAO. The getters hand out the same instances for the session's
 * whole life.
 */
package com.zalrazo.database;

import com.zalrazo.data.Alert;
import com.zalrazo.data.BookmarkedQuake;
import com.zalrazo.data.Notification;
import com.zalrazo.data.Quake;
import com.zalrazo.data.Simulator;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per table on a shared database.
 */
public class DaoSession extends AbstractDaoSession {

    private final AlertDao alertDao;
    private final QuakeDao quakeDao;
    private final BookmarkedQuakeDao bookmarkedQuakeDao;
    private final SimulatorDao simulatorDao;
    private final NotificationDao notificationDao;

    /**
     * The map must come from DaoMaster, which registers every DAO class used below; a class
     * missing from the map gives a null config, and config then fails on clone.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        alertDao = new AlertDao(config(daoConfigMap, AlertDao.class, type), this);
        quakeDao = new QuakeDao(config(daoConfigMap, QuakeDao.class, type), this);
        bookmarkedQuakeDao = new BookmarkedQuakeDao(config(daoConfigMap, BookmarkedQuakeDao.class, type), this);
        simulatorDao = new SimulatorDao(config(daoConfigMap, SimulatorDao.class, type), this);
        notificationDao = new NotificationDao(config(daoConfigMap, NotificationDao.class, type), this);

        // Maps entity class to DAO, so a call on the session with a Quake object, for example, is
        // routed to quakeDao.
        registerDao(Alert.class, alertDao);
        registerDao(Quake.class, quakeDao);
        registerDao(BookmarkedQuake.class, bookmarkedQuakeDao);
        registerDao(Simulator.class, simulatorDao);
        registerDao(Notification.class, notificationDao);
    }

    /** Each session gets its own copy of the master's config, with its own identity scope. */
    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloning keeps the identity scope out of the master's shared config, so entities cached
        // by one session are not seen or reused by another.
        DaoConfig daoConfig = daoConfigMap.get(daoClass).clone();
        daoConfig.initIdentityScope(type);
        return daoConfig;
    }

    public AlertDao getAlertDao() {
        return alertDao;
    }

    public QuakeDao getQuakeDao() {
        return quakeDao;
    }

    public BookmarkedQuakeDao getBookmarkedQuakeDao() {
        return bookmarkedQuakeDao;
    }

    public SimulatorDao getSimulatorDao() {
        return simulatorDao;
    }

    public NotificationDao getNotificationDao() {
        return notificationDao;
    }
}

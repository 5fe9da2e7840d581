/*
 * Keeps the database name, version and entity classes in static state set by init, and opens the
 * database only when the first DAO is requested. getDao and createDao both go through
 * getConnectionSource, which builds the helper once and reuses its connection source until close
 * drops it. init with a name closes any open database first, so the next request reopens it under
 * the new settings. init with a ConnectionSource supplies a source directly, and no helper is then
 * created.
 */
package app.core.util;

import android.content.Context;

import app.db.DatabaseHelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the database's name, version and entity classes, opens it on the first DAO request (its
 * helper then creates or updates the tables) and hands out the DAOs.
 */
public class DaoFactory {

    /**
     * Read only when the helper is built, so init must set them before the first DAO request opens
     * the database.
     */
    private static String name;
    private static int version;
    private static List<Class<?>> classes = new ArrayList<>();
    private static DatabaseHelper helper;
    private static ConnectionSource connectionSource;

    public static void init(String databaseName, int databaseVersion, List<Class<?>> entityClasses) {
        // Closing first clears DAOs cached for the old connection before the settings change.
        close();
        name = databaseName;
        version = databaseVersion;
        classes = entityClasses;
    }

    public static void init(ConnectionSource source) {
        connectionSource = source;
    }

    public static List<Class<?>> getClasses() {
        return classes;
    }

    public static synchronized <T> Dao<T, Integer> getDao(Context context, Class<T> entityClass) throws SQLException {
        // A DAO already cached for this source and class is reused; only a miss creates a new one.
        Dao<T, Integer> dao = DaoManager.lookupDao(getConnectionSource(context), entityClass);
        return dao != null ? dao : createDao(context, entityClass);
    }

    public static synchronized <T> Dao<T, Integer> createDao(Context context, Class<T> entityClass) throws SQLException {
        return DaoManager.createDao(getConnectionSource(context), entityClass);
    }

    private static ConnectionSource getConnectionSource(Context context) {
        if (connectionSource == null) {
            helper = new DatabaseHelper(context.getApplicationContext(), name, version);
            // Opening runs the helper's create or upgrade, which syncs the tables.
            helper.getWritableDatabase();
            connectionSource = helper.getConnectionSource();
        }
        return connectionSource;
    }

    public static synchronized void close() {
        DaoManager.clearCache();
        if (helper != null) {
            helper.close();
            helper = null;
        }
        connectionSource = null;
    }
}

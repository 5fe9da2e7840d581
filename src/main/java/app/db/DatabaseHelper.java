/*
 * Runs the same schema sync for ORMLite's create, upgrade and downgrade callbacks. Each one calls
 * initTables, which first passes the connection source to DaoFactory.init and then syncTables.
 * syncTables walks DaoFactory's class list and creates each missing table, or adds missing columns
 * to an existing one. Failures are logged and not rethrown, so opening the database carries on
 * after a partial sync.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.core.util.DaoFactory;
import app.core.util.Logger;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Passes a null cursor factory, so SQLite's default cursors are used.
     */
    public DatabaseHelper(final Context pContext, final String pName, final int pVersion) {
        super(pContext, pName, null, pVersion);
    }

    private void initTables(final SQLiteDatabase pDatabase, final ConnectionSource pConnectionSource) {
        try {
            Logger.info("Carregando configuracoes do banco");
            DaoFactory.init(pConnectionSource);
            this.syncTables(pDatabase, pConnectionSource);
        } catch (final Exception lException) {
            Logger.error("Erro ao executar processo: \n" + lException.getMessage());
        }
    }

    /**
     * Creates missing tables and adds missing columns to existing ones.
     */
    private void syncTables(final SQLiteDatabase pDatabase, final ConnectionSource pConnectionSource) throws SQLException {
        String lTableName = "";
        final List<String> lTableNames = TableUtils.getTableNames(pDatabase);
        Logger.info("Iniciando verificacao de tabelas existentes");
        for (Class<?> lTable : DaoFactory.getClasses()) {
            // Reset on each pass so a class without DatabaseTable does not inherit the previous
            // class's table name.
            lTableName = "";
            if (lTable.isAnnotationPresent(DatabaseTable.class)) {
                lTableName = lTable.getAnnotation(DatabaseTable.class).tableName();
            }

            // A table counts as existing if either the lowercased simple class name or the
            // lowercased annotation name is listed. The list holds names as stored, so a table
            // stored in mixed case is not matched.
            if (!lTableNames.contains(lTable.getSimpleName().toLowerCase()) && !lTableNames.contains(lTableName.toLowerCase())) {
                Logger.info("Criacao da tabela " + lTableName);
                TableUtils.createTable(pConnectionSource, lTable);
            } else {
                Logger.info("Alteracao da tabela " + lTableName);
                TableUtils.updateTable(pDatabase, lTable, pConnectionSource);
            }
        }
    }

    /**
     * Create new database.
     */
    @Override
    public void onCreate(final SQLiteDatabase pDatabase, final ConnectionSource pConnectionSource) {
        Logger.info("Criação de banco");
        this.initTables(pDatabase, pConnectionSource);
    }

    /**
     * Update (upgrade) database.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase pDatabase, final ConnectionSource pConnectionSource, final int pOldVersion, final int pNewVersion) {
        Logger.info("Atualização de banco");
        this.initTables(pDatabase, pConnectionSource);
    }

    /**
     * Called when the database needs to be downgraded.
     */
    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Logger.info("Descrescimo de banco");
        // This callback gets no ConnectionSource argument, so the helper's own connectionSource
        // field is used.
        this.initTables(db, this.connectionSource);
    }
}

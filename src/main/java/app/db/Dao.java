/*
 * Wraps an ORMLite DAO for entity type T with queries, counts, inserts, updates and deletes. Most
 * operations come in pairs: a Context method fetches the ORMLite DAO through getDao or
 * getOrCreateDao, then hands it to a matching method that works on a supplied DAO. Both fetchers
 * fill the same myDao cache, so whichever runs first decides which DaoFactory call supplied it.
 * Field arguments may be String column names or reflective Field objects, and columnNameOf
 * resolves them. The saveThis, updateThis and deleteThis methods cast the instance itself to T and
 * pass it as the row.
 */
package app.db;

import android.content.Context;

import app.core.util.DaoFactory;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("restriction")
public class Dao<T> implements Serializable {

    /**
     * Entity class passed to DaoFactory the first time the ORMLite DAO is fetched.
     */
    private Class<T> genericType;
    /**
     * Lazily filled cache shared by getDao and getOrCreateDao. Once it is set, neither factory
     * method is called again.
     */
    private com.j256.ormlite.dao.Dao<T, Integer> myDao;

    public Dao(final Class<T> pClass) {
        this.genericType = pClass;
    }

    public List<T> queryAll(final com.j256.ormlite.dao.Dao<T, Integer> pDao) throws SQLException {
        return pDao.queryForAll();
    }

    public List<T> queryForEq(Context pContext, Object pFieldName, final Object pValue) throws SQLException {
        final com.j256.ormlite.dao.Dao<T, Integer> lDao = this.getDao(pContext);
        return this.queryForEqWith(lDao, pFieldName, pValue);
    }

    public List<T> queryForEqWith(final com.j256.ormlite.dao.Dao<T, Integer> pDao, Object pFieldName, final Object pValue) throws SQLException {
        return pDao.queryForEq(this.columnNameOf(pFieldName), pValue);
    }

    public List<T> queryWhere(Context pContext, final Object[] pFieldName, final Object[] pValue, final Object[] pOrder, Comparison[] pComparison) throws SQLException {
        final com.j256.ormlite.dao.Dao<T, Integer> lDao = this.getDao(pContext);
        return this.queryWhereWith(lDao, pFieldName, pValue, pOrder, pComparison, false);
    }

    /**
     * Sorts ascending by every pOrder column, then chains one eq or ne test per field into a WHERE
     * clause. The tests are joined left to right by and/or. An empty pFieldName adds no WHERE, so
     * every row comes back sorted.
     */
    public List<T> queryWhereWith(final com.j256.ormlite.dao.Dao<T, Integer> pDao, final Object[] pFieldName, final Object[] pValue, final Object[] pOrder, Comparison[] pComparison, final boolean pDistinct)
            throws SQLException {
        // Mismatched arrays give null rather than an empty list, so callers must check for null.
        if (pFieldName.length != pValue.length) {
            return null;
        }
        // Declared outside the loop, so when pComparison is shorter than pFieldName the last
        // comparison given carries over to the remaining fields.
        Comparison lComparison = null;
        QueryBuilder<T, Integer> lQuery = pDao.queryBuilder();
        Where<T, Integer> lWhere = null;
        // Array position sets sort priority: pOrder {a, b} sorts by a, then by b.
        for (int i = 0; i < pOrder.length; i++) {
            lQuery.orderBy(this.columnNameOf(pOrder[i]), true);
        }

        for (int i = 0; i < pFieldName.length; i++) {
            if (lWhere == null) {
                lWhere = lQuery.where();
            }
            if (pComparison.length > i) {
                lComparison = pComparison[i];
            }

            if (lComparison != null) {
                // OREQUALS produces the same eq test as EQUALS, and both NOTEQUALS and ORNOTEQUALS
                // produce ne.
                if (lComparison.equals(Comparison.EQUALS) || lComparison.equals(Comparison.OREQUALS)) {
                    lWhere.eq(this.columnNameOf(pFieldName[i]), pValue[i]);
                } else {
                    lWhere.ne(this.columnNameOf(pFieldName[i]), pValue[i]);
                }
            } else {
                lWhere.eq(this.columnNameOf(pFieldName[i]), pValue[i]);
            }

            // The join after each test depends on that field's own comparison. For example, fields
            // {a,b,c} with comparisons {NOTEQUALS, EQUALS} give a<>v0 AND b=v1 OR c=v2, with c
            // reusing EQUALS.
            if (i < pFieldName.length - 1) {
                // Only NOTEQUALS picks the other join; EQUALS, OREQUALS, ORNOTEQUALS and a missing
                // comparison all take lWhere.or().
                if (lComparison != null && lComparison.equals(Comparison.NOTEQUALS)) {
                    lWhere.and();
                } else {
                    lWhere.or();
                }
            }
        }
        return lQuery.query();
    }

    public T getById(Context pContext, final int pId) throws SQLException {
        final com.j256.ormlite.dao.Dao<T, Integer> lDao = this.getDao(pContext);
        return this.queryForId(lDao, pId);
    }

    public T queryForId(final com.j256.ormlite.dao.Dao<T, Integer> pDao, final int pId) throws SQLException {
        return pDao.queryForId(pId);
    }

    /**
     * Uses DaoFactory.getDao only while the cache is empty; later calls return the cached DAO
     * whatever context is passed.
     */
    @SuppressWarnings("unchecked")
	public com.j256.ormlite.dao.Dao<T, Integer> getDao(Context pContext) throws SQLException {
        if (this.myDao == null) {
            this.myDao = DaoFactory.getDao(pContext, this.genericType);
        }
        return this.myDao;
    }

    public T queryFirst(Context pContext) throws SQLException {
        final com.j256.ormlite.dao.Dao<T, Integer> lDao = this.getDao(pContext);
        return this.queryFirstWith(lDao);
    }

    /**
     * Returns the row with the lowest "_id", so the table must have a column of that name. An
     * empty table gives null.
     */
    public T queryFirstWith(final com.j256.ormlite.dao.Dao<T, Integer> pDao) throws SQLException {
        List<T> L = null;
        final QueryBuilder<T, Integer> lSqlWhere = pDao.queryBuilder();
        lSqlWhere.limit(1L);
        lSqlWhere.orderBy("_id", true);

        L = pDao.query(lSqlWhere.prepare());
        if (L != null && L.size() > 0) {
            return L.get(0);
        } else {
            return null;
        }
    }

    /**
     * A String is used as-is. For a Field, a non-blank DatabaseField columnName is trimmed and
     * used, otherwise the field's Java name is used. Any other type throws SQLException, and a
     * null argument fails on getClass.
     */
    public String columnNameOf(Object pObject) throws SQLException {
        String lColumnName = "";
        if (pObject.getClass().getSimpleName().equals(String.class.getSimpleName())) {
            lColumnName = (String) pObject;
        } else if (pObject.getClass().getSimpleName().equals(Field.class.getSimpleName())) {
            final Field lField = (Field) pObject;
            if (lField.isAnnotationPresent(DatabaseField.class) && lField.getAnnotation(DatabaseField.class).columnName() != "") {
                lColumnName = lField.getAnnotation(DatabaseField.class).columnName().trim();
            } else {
                lColumnName = lField.getName().toString();
            }
        } else {
            throw new SQLException("Classe errada, somente Fields ou String");
        }
        return lColumnName;
    }

    /**
     * Calls DaoFactory.createDao only if nothing is cached yet. After getDao has run, it returns
     * that cached DAO instead.
     */
    public com.j256.ormlite.dao.Dao<T, Integer> getOrCreateDao(Context pContext) throws SQLException {
        if (this.myDao == null) {
            this.myDao = DaoFactory.createDao(pContext, this.genericType);
        }
        return this.myDao;
    }

    public int deleteThis(Context pContext) throws SQLException {
        final com.j256.ormlite.dao.Dao<T, Integer> lDao = this.getOrCreateDao(pContext);
        return this.delete(lDao, (T) this);
    }

    public int delete(final com.j256.ormlite.dao.Dao<T, Integer> pDao, final T pData) throws SQLException {
        return pDao.delete(pData);
    }

    public int count(Context pContext) throws SQLException {
        final com.j256.ormlite.dao.Dao<T, Integer> lDao = this.getDao(pContext);
        return this.countOf(lDao);
    }

    /**
     * ORMLite returns a long count, and it is narrowed to int here.
     */
    public int countOf(final com.j256.ormlite.dao.Dao<T, Integer> pDao) throws SQLException {
        return (int) pDao.countOf();
    }

    public int createAll(Context pContext, final List<T> pData) throws SQLException {
        final com.j256.ormlite.dao.Dao<T, Integer> lDao = this.getDao(pContext);
        return this.createAllWith(lDao, pData);
    }

    /**
     * The counter sits in a one-element array because the anonymous Callable cannot assign a
     * captured local. All rows run in one transaction, so an exception rolls back every row and
     * propagates. The count is the number of rows processed, whether or not createOrUpdate changed
     * any lines.
     */
    public int createAllWith(final com.j256.ormlite.dao.Dao<T, Integer> pDao, final List<T> pData) throws SQLException {
        final int[] i = { 0 };
        TransactionManager.callInTransaction(pDao.getConnectionSource(), new Callable<Object>() {
            @Override
            public Object call() throws SQLException {
                for (T d : pData) {
                    Dao.this.createOrUpdate(pDao, d);
                    i[0]++;
                }
                return i[0];
            }
        });
        return i[0];
    }

    public boolean saveThis(final Context pContext) throws SQLException {
        final com.j256.ormlite.dao.Dao<T, Integer> lDao = this.getOrCreateDao(pContext);
        return this.createOrUpdate(lDao, (T) this);
    }

    /**
     * True only when ORMLite reports at least one changed line.
     */
    public boolean createOrUpdate(final com.j256.ormlite.dao.Dao<T, Integer> pDao, final T pData) throws SQLException {
        return pDao.createOrUpdate(pData).getNumLinesChanged() > 0;
    }

    public boolean updateThis(final Context pContext) throws SQLException {
        final com.j256.ormlite.dao.Dao<T, Integer> lDao = this.getOrCreateDao(pContext);
        return this.update(lDao, (T) this);
    }

    /**
     * Any non-negative result counts as success, so an update matching 0 rows still returns true.
     */
    public boolean update(final com.j256.ormlite.dao.Dao<T, Integer> pDao, final T pData) throws SQLException {
        return pDao.update(pData) >= 0;
    }

    public boolean deleteAll(final Context pContext) throws SQLException {
        final com.j256.ormlite.dao.Dao<T, Integer> lDao = this.getOrCreateDao(pContext);
        return this.deleteAllWith(lDao);
    }

    /**
     * The delete builder has no WHERE clause, so it removes every row in the table.
     */
    public boolean deleteAllWith(final com.j256.ormlite.dao.Dao<T, Integer> pDao) throws SQLException {
        return pDao.deleteBuilder().delete() >= 0;
    }

    public int deleteWhere(final Context pContext, final Object[] pFieldName, final Object[] pValue, Comparison[] pComparison) throws SQLException {
        final com.j256.ormlite.dao.Dao<T, Integer> lDao = this.getDao(pContext);
        return this.deleteWhereWith(lDao, pFieldName, pValue, pComparison);
    }

    /**
     * Builds the same WHERE clause as queryWhereWith, with the same carry-over and join rules.
     */
    public int deleteWhereWith(final com.j256.ormlite.dao.Dao<T, Integer> pDao, final Object[] pFieldName, final Object[] pValue, Comparison[] pComparison) throws SQLException {
        // Mismatched arrays delete nothing and return 0.
        if (pFieldName.length != pValue.length) {
            return 0;
        }
        Comparison lComparison = null;
        DeleteBuilder<T, Integer> dao = pDao.deleteBuilder();
        Where<T, Integer> lWhere = null;

        // An empty pFieldName leaves the WHERE unset, so the prepared delete removes every row.
        for (int i = 0; i < pFieldName.length; i++) {
            if (lWhere == null) {
                lWhere = dao.where();
            }

            if (pComparison.length > i) {
                lComparison = pComparison[i];
            }

            if (lComparison != null) {
                if (lComparison.equals(Comparison.EQUALS) || lComparison.equals(Comparison.OREQUALS)) {
                    lWhere.eq(this.columnNameOf(pFieldName[i]), pValue[i]);
                } else {
                    lWhere.ne(this.columnNameOf(pFieldName[i]), pValue[i]);
                }
            } else {
                lWhere.eq(this.columnNameOf(pFieldName[i]), pValue[i]);
            }

            if (i < pFieldName.length - 1) {
                if (lComparison != null && lComparison.equals(Comparison.NOTEQUALS)) {
                    lWhere.and();
                } else {
                    lWhere.or();
                }
            }
        }
        return pDao.delete(dao.prepare());
    }

    public enum Comparison {
        EQUALS, NOTEQUALS, OREQUALS, ORNOTEQUALS;
    }

    public List<T> queryAllWithContext(Context pContext) throws SQLException {
        return this.queryAll(this.getDao(pContext));
    }

}

package app.db;

import android.content.Context;

import app.core.util.DaoFactory;

import g.e.a.b.e_2;
import g.e.a.f.f_2;
import g.e.a.g.d_2;
import g.e.a.g.i_2;
import g.e.a.g.n_2;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base type for persisted entities, where T is the entity class itself; the *This methods cast
 * this to T, so a subclass must pass its own class to the constructor.
 */
@SuppressWarnings("restriction")
public class Dao<T> implements Serializable {

    private Class<T> genericType;
    /**
     * Cached after the first lookup and shared by getDao and getOrCreateDao, so whichever runs
     * first decides which factory call supplied it.
     */
    private e_2<T, Integer> myDao;

    public Dao(final Class<T> pClass) {
        this.genericType = pClass;
    }

    public List<T> queryAll(final e_2<T, Integer> pDao) throws SQLException {
        return pDao.Y0();
    }

    public List<T> queryForEq(Context pContext, Object pFieldName, final Object pValue) throws SQLException {
        final e_2<T, Integer> lDao = this.getDao(pContext);
        return this.queryForEqWith(lDao, pFieldName, pValue);
    }

    public List<T> queryForEqWith(final e_2<T, Integer> pDao, Object pFieldName, final Object pValue) throws SQLException {
        return pDao.g0(this.columnNameOf(pFieldName), pValue);
    }

    public List<T> queryWhere(Context pContext, final Object[] pFieldName, final Object[] pValue, final Object[] pOrder, Comparison[] pComparison) throws SQLException {
        final e_2<T, Integer> lDao = this.getDao(pContext);
        return this.queryWhereWith(lDao, pFieldName, pValue, pOrder, pComparison, false);
    }

    public List<T> queryWhereWith(final e_2<T, Integer> pDao, final Object[] pFieldName, final Object[] pValue, final Object[] pOrder, Comparison[] pComparison, final boolean pDistinct)
            throws SQLException {
        // Names and values are paired by index; mismatched lengths return null rather than
        // throwing, so callers must check for null.
        if (pFieldName.length != pValue.length) {
            return null;
        }
        Comparison lComparison = null;
        i_2<T, Integer> lQuery = pDao.O0();
        n_2<T, Integer> lWhere = null;
        // Every order column is added as ascending.
        for (int i = 0; i < pOrder.length; i++) {
            lQuery.C(this.columnNameOf(pOrder[i]), true);
        }

        for (int i = 0; i < pFieldName.length; i++) {
            if (lWhere == null) {
                lWhere = lQuery.l();
            }
            // A shorter comparison array is allowed: the last given comparison carries over to the
            // remaining fields, and with none at all every field is compared for equality.
            if (pComparison.length > i) {
                lComparison = pComparison[i];
            }

            if (lComparison != null) {
                // OREQUALS compares exactly like EQUALS here; it only differs in which joining
                // call follows.
                if (lComparison.equals(Comparison.EQUALS) || lComparison.equals(Comparison.OREQUALS)) {
                    lWhere.f(this.columnNameOf(pFieldName[i]), pValue[i]);
                } else {
                    lWhere.h(this.columnNameOf(pFieldName[i]), pValue[i]);
                }
            } else {
                lWhere.f(this.columnNameOf(pFieldName[i]), pValue[i]);
            }

            // The join is chosen by the comparison of the field just added and is placed between
            // consecutive terms only, so no trailing join is left on the last term.
            if (i < pFieldName.length - 1) {
                // Only NOTEQUALS picks the other join; EQUALS, OREQUALS, ORNOTEQUALS and a missing
                // comparison all take lWhere.i().
                if (lComparison != null && lComparison.equals(Comparison.NOTEQUALS)) {
                    lWhere.c();
                } else {
                    lWhere.i();
                }
            }
        }
        return lQuery.E();
    }

    public T getById(Context pContext, final int pId) throws SQLException {
        final e_2<T, Integer> lDao = this.getDao(pContext);
        return this.queryForId(lDao, pId);
    }

    public T queryForId(final e_2<T, Integer> pDao, final int pId) throws SQLException {
        return pDao.Z0(pId);
    }

    @SuppressWarnings("unchecked")
	public e_2<T, Integer> getDao(Context pContext) throws SQLException {
        if (this.myDao == null) {
            this.myDao = DaoFactory.getDao(pContext, this.genericType);
        }
        return this.myDao;
    }

    public T queryFirst(Context pContext) throws SQLException {
        final e_2<T, Integer> lDao = this.getDao(pContext);
        return this.queryFirstWith(lDao);
    }

    public T queryFirstWith(final e_2<T, Integer> pDao) throws SQLException {
        List<T> L = null;
        final i_2<T, Integer> lSqlWhere = pDao.O0();
        // Limited to one row ordered by _id ascending, so this returns the lowest _id, or null on
        // an empty table.
        lSqlWhere.y(1L);
        lSqlWhere.C("_id", true);

        L = pDao.F0(lSqlWhere.D());
        if (L != null && L.size() > 0) {
            return L.get(0);
        } else {
            return null;
        }
    }

    public String columnNameOf(Object pObject) throws SQLException {
        String lColumnName = "";
        // Dispatch compares simple class names, so any class named String or Field would pass the
        // check and then fail the cast.
        if (pObject.getClass().getSimpleName().equals(String.class.getSimpleName())) {
            lColumnName = (String) pObject;
        } else if (pObject.getClass().getSimpleName().equals(Field.class.getSimpleName())) {
            final Field lField = (Field) pObject;
            // The != compares references, not contents, so an empty columnName can still take this
            // branch and yield an empty name after trim.
            if (lField.isAnnotationPresent(g.e.a.d.e_2.class) && lField.getAnnotation(g.e.a.d.e_2.class).columnName() != "") {
                lColumnName = lField.getAnnotation(g.e.a.d.e_2.class).columnName().trim();
            } else {
                lColumnName = lField.getName().toString();
            }
        } else {
            throw new SQLException("Classe errada, somente Fields ou String");
        }
        return lColumnName;
    }

    public e_2<T, Integer> getOrCreateDao(Context pContext) throws SQLException {
        if (this.myDao == null) {
            this.myDao = DaoFactory.createDao(pContext, this.genericType);
        }
        return this.myDao;
    }

    public int deleteThis(Context pContext) throws SQLException {
        final e_2<T, Integer> lDao = this.getOrCreateDao(pContext);
        // Unchecked cast; it only holds when T is the runtime class of this object.
        return this.delete(lDao, (T) this);
    }

    public int delete(final e_2<T, Integer> pDao, final T pData) throws SQLException {
        return pDao.z(pData);
    }

    public int count(Context pContext) throws SQLException {
        final e_2<T, Integer> lDao = this.getDao(pContext);
        return this.countOf(lDao);
    }

    public int countOf(final e_2<T, Integer> pDao) throws SQLException {
        return (int) pDao.a1();
    }

    public int createAll(Context pContext, final List<T> pData) throws SQLException {
        final e_2<T, Integer> lDao = this.getDao(pContext);
        return this.createAllWith(lDao, pData);
    }

    public int createAllWith(final e_2<T, Integer> pDao, final List<T> pData) throws SQLException {
        final int[] i = { 0 };
        // All rows are written inside one transaction, so a failing row rolls back every row
        // written before it.
        f_2.a(pDao.l0(), new Callable<Object>() {
            @Override
            public Object call() throws SQLException {
                for (T d : pData) {
                    Dao.this.createOrUpdate(pDao, d);
                    // The counter lives in an array because the anonymous Callable can only change
                    // state through a final reference.
                    i[0]++;
                }
                return i[0];
            }
        });
        return i[0];
    }

    public boolean saveThis(final Context pContext) throws SQLException {
        final e_2<T, Integer> lDao = this.getOrCreateDao(pContext);
        return this.createOrUpdate(lDao, (T) this);
    }

    public boolean createOrUpdate(final e_2<T, Integer> pDao, final T pData) throws SQLException {
        return pDao.E1(pData).a() > 0;
    }

    public boolean updateThis(final Context pContext) throws SQLException {
        final e_2<T, Integer> lDao = this.getOrCreateDao(pContext);
        return this.update(lDao, (T) this);
    }

    public boolean update(final e_2<T, Integer> pDao, final T pData) throws SQLException {
        // Counts of zero pass as well, so this is false only on a negative result.
        return pDao.p0(pData) >= 0;
    }

    public boolean hasRows(final Context pContext) throws SQLException {
        final e_2<T, Integer> lDao = this.getOrCreateDao(pContext);
        return this.hasRowsWith(lDao);
    }

    public boolean hasRowsWith(final e_2<T, Integer> pDao) throws SQLException {
        // The >= 0 test is true for zero, so this returns true on an empty table as well.
        return pDao.g1().m() >= 0;
    }

    public int deleteWhere(final Context pContext, final Object[] pFieldName, final Object[] pValue, Comparison[] pComparison) throws SQLException {
        final e_2<T, Integer> lDao = this.getDao(pContext);
        return this.deleteWhereWith(lDao, pFieldName, pValue, pComparison);
    }

    /**
     * Builds its WHERE clause with the same pairing, carry-over and join rules as queryWhereWith,
     * but returns 0 on mismatched lengths instead of null.
     */
    public int deleteWhereWith(final e_2<T, Integer> pDao, final Object[] pFieldName, final Object[] pValue, Comparison[] pComparison) throws SQLException {
        if (pFieldName.length != pValue.length) {
            return 0;
        }
        Comparison lComparison = null;
        d_2<T, Integer> dao = pDao.g1();
        n_2<T, Integer> lWhere = null;

        for (int i = 0; i < pFieldName.length; i++) {
            if (lWhere == null) {
                lWhere = dao.l();
            }

            if (pComparison.length > i) {
                lComparison = pComparison[i];
            }

            if (lComparison != null) {
                if (lComparison.equals(Comparison.EQUALS) || lComparison.equals(Comparison.OREQUALS)) {
                    lWhere.f(this.columnNameOf(pFieldName[i]), pValue[i]);
                } else {
                    lWhere.h(this.columnNameOf(pFieldName[i]), pValue[i]);
                }
            } else {
                lWhere.f(this.columnNameOf(pFieldName[i]), pValue[i]);
            }

            if (i < pFieldName.length - 1) {
                if (lComparison != null && lComparison.equals(Comparison.NOTEQUALS)) {
                    lWhere.c();
                } else {
                    lWhere.i();
                }
            }
        }
        return pDao.j1(dao.n());
    }

    public enum Comparison {
        EQUALS, NOTEQUALS, OREQUALS, ORNOTEQUALS;
    }

    public List<T> queryAllWithContext(Context pContext) throws SQLException {
        return this.queryAll(this.getDao(pContext));
    }

}

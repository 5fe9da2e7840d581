package app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TableUtils {

    public static <T> void updateTable(final SQLiteDatabase pDatabase, final Class<T> pClass, final ConnectionSource pConnectionSource) {
        String lTableName = "";
        if (pClass.getAnnotation(DatabaseTable.class) != null) {
            lTableName = pClass.getAnnotation(DatabaseTable.class).tableName();
        }

        // A blank annotation name falls back to the class's simple name, with its case unchanged.
        if(lTableName.equals(""))
        	lTableName = pClass.getSimpleName();

        // getDeclaredFields covers only fields declared on this class, not inherited ones.
        final Field[] lFields = pClass.getDeclaredFields();
        final List<String> lColumns = TableUtils.getColumnNames(pDatabase, lTableName);
        String lColumnName = "";
        // These stay "0" for every column, so a double field becomes NUMERIC(0,0) DEFAULT 0.
        String lPrecision = "0";
        String lScale = "0";
        for (Field lField : lFields) {
            if (lField.isAnnotationPresent(DatabaseField.class)) {
                lColumnName = lField.getAnnotation(DatabaseField.class).columnName();
                if (lColumnName.equals("")) {
                    lColumnName = lField.getName();
                }
                if (!lColumns.contains(lColumnName)) {
                    TableUtils.addColumn(pDatabase, lTableName, lColumnName, TableUtils.getColumnType(lField), lPrecision, lScale);
                }
            }
        }
    }

    /**
     * Maps the type name to an SQL column type, then issues ALTER TABLE ADD COLUMN. Table, column
     * and type are concatenated straight into the SQL text.
     */
    public static void addColumn(final SQLiteDatabase pDatabase, final String pTableName, final String pColumnName, String pColumnType, String pPrecision,
            String pScale) {
        // Takes either a Java simple type name or a DataType constant name; an unmatched type goes into
        // the SQL as given.
        if (pColumnType.equals(Date.class.getSimpleName()) || pColumnType.equals(DataType.DATE.name())) {
            pColumnType = "DATE";
        } else if (pColumnType.equals(Double.class.getSimpleName()) || pColumnType.equals(Double.TYPE.getSimpleName())
                || pColumnType.equals(DataType.DOUBLE.name())) {
            pColumnType = "NUMERIC(" + pPrecision + "," + pScale + ") DEFAULT 0";
        } else if (pColumnType.equals(Integer.class.getSimpleName()) || pColumnType.equals(Integer.TYPE.getSimpleName())
                || pColumnType.equals(Long.class.getSimpleName()) || pColumnType.equals(Long.TYPE.getSimpleName())
                || pColumnType.equals(DataType.INTEGER.name())) {
            pColumnType = "INTEGER DEFAULT 0";
        } else if (pColumnType.equals(String.class.getSimpleName()) || pColumnType.equals(DataType.STRING.name())) {
            pColumnType = "TEXT";
        } else if (pColumnType.equals("C")) {
            // The "C" type reads pPrecision as a number, and a non-numeric value throws
            // NumberFormatException. For example, "2" gives CHAR(2) and "10" gives VARCHAR(10).
            if (Integer.parseInt(pPrecision) <= 3) {
                pColumnType = "CHAR(" + pPrecision + ")";
            } else {
                pColumnType = "VARCHAR(" + pPrecision + ")";
            }
        }
        pDatabase.execSQL("ALTER TABLE " + pTableName + " ADD COLUMN " + pColumnName + " " + pColumnType + ";");
    }

    public static void createTable(final ConnectionSource pConnectionSource, final Class<?> pClass) throws SQLException {
        com.j256.ormlite.table.TableUtils.createTable(pConnectionSource, pClass);
    }

    public static List<String> getColumnNames(final SQLiteDatabase pDatabase, final String pTableName) {
        final List<String> lColumns = new ArrayList<String>();
        Cursor lCursor = null;
        try {
            final String lQuery = "pragma table_info(" + pTableName + ");";
            lCursor = pDatabase.rawQuery(lQuery, null);
            if (lCursor.moveToFirst()) {
                final int nameColumnIndex = lCursor.getColumnIndex("name");
                do {
                    String lName = lCursor.getString(nameColumnIndex);
                    lColumns.add(lName);
                } while (lCursor.moveToNext());
            }
        } catch (Exception th) {
            th.printStackTrace();
        } finally {
            if (lCursor != null)
                lCursor.close();
        }
        return lColumns;
    }

    public static List<String> getTableNames(SQLiteDatabase pDatabase) {
        final List<String> lTables = new ArrayList<String>();
        Cursor lCursor = null;
        try {
            // Returns every table name in sqlite_master, sorted alphabetically.
            lCursor = pDatabase.rawQuery("select name from sqlite_master where type = 'table' order by name", null);
            if (lCursor.moveToFirst()) {
                do {
                    lTables.add(lCursor.getString(0));
                } while (lCursor.moveToNext());
            }
        } catch (Exception th) {
            th.printStackTrace();
        } finally {
            if (lCursor != null)
                lCursor.close();
        }
        return lTables;
    }

    private static String getColumnType(final Field pField) {
        // DatabaseField's dataType defaults to UNKNOWN, in which case the Java simple type name is
        // used. For example, a long field gives "long", which addColumn maps to INTEGER DEFAULT 0.
        String lColumnType = pField.getAnnotation(DatabaseField.class).dataType().name();
        if (lColumnType.equals("") || lColumnType.equals("UNKNOWN")) {
            lColumnType = pField.getType().getSimpleName();
        }
        return lColumnType;
    }

}

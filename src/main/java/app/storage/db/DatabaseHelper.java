package app.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelper extends SQLiteOpenHelper {


    protected DatabaseHelper() {
        // No context, name or version is given, so opening a database through this helper has
        // nothing to resolve.
        super((Context) null, (String) null, 0, (SQLiteDatabase.OpenParams) null);
    }


}

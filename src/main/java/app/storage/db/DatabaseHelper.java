package app.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelper extends SQLiteOpenHelper {


    protected DatabaseHelper() {
        // No context or name is given, so this helper opens a database in memory, at version 1.
        super((Context) null, (String) null, 1, new SQLiteDatabase.OpenParams.Builder().build());
    }


}

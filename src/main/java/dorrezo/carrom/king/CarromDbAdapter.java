package dorrezo.carrom.king;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Key/value table for the settings and the saved board: call open() before any query and close()
 * when done. It shares its database file with ScoreBoardDbAdapter.
 */
public class CarromDbAdapter {

    private static final String DATABASE_TABLE = "keyvalues";

    private static final String DATABASE_NAME = "carromthreed";

    /**
     * Raising the version runs onUpgrade, which only creates the table when it is absent, so
     * stored rows stay.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * "if not exists" lets this statement run on every open, and on upgrade, without error.
     */
    private static final String DATABASE_CREATE = "create table if not exists "
            + DATABASE_TABLE + " (key text primary key, value text);";

    private SQLiteDatabase mDb;

    private DatabaseHelper mDbHelper;

    private final Context mCtx;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    public CarromDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Creates the table on every open, since the score table's helper may have made the file.
     */
    public CarromDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        mDb.execSQL(DATABASE_CREATE);
        return this;
    }

    public void close() {
        // This closes the database too, so mDb must not be used until open() is called again.
        mDbHelper.close();
    }

    /**
     * Stores the value under the key, replacing any earlier one.
     */
    public void addValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // key is the primary key, so CONFLICT_REPLACE overwrites the old row instead of failing.
        mDb.insertWithOnConflict(DATABASE_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the value stored under the key, or null when there is none.
     */
    public String getValue(String key) {
        Cursor cursor = mDb.query(DATABASE_TABLE, new String[]{"value"}, "key=?",
                new String[]{key}, null, null, null);
        try {
            // Only the first row is read, since the primary key allows at most one.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}

package dorrezo.carrom.king;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wraps the scoreboard table: call open() before any query and close() when done.
 */
public class ScoreBoardDbAdapter {

    private static final String DATABASE_TABLE = "scoreboard";

    public static final String KEY_ROWID = "_id";


    private SQLiteDatabase mDb;

    private DatabaseHelper mDbHelper;

    private static final String DATABASE_NAME = "carromthreed";

    private static final int DATABASE_VERSION = 2;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private final Context mCtx;

    /**
     * Index on _id, which as the integer primary key is already the row key.
     */
    private static final String DATABASE_INDEX1 = "create index if not exists score_idx on scoreboard(_id);";

    private static final String DATABASE_CREATE = "create table if not exists "
            + DATABASE_TABLE + " (_id integer primary key autoincrement, "
            + "start_date date not null, " + "end_date date not null, "
            + "teama varchar(32) not null, "
            + "teamb varchar(32) not null, " + "scorea int not null, "
            + "scoreb int not null" + ");";

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
            db.execSQL(DATABASE_INDEX1);
        }

        /**
         * Every upgrade only reruns the "if not exists" statements, so existing rows and columns
         * are kept and no schema change is applied.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     *
     * @param ctx the Context within which to work
     */
    public ScoreBoardDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the database, creating it and the score table if needed.
     *
     * @return this (self reference, allowing this to be chained in an
     * initialisation call)
     * @throws SQLException if the database could be neither opened or created
     */
    public ScoreBoardDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        // Repeats table creation on every open, so a database missing the table still works.
        mDb.execSQL(DATABASE_CREATE);
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Insert a new score entry. If an exception is thrown, waits a second
     * and gives up.
     *
     * @return the new rowId, -1 if the insert failed, or 0 if an exception was thrown
     */
    public long createEntry(Date date1, Date date2, String team1, String team2, int score1,
                          int score2) {
        // The loop runs once: at most one attempt, and after a failure it sleeps one second and
        // returns 0.
        for (int i = 0; i < 1; i++)
            try {
                ContentValues initialValues = new ContentValues();
                // Dates are stored as "yyyy-MM-dd HH:mm:ss" text, e.g. "2000-01-02 03:04:05"; a
                // null date throws here and ends in the 0 return.
                initialValues.put("start_date", dateFormat.format(date1));
                initialValues.put("end_date", dateFormat.format(date2));
                initialValues.put("teama", team1);
                initialValues.put("teamb", team2);
                initialValues.put("scorea", score1);
                initialValues.put("scoreb", score2);
                return mDb.insert(DATABASE_TABLE, null, initialValues);
            } catch (Exception e) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                }
            }
        return 0;
    }

    /**
     * Delete all score entries
     *
     * @return true if any entry was deleted, false otherwise
     */
    public boolean deleteAllScores() {
        return mDb.delete(DATABASE_TABLE, null, null) > 0;
    }

    public boolean deleteKey(int rowId) {

        // rowId is an int, so concatenating it into the where clause cannot add SQL text.
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Return a Cursor over all score entries in the database
     *
     * @return Cursor over all score entries
     */
    public Cursor fetchAllKeys() {
        return mDb.query(DATABASE_TABLE, new String[]{KEY_ROWID, "end_date",
                "teama", "teamb", "scorea", "scoreb"}, null, null, null, null, null);
    }

    // Newest entries first, at most 100 rows.
    public Cursor fetchAllScoresOrdered() {
        return mDb.query(DATABASE_TABLE, new String[]{KEY_ROWID, "end_date",
                "teama", "teamb", "scorea", "scoreb"}, null, null, null, null, " _id DESC", " 100");
    }


    /**
     * Return a Cursor positioned at the entry with the given id
     *
     * @param rowId id of the entry to retrieve
     * @return Cursor positioned to matching entry, if found
     * @throws SQLException if the query fails
     */
    public Cursor fetchKeyCursor(int rowId) throws SQLException {
        // distinct query on the primary key, so at most one row; the cursor is left on it, or past
        // the end if no row matches.
        Cursor mCursor =

                mDb.query(true, DATABASE_TABLE, new String[]{KEY_ROWID,
                                "start_date", "teama", "teamb", "scorea", "scoreb"}, KEY_ROWID + "=" + rowId,
                        null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Update the entry with the given rowId using the values passed in
     *
     * @param rowId id of the entry to update
     * @return true if the entry was successfully updated, false otherwise
     */
    public boolean updateKey(int rowId, Date date2, String team1, String team2, int score1,
                                  int score2) {
        ContentValues args = new ContentValues();
        args.put("end_date", dateFormat.format(date2));
        args.put("teama", team1);
        args.put("teamb", team2);
        args.put("scorea", score1);
        args.put("scoreb", score2);

        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Returns 0 for an empty table, because MAX yields NULL there and getInt reads NULL as 0.
     */
    int getMaxId() {
        String selectQuery = "SELECT MAX(_id) AS max_id FROM scoreboard";

        SQLiteDatabase db = mDb;
        Cursor c = db.rawQuery(selectQuery, null);

        int max_id = 0;

        // keep the value of the last row returned
        if (c.moveToFirst()) {
            // MAX returns a single row, so this loop reads one value.
            do {
                max_id = c.getInt(0);
            } while (c.moveToNext());
        }
        c.close();
        return max_id;

    }

}

/*
 * Holds one SQLite database handle for a path, together with an id, a log level and flags, and
 * opens it in one of two ways: creating the file when needed, or read-only with corruption
 * callbacks ignored. The database field stays null until open or openWithErrorHandler runs, so
 * close and both getters need one of them called first. Thread info joins the id with the calling
 * thread's name and id to build log prefixes.
 */
package galnerio.database;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class DatabaseWrapper {
    public SQLiteDatabase database;
    public final String path;
    public boolean inTransaction;
    public final boolean singleInstance;
    public final int databaseId;
    public final int logLevel;

    public DatabaseWrapper(String path, int id, boolean singleInstance, int logLevel) {
        this.path = path;
        this.singleInstance = singleInstance;
        this.databaseId = id;
        this.logLevel = logLevel;
    }

    /**
     * Static, so a path's database files can be removed without a wrapper or an open handle.
     */
    public static void deleteDatabase(String path) {
        SQLiteDatabase.deleteDatabase(new File(path));
    }

    public void close() {
        this.database.close();
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }

    /**
     * For id 3 on a thread named main with id 1, this returns "[3,main(1)] ".
     */
    public String getLogPrefix() {
        return "[" + this.getThreadInfo() + "] ";
    }

    public String getThreadInfo() {
        Thread thread = Thread.currentThread();
        return this.databaseId + "," + thread.getName() + "(" + thread.getId() + ")";
    }

    public SQLiteDatabase getOpenDatabase() {
        return this.database;
    }

    public void open() {
        // 268435456 = SQLiteDatabase.CREATE_IF_NECESSARY
        this.database = SQLiteDatabase.openDatabase(this.path, null, 268435456);
    }

    public void openWithErrorHandler() {
        // 1 = SQLiteDatabase.OPEN_READONLY; corruption is ignored
        this.database = SQLiteDatabase.openDatabase(this.path, null, 1, new DatabaseErrorHandler() {
            @Override
            public void onCorruption(SQLiteDatabase dbObj) {
            }
        });
    }
}

/*
 * Defines the contract for the object that carries out a schema upgrade: it takes the open
 * database and the old and new version numbers.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Database upgrade entry: DatabaseHelper.onUpgrade hands the upgrade to a Handler.
 */
public class DatabaseUpgrade {

    public abstract static class Handler {

        /**
         * Kept for subclasses that need resources or preferences while upgrading.
         */
        protected final Context context;

        public Handler(Context context) {
            this.context = context;
        }

        /**
         * @return whether the caller should recreate the tables
         */
        public abstract boolean upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion);
    }
}

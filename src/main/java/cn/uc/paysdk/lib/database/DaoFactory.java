/*
 * Opens the SDK's SQLite order database and creates its one table, t_HistoryOrder. getOrderDB
 * keeps a single helper and rebuilds it whenever SdkConfig.context has been replaced. The test
 * base replaces that context before each test.
 */
package cn.uc.paysdk.lib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.uc.paysdk.common.SdkConfig;

public class DaoFactory {
    private static OrderDB orderDB;

    /** The order database on SdkConfig.context, opened anew when the context changes. */
    public static synchronized OrderDB getOrderDB() {
        // Compares by reference, so any other context object makes a new helper. synchronized
        // keeps two threads from building two helpers at once.
        if (orderDB == null || orderDB.context != SdkConfig.context) {
            orderDB = new OrderDB(SdkConfig.context);
        }
        return orderDB;
    }

    public static class OrderDB extends SQLiteOpenHelper {
        private final Context context;

        OrderDB(Context context) {
            // File paysdk_order.db at schema version 1. The file is created or opened only at the
            // first getWritableDatabase.
            super(context, "paysdk_order.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the file is first created. The flag columns isThirtyMinsOrder,
            // isCPNotify and isServerSync default to 0, so rows inserted without them read 0.
            db.execSQL("create table t_HistoryOrder (historyOrderId INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " tradeId TEXT, isQuery INTEGER, order_time TEXT, ext_info TEXT, queryResult TEXT,"
                    + " isThirtyMinsOrder INTEGER DEFAULT 0, isCPNotify INTEGER DEFAULT 0, CPResp TEXT,"
                    + " isServerSync INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /** Every caller asks for mode 0, the database open for reading and writing. */
        public SQLiteDatabase openDatabase(int mode) {
            // Returns the read-write database whatever mode is passed.
            return getWritableDatabase();
        }
    }
}

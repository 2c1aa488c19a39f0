/*
 * Keeps user data and received notification messages in a private SQLite database named MY_INFO.
 * Each public method opens the database, creates its table if missing, runs one statement or query
 * and closes the database again in finally, so no connection is held between calls. Errors are
 * caught and printed rather than thrown: a failed save leaves the table as it was and
 * queryUserInfo returns the empty string. deleteDatabase removes the whole file with both tables,
 * and the next call recreates it empty.
 */
package com.zallalio.bakedrecipe.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class SqlDatabase {

    private static final String DATABASE_NAME = "MY_INFO"; // DB name

    private static final String USER_INFO_TABLE = "USER_INFO"; // Table name
    private static final String MESSAGE_TABLE = "MESSAGE"; // Table name

    /** Table Instruction */
    private static final String CREATE_USER_INFO_TABLE =
            "CREATE TABLE IF NOT EXISTS " + USER_INFO_TABLE +
                    " (userId VARCHAR, data TEXT);";

    private static final String CREATE_MESSAGE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + MESSAGE_TABLE +
                    " (id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, message_type INT, item_id VARCHAR, username VARCHAR, name VARCHAR, title VARCHAR, message TEXT, image_url TEXT);";

    public static SQLiteDatabase openDatabase(Context context) {
        // openOrCreateDatabase creates the file on first use, and MODE_PRIVATE keeps it readable
        // only by this app.
        return context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    /**
     * save User Info
     */
    public static void saveUserInfo(Context context, String userId, String data) {

        SQLiteDatabase database = openDatabase(context);
        Cursor cursor = null;
        SQLiteStatement st = null;

        try {
            // Creating the table on demand lets this run on a fresh or just-deleted database.
            database.execSQL(CREATE_USER_INFO_TABLE);

            cursor = database.rawQuery("SELECT userId FROM " + USER_INFO_TABLE + " WHERE userId = ?", new String[]{userId});
            // A matching row means update in place, none means insert: the first save of id u1
            // inserts (u1, data), and a second save of u1 overwrites that row's data.
            if (cursor.moveToFirst()) {
                String strSql = "UPDATE " + USER_INFO_TABLE
                        + " SET data = ? WHERE userId = ?";

                st = database.compileStatement(strSql);

                // bindString throws IllegalArgumentException on null, so a null userId or data is
                // caught below and nothing is written.
                st.bindString(1, data);
                st.bindString(2, userId);
                st.executeUpdateDelete();
            } else {
                String strSql = "INSERT INTO " + USER_INFO_TABLE
                        + " (userId, data) VALUES(?, ?)";

                st = database.compileStatement(strSql);

                st.bindString(1, userId);
                st.bindString(2, data);
                st.executeInsert();					}

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The statement and cursor are released before the database they belong to is closed.
            if (st != null) {
                st.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database.isOpen()) {
                database.close();
            }
        }
    }

    /**
     * get User Info
     */
    public static String queryUserInfo(Context context, String userId) {

        SQLiteDatabase database = openDatabase(context);
        Cursor cursor = null;

        try {
            database.execSQL(CREATE_USER_INFO_TABLE);

            cursor = database.rawQuery("SELECT * FROM " + USER_INFO_TABLE + " WHERE userId = ?", new String[]{userId});

            if (cursor.moveToFirst()) {
                // getColumnIndex finds the column by name, so the column order of SELECT * does
                // not matter.
                return cursor.getString(cursor.getColumnIndex("data"));
            } else {

                return "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // finally still runs after the returns above, so the cursor and database are closed on
            // every path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database.isOpen()) {
                database.close();
            }
        }
        // Reached only after a caught exception; a missing row has already returned the empty
        // string above.
        return "";
    }

    public static void deleteDatabase(Context context) {

        try {
            context.deleteDatabase(DATABASE_NAME);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveNotificationMessage(Context context, String itemId, String messageType, String username, String name, String title, String message, String imageUrl) {
        SQLiteDatabase database = openDatabase(context);
        SQLiteStatement st = null;

        try {
            database.execSQL(CREATE_MESSAGE_TABLE);

            String strSql = "INSERT INTO " + MESSAGE_TABLE
                    + " (message_type, username, name, title, message, image_url) VALUES(?, ?, ?, ?, ?, ?)";

            st = database.compileStatement(strSql);

            // Every value is bound as text and bindString throws on null, so all six arguments
            // must be non-null for the insert to run.
            st.bindString(1, messageType);
            st.bindString(2, username);
            st.bindString(3, name);
            st.bindString(4, title);
            st.bindString(5, message);
            st.bindString(6, imageUrl);
            st.executeInsert();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (st != null) {
                st.close();
            }
            if (database.isOpen()) {
                database.close();
            }
        }
    }

}

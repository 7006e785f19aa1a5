/*
 * Defines the app's local SQLite database: the helper opens or creates one database file at schema
 * version 1, and on first creation it builds eight tables. The columns hold ad URLs, shop rows,
 * category entries, goods rows, and records keyed by order id. Each table statement uses IF NOT
 * EXISTS and runs inside its own try block, so one failed statement neither stops the others nor
 * makes onCreate fail.
 */
package com.fenrinor.jujin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class JujinSQLiteOpenHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper calls onUpgrade only when this number is higher than the version stored in
     * an existing database file.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "jujin.db";

    public JujinSQLiteOpenHelper(Context context) {
        // The null cursor factory gives SQLite's default cursors; the file is opened or created on
        // the first getReadableDatabase or getWritableDatabase call, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; no table has a foreign key, so the
        // order of these calls does not matter.
        createAdsTable(db);
        createAllShopTable(db);
        createCategoryTable(db);
        createGoodsTable(db);
        createTuanShopTable(db);
        createyetPayOrder(db);
        createOrderDetails(db);
        createPayResult(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void createAdsTable(SQLiteDatabase db) {
        try {
            // An INTEGER PRIMARY KEY column aliases the rowid, so inserting an adsid that is
            // already stored conflicts rather than adding a second row.
            String strcreate = "CREATE TABLE IF NOT EXISTS adsTable ( "
                    + "adsUrl text, " + "adsid integer PRIMARY KEY )";
            // Any exception from execSQL is caught and dropped here, so onCreate goes on to the
            // next table.
            db.execSQL(strcreate);
        } catch (Exception e) {

        }
    }

    private void createCategoryTable(SQLiteDatabase db) {
        try {
            String strcreate = "CREATE TABLE IF NOT EXISTS cateGoryTable ( "
                    + "mName text, " + "id integer PRIMARY KEY,"
                    + "mUrl text)";
            db.execSQL(strcreate);
        } catch (Exception e) {

        }
    }

    private void createGoodsTable(SQLiteDatabase db) {
        try {
            // price, pre_price and counts are text here, while the shop tables store pre and
            // counts as integer, so SQL comparisons or sorting on these columns compare strings.
            String strcreate = "CREATE TABLE IF NOT EXISTS goodsTable ( "
                    + "shopName text, " + "id integer PRIMARY KEY,"
                    + "picUrl text," + "is_order integer,"
                    + "is_tugou integer," + "price text," + "pre_price text,"
                    + "counts text," + "sub_name text," + "addr_key text,"
                    + "cate_name text," + "pre text)";
            db.execSQL(strcreate);
        } catch (Exception e) {

        }
    }

    private void createTuanShopTable(SQLiteDatabase db) {
        try {
            // Same columns and types as allShopTable; only the table name differs.
            String strcreate = "CREATE TABLE IF NOT EXISTS tuanShopTable ( "
                    + "shopName text, " + "id integer PRIMARY KEY,"
                    + "picUrl text," + "is_order integer,"
                    + "is_tugou integer," + "pre integer," + "counts integer,"
                    + "sub_name text," + "addr_key text," + "cate_name text)";
            db.execSQL(strcreate);
        } catch (Exception e) {

        }
    }

    private void createAllShopTable(SQLiteDatabase db) {
        try {
            String strcreate = "CREATE TABLE IF NOT EXISTS allShopTable ( "
                    + "shopName text, " + "id integer PRIMARY KEY,"
                    + "picUrl text," + "is_order integer,"
                    + "is_tugou integer," + "pre integer," + "counts integer,"
                    + "sub_name text," + "addr_key text," + "cate_name text)";
            db.execSQL(strcreate);
        } catch (Exception e) {

        }
    }

    private void createyetPayOrder(SQLiteDatabase db) {
        try {
            String strcreate = "CREATE TABLE IF NOT EXISTS yetPayTable ( "
                    + "mName text, " + "id integer PRIMARY KEY,"
                    + "picUrl text," + "totlePrice text,"
                    + "pre_price text," + "count integer,"
                    + "is_used integer)";
            db.execSQL(strcreate);
        } catch (Exception e) {

        }
    }

    private void createPayResult(SQLiteDatabase db) {
        try {
            // With orderid as the key, this table keeps at most one row per order id.
            String strcreate = "CREATE TABLE IF NOT EXISTS payresult ( "
                    + "mName text, " + "orderid integer PRIMARY KEY,"
                    + "password text)";
            db.execSQL(strcreate);
        } catch (Exception e) {

        }
    }

    private void createOrderDetails(SQLiteDatabase db) {
        try {
            // One content row per orderId, since orderId is the primary key.
            String strcreate = "CREATE TABLE IF NOT EXISTS orderdetails ( "
                    + "content text, " + "orderId integer PRIMARY KEY)";
            db.execSQL(strcreate);
        } catch (Exception e) {

        }
    }
}

/*
 * Creates and opens the SQLite database db_user, which holds one table, tb_user, for a user's
 * account details and token. Every column except _id is NOT NULL, so inserts must supply all of
 * them.
 */
package com.fentevik.iot_device.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 帮助类
 *
 */
public class MyDBUtils extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "db_user"; //数据库名字
    private static final int DATABASE_VERSION = 1;	// 版本号


    public MyDBUtils(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table tb_user( " +
                "_id integer auto_increment, " +
                "userName text not null, " +
                "pwd text not null, " +
                "mobile text not null, " +
                "userId text not null," +
                "email text not null, " +
                "headPicUrl text not null, " +
                "token text not null," +
                "primary key(_id));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it empty, so every stored row is lost.
        db.execSQL("DROP TABLE IF EXISTS tb_user");
        onCreate(db);
    }

}

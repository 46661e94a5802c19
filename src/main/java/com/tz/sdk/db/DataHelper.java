/*
 * SQLite store of saved accounts in tz_account.db. Each row is keyed by the account name and holds
 * the stored password and the last login time. Every method opens the database through
 * SQLiteOpenHelper on each call. insert and update are separate, so a caller picks one, for
 * instance after isExist.
 */
package com.tz.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存过的账号：账号、加密后的密码、最后登录时间。
 * DBAdapter 的 user 表没有时间列，所以这里用自己的库。
 */
public class DataHelper extends SQLiteOpenHelper {
	private static final String TABLE = "account";

	public DataHelper(Context context) {
		super(context, "tz_account.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// account is the primary key, so inserting an existing account leaves that row unchanged;
		// SQLiteDatabase.insert then returns -1. time is TEXT, so rows compare as strings.
		db.execSQL("create table " + TABLE + "(account TEXT PRIMARY KEY, pwd TEXT, time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 所有账号，最近登录的在前，每项的键为 account、pwd、time */
	public List<Map<String, String>> getAll() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Sorting is on the time text, descending. Equal-width strings such as 13-digit
		// milliseconds sort by recency, but "9" would rank above "10".
		Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "time desc");
		while (c.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			// Column indexes 0–2 follow the create-table order, because the query passed null for
			// the column list.
			map.put("account", c.getString(0));
			map.put("pwd", c.getString(1));
			map.put("time", c.getString(2));
			list.add(map);
		}
		c.close();
		return list;
	}

	/** 账号的加密密码，没有该账号时为 null */
	public String getPwd(String account) {
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "pwd" }, "account = ?",
				new String[] { account }, null, null, null);
		// A row whose pwd is null also reads as null here, and isExist then treats that account as
		// absent.
		String pwd = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return pwd;
	}

	public boolean isExist(String account) {
		return getPwd(account) != null;
	}

	/** 返回删除的行数，删除成功为 1 */
	public int delete(String account) {
		// The where clause matches the key exactly, so the count is 0 or 1.
		return getWritableDatabase().delete(TABLE, "account = ?", new String[] { account });
	}

	public void insert(String account, String pwd, String time) {
		getWritableDatabase().insert(TABLE, null, values(account, pwd, time));
	}

	public void update(String account, String pwd, String time) {
		// Only an existing row is changed; updating an unknown account affects no rows.
		getWritableDatabase().update(TABLE, values(account, pwd, time), "account = ?", new String[] { account });
	}

	private ContentValues values(String account, String pwd, String time) {
		ContentValues values = new ContentValues();
		values.put("account", account);
		values.put("pwd", pwd);
		values.put("time", time);
		return values;
	}
}

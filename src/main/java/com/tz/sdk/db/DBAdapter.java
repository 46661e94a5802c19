/*
 * Keeps account and password pairs in one SQLite table in the user.db file, with an integer _id
 * for each row. The constructor only builds the open helper. open() must be called before insert,
 * delete, update or getAll, because those methods use the db field, which stays null until open()
 * sets it. close() releases the helper's connection.
 */
package com.tz.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {
	/**
	 * 0.数据库名、版本
	 * 1.主键ID映射成列名ID  (INTEGER主键自增
	 * 2.账号名映射成列名account (TEXT
	 * 3.密码名映射成列名pwd  (TEXT
	 */
	//Database Fields
	private static final String DATABASE_NAME = "user.db";
	private static final String DATABASE_TABLE = "user";
	private static final int DATABASE_VERSION = 1;
	
	private static final String KEY_ID = "_id";
	private static final String ACCOUNT = "account";
	private static final String PWD = "pwd";
	
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;
	
	private final Context context;
	/**
	 * _id is declared INTEGER PRIMARY KEY, so SQLite fills it from the row id when insert leaves
	 * it out. account has no unique rule, so one account can appear in several rows.
	 */
	private static final String DATABASE_CREATE =
	        "create table " + DATABASE_TABLE + 
	        "(" + KEY_ID + " INTEGER PRIMARY KEY, " +
	        ACCOUNT + " TEXT, " +
	        PWD + " TEXT " +");";

	/**
	 * 数据库 帮助类
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper{
	    
		public DatabaseHelper(Context context)
	    {
			//构造函数需要传四个参数
			//   第一个参数为context，也就是执行这个操作的android组件
			//   第二个参数为数据库的名字，可以任意命名
			//   第三个参数允许我们在查询数据的时候返回一个自定义的Cursor，一般传入null
			//   第四个参数表示当前数据库的版本号，可用于对数据库进行升级操作
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }

	    @Override
		public void onCreate(SQLiteDatabase SQLdatabase) {
	        SQLdatabase.execSQL(DATABASE_CREATE);
	    }

	    @Override
		public void onUpgrade(SQLiteDatabase SQLdatabase, int oldVer, int newVer) {
	         // Drop the old table when the database is upgraded.
	    	SQLdatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);  
	        onCreate(SQLdatabase); 
	    }
	}  

	public  DBAdapter(Context ctx){
		this.context = ctx;
	    this.DBHelper = new DatabaseHelper(this.context);
	}
	//---open the database---
	public SQLiteDatabase open() throws SQLException{
	    this.db = this.DBHelper.getWritableDatabase();
	    
	    // The row count only picks which of two log messages is written; the cursor is closed
	    // before the database is returned.
	    Cursor cursor = this.getAll();
	    if(cursor.getCount()==0)
	    {
	    	Log.e("\ufffd\ufffd\u077f\ufffd\u03aa\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
	    }
	    else
	    {
	    	Log.e("\ufffd\ufffd\u077f\u2cbb\u03aa\ufffd\ufffd", "\ufffd\ufffd\u0221\ufffd\ufffd\ufffd");
	    }
	    cursor.close();
	    return this.db;
	}
	
	//---closes the database---   
	public void close()
	{
	    this.DBHelper.close();
	}
	//---insert an account into the database---
	public long insert(String account, String pwd){
		//这种方式的特点是不必手动编写SQL语句，使用起来更方便一些。
	    //首先要将待添加的数据组装到ContentValues里，这有点像Java中的map，也是以键值对的形式来表示数据的。
		ContentValues initialValues = new ContentValues();
		
	    initialValues.put(ACCOUNT, account);
	    initialValues.put(PWD, pwd);
	    // Returns the new row's id, or -1 if SQLite reports an error.
	    return this.db.insert(DATABASE_TABLE, null, initialValues);
	}
	
	//---deletes a particular account---
	public int delete(String account)
	{
	    // Removes every row whose account matches and returns how many were removed, which is 0 if
	    // none matched.
	    return db.delete(DATABASE_TABLE, ACCOUNT + " = ?", new String[] { account });
	}
	
	//---updates an account---
	public boolean update(String account, String pwd)
	{
	    ContentValues initialValues = new ContentValues();
	    initialValues.put(ACCOUNT, account);
	    initialValues.put(PWD, pwd);
	    
	    // Rewrites pwd in every row with this account. Returns true when at least one row changed
	    // and false for an unknown account.
	    return this.db.update(DATABASE_TABLE, initialValues, ACCOUNT+"= ? ", new String[] { account }) > 0;
	}
 
	/**
	 * Returns every column of every row, with no ordering; the caller owns the cursor and must
	 * close it.
	 */
	public Cursor getAll()
	{
        return this.db.query(DATABASE_TABLE,
        		null,
        		null,
                null,
                null,
                null, 
                null);
	}
}

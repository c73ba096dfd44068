/*
 * Keeps one user profile in the single table videomonitor of myuser.db, behind a process-wide
 * instance built with the first caller's Context. Each method opens the database through the
 * helper, runs one statement and closes it, so no open connection carries over between calls. The
 * table has no key: insertUser appends a row, updataUser rewrites every row, deleteUser empties
 * the table and queryUser reads them all.
 */
package com.bratanor.videomonitor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratanor.videomonitor.bean.MyUser;

public class DB {
	private DBHelper dbhelp;
	private SQLiteDatabase sdb;
	private static DB db;
	private DB(Context context){
		dbhelp = new DBHelper(context);
	}

	public static DB getNewInstance(Context context){
		if(db == null){
			db = new DB(context);
		}
		return db;
	}
	private class DBHelper extends SQLiteOpenHelper{
		private static final int VERSION = 1;
		private static final String DATABASE_NAME = "myuser.db";
	
		public DBHelper(Context context) {
			super(context, DATABASE_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when myuser.db is first created; the column order here matches the column
			// lists in the insert and select statements below.
			String sql = "create table videomonitor(nickname varchar(20),email varchar(20)," +
					"password varchar(10),figureUrl varchar(50))";
			if(db.isOpen()){
					db.execSQL(sql);
		     }
	     }
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				
			}

		public boolean deleteDatabase(Context context) {
				return context.deleteDatabase(DATABASE_NAME);
			}	
		}
	public void insertUser(MyUser myUser){
		sdb = dbhelp.getWritableDatabase();
		// Any exception is printed and swallowed, so the caller cannot tell whether the row was
		// written.
		try {
				String sql = "insert into videomonitor(nickname,email,password,figureUrl) "
						+ "values(?,?,?,?)";
				if(sdb.isOpen()){
						sdb.execSQL(sql,new Object[]{myUser.getNickName(),myUser.getEmail(),myUser.getPassword(),myUser.getFigureUrl()});
						sdb.close();
				}
		   } catch (Exception e) {
				e.printStackTrace();
				}
		  }

	public MyUser queryUser(){
		sdb = dbhelp.getReadableDatabase();
		String sql = "select nickname,email,password,figureUrl from videomonitor";
		Cursor cursor;
		MyUser myUser=null;
		if(sdb.isOpen()){
				cursor = sdb.rawQuery(sql, null);
	            // Each row overwrites myUser, so with several rows the last one read is returned,
	            // and an empty table returns null.
	            while(cursor.moveToNext()){
							myUser = new MyUser();
							String nickName = cursor.getString((cursor.getColumnIndex("nickname")));
							String password = cursor.getString(cursor.getColumnIndex("password"));
							String email = cursor.getString(cursor.getColumnIndex("email"));
							String url = cursor.getString(cursor.getColumnIndex("figureUrl"));
							myUser.setNickName(nickName);
							myUser.setEmail(email);
							myUser.setPassword(password);
							myUser.setFigureUrl(url);
						}
	            cursor.close();
				sdb.close();
				   return myUser;
		        }
			return myUser;
		    }
	
	public void updataUser(MyUser m){
		sdb = dbhelp.getWritableDatabase();
		// With no WHERE clause, every row gets these four values.
		String sql = "update videomonitor set nickname=?,email=?,password=?,figureUrl=?";
		if(sdb.isOpen()){
			sdb.execSQL(sql, new Object[]{m.getNickName(),m.getEmail(),m.getPassword(),m.getFigureUrl()});
			sdb.close();
		}
	}
	
	public void deleteUser(){
		sdb = dbhelp.getWritableDatabase();
		String sql = "delete from videomonitor";
		if(sdb.isOpen()){
			sdb.execSQL(sql);
			sdb.close();
		}
	}
	
	}

/*
 * Stores play records and favourites of media sources, along with credentials for
 * remote-controlled devices, in two tables of super.db. A single process-wide instance opens one
 * writable connection in its constructor, and every method uses that connection directly; closeDb
 * closes it and clears the instance so the next getNewInstance opens a new one. Media rows are
 * matched by devId, url and the is_recod_collect flag, which separates the two record kinds;
 * insert checks that triple first, while insertAll does not. The nested MyTable and ScreenAuth
 * classes supply the column names, which must match the CREATE statements in DatabaseHelp.
 */
package com.bratanor.videomonitor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.bratanor.videomonitor.bean.MediaSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放记录、电视遥控连接认证表 数据库管理
 */
public class DBManager {
	private SQLiteDatabase sqLiteDatabase;
	private DatabaseHelp dbhelp;
	//播放记录与收藏表、遥控认证表
	private final String TABLE_NAME = "playRecod_collect_table";
	private final String TABLE_NAME_SCREEN = "screen_auth";
	/**
	 * Cleared by closeDb; while it is set, every caller shares its one connection.
	 */
	private static DBManager dbManager;
	private DBManager(Context context){
		dbhelp = new DatabaseHelp(context);
		sqLiteDatabase = dbhelp.getWritableDatabase();
	}
	
	/**
	 * 获取唯一的DataBaseManager实例,请获取时或者在销毁时，注意置空dbManager对象
	 * @param context
	 * @return
	 */
	public static DBManager getNewInstance(Context context){
		if(dbManager == null){
			dbManager = new DBManager(context);
		}
		return dbManager;
	}

	/**
	 * 插入多个数据,不用每条插入时去判断重复 
	 * @param mediaList	插入数据对象列表
	 */
	public void insertAll(List<MediaSource> mediaList){
		// Runs as one transaction: if any row throws, setTransactionSuccessful is skipped and
		// endTransaction rolls back every row inserted so far.
		sqLiteDatabase.beginTransaction();
		try {
			for(MediaSource mediaSource : mediaList){
				// Positional VALUES: null lets SQLite assign _id, and the eight values must follow
				// the column order of the CREATE statement in DatabaseHelp.
				sqLiteDatabase.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(null,?,?,?,?,?,?,?,?)",
						new Object[]{mediaSource.devId,mediaSource.devType,
						mediaSource.poster,mediaSource.title,mediaSource.desc,
						mediaSource.oprId,mediaSource.url,mediaSource.isRecodOrCollect});
			}
			sqLiteDatabase.setTransactionSuccessful();
		}finally{
			sqLiteDatabase.endTransaction();
		}
	}
	
	/**
	 * 插入数据,插入时进行 【devId,url,is_recod_collect】字段是否已存在判断
	 * @param mediaSource 插入数据对象
	 */
	public boolean insert(MediaSource mediaSource){
		// Returns false both when a row with the same devId, url and flag exists and when insert
		// fails with -1, so callers cannot tell the two cases apart.
		MediaSource ms = queryByDevIdUrl(mediaSource.devId,mediaSource.url,mediaSource.isRecodOrCollect);
		if(ms == null){
			ContentValues cv = new ContentValues();
			cv.put(MyTable.DEVID, mediaSource.devId);
			cv.put(MyTable.DEVICE_TYPE, mediaSource.devType);
			cv.put(MyTable.POSTER, mediaSource.poster);
			cv.put(MyTable.TITLE, mediaSource.title);
			cv.put(MyTable.DESCRIPTION, mediaSource.desc);
			cv.put(MyTable.OPR_ID, mediaSource.oprId);
			cv.put(MyTable.URL, mediaSource.url);
			cv.put(MyTable.ISRECODORCOLLECT, mediaSource.isRecodOrCollect);
			long rowID = sqLiteDatabase.insert(TABLE_NAME, null, cv);
			//rowID为-1说明插入失败
			return rowID!=-1?true:false;
		}
		return false;
	}
	/** 插入遥控认证信息
	 * @param devId
	 * @param userName
	 * @param pwd
	 * @return
	 */
	public boolean insertAuthInfo(String devId, String userName, String pwd) {
		// Unlike insert, this does not look for an existing row with the same devId, so repeated
		// calls each add a row.
		ContentValues values = new ContentValues();
		values.put(ScreenAuth.DEVID,devId);
		values.put(ScreenAuth.USER_NAME, userName);
		values.put(ScreenAuth.PASSWORD,pwd);
		long result = sqLiteDatabase.insert(TABLE_NAME_SCREEN, null, values);
		return result != -1;
	}

	
	/**
	 * 通过devId、url查询 ,查询完毕后关闭cursor,此方法查询是否存在
	 * @param devId
	 * @param url
	 * @param isRecordOrCollect
	 * @return
	 */
	public MediaSource queryByDevIdUrl(String devId,String url,int isRecordOrCollect){
		MediaSource mediaSource ;
		// The flag is bound as text; is_recod_collect has INTEGER affinity, so SQLite compares it
		// as a number.
		String[] selectionArgs = {devId,url,isRecordOrCollect+""};
		Cursor cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_NAME + " where " + MyTable.DEVID + "=? and " 
			+ MyTable.URL + "=? and " + MyTable.ISRECODORCOLLECT + "=?", selectionArgs);
		// Only the first matching row is read, and the cursor is closed on both paths.
		if(cursor.moveToFirst() && cursor.getCount() > 0){
			mediaSource = new MediaSource();
			mediaSource.devId = cursor.getString(cursor.getColumnIndex(MyTable.DEVID));
			mediaSource.devType = cursor.getInt(cursor.getColumnIndex(MyTable.DEVICE_TYPE));
			mediaSource.poster = cursor.getString(cursor.getColumnIndex(MyTable.POSTER));
			mediaSource.title = cursor.getString(cursor.getColumnIndex(MyTable.TITLE));
			mediaSource.desc = cursor.getString(cursor.getColumnIndex(MyTable.DESCRIPTION));
			mediaSource.oprId = cursor.getString(cursor.getColumnIndex(MyTable.OPR_ID));
			mediaSource.url = cursor.getString(cursor.getColumnIndex(MyTable.URL));
			mediaSource.isRecodOrCollect = cursor.getInt(cursor.getColumnIndex(MyTable.ISRECODORCOLLECT));
			cursor.close();
			return mediaSource;
		}else{
			cursor.close();
			return null;
		}
	}
	/**
	 * 查询全部
	 * @param isRecodOrCollect 标识表中 添加记录 的类型
	 * @return
	 */
	public List<MediaSource> queryAllByIsRecordOrCollect(int isRecodOrCollect){
		List<MediaSource> mediaList = new ArrayList<MediaSource>();
		// Ordering by _id descending returns the newest rows first.
		Cursor cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_NAME + " where " + MyTable.ISRECODORCOLLECT + "=?"+"order by _id desc ",new String[]{isRecodOrCollect+""});
		while(cursor.moveToNext()){
			MediaSource mediaSource = new MediaSource();
			mediaSource.devId = cursor.getString(cursor.getColumnIndex(MyTable.DEVID));
			mediaSource.devType = cursor.getInt(cursor.getColumnIndex(MyTable.DEVICE_TYPE));
			mediaSource.poster = cursor.getString(cursor.getColumnIndex(MyTable.POSTER));
			mediaSource.title = cursor.getString(cursor.getColumnIndex(MyTable.TITLE));
			mediaSource.desc = cursor.getString(cursor.getColumnIndex(MyTable.DESCRIPTION));
			mediaSource.oprId = cursor.getString(cursor.getColumnIndex(MyTable.OPR_ID));
			mediaSource.url = cursor.getString(cursor.getColumnIndex(MyTable.URL));
			mediaSource.isRecodOrCollect = cursor.getInt(cursor.getColumnIndex(MyTable.ISRECODORCOLLECT));
			mediaList.add(mediaSource);
		}
		cursor.close();
		return mediaList;
	}
	
	/**
	 * 删除（单条）通过devId、url;无法删除该条记录，返回false
	 * @param devId
	 * @param url
	 * @param isRecordOrCollect
	 * @return
	 */
	public boolean delByDevIdUrl(String devId,String url,int isRecordOrCollect){
		String whereClause = MyTable.DEVID + "=? and " + MyTable.URL + "=? and " + MyTable.ISRECODORCOLLECT + "=?";
		String[] whereArgs = {devId,url,isRecordOrCollect+""};
		// Deletes every row that matches the triple, which can be more than one after insertAll;
		// returns true when at least one row was removed.
		int result = sqLiteDatabase.delete(TABLE_NAME, whereClause, whereArgs);
		return result != 0;
	}
	
	/**
	 * 批量删除部分数据
	 * @param mediaSourceList
	 */
	public void delPartList(List<MediaSource> mediaSourceList){
		// Each item is a separate delete with no transaction and no result check, so a missing row
		// is skipped without notice.
		for(int i=0;i<mediaSourceList.size();i++){
			String whereClause = MyTable.DEVID + "=? and " + MyTable.URL + "=? and " + MyTable.ISRECODORCOLLECT + "=?";
			String[] whereArgs = {mediaSourceList.get(i).devId,mediaSourceList.get(i).url,mediaSourceList.get(i).isRecodOrCollect+""};
			sqLiteDatabase.delete(TABLE_NAME, whereClause, whereArgs);
		}
	}
	
	/**删除播放记录与收藏数据
	 *@param isRecodOrCollect 标识表中 添加记录 的类型
	 **/
	public boolean delAllByIsRecordOrCollect(int isRecodOrCollect){
		// Removes every row of one kind and returns false when there were none.
		int result = sqLiteDatabase.delete(TABLE_NAME, MyTable.ISRECODORCOLLECT + "=?", new String[]{isRecodOrCollect+""});
		return result != 0;
	}
	
	/**
	 * 通过devId 修改用户名和密码
	 * @param devId
	 * @return
	 */
	public boolean updateUserNameAndPwdByDevId(String devId,String userName,String pwd) {
		ContentValues values = new ContentValues();
		values.put(ScreenAuth.USER_NAME,userName);
		values.put(ScreenAuth.PASSWORD,pwd);
		String whereClause = ScreenAuth.DEVID + "=?";
		String[] whereArgs = {String.valueOf(devId)};
		// Changes every screen_auth row with this devId and returns false when the devId has no
		// row.
		int num = sqLiteDatabase.update(TABLE_NAME_SCREEN, values, whereClause,
				whereArgs);
		return num != 0;
	}
	/**
	 * 关闭数据库连接池，并置空实例数据库管理类实例
	 */
	public void closeDb(){
		// After this the field is null, so any later call on this instance fails; callers must get
		// a new instance through getNewInstance.
		sqLiteDatabase.close();
		sqLiteDatabase = null;
		dbManager = null;
	}
	
	private class DatabaseHelp extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "super.db";
		private static final int VERSION = 1;
		public DatabaseHelp(Context context) {
			super(context, DATABASE_NAME, null, VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "CREATE TABLE " + TABLE_NAME + "(_id INTEGER PRIMARY KEY,devId TEXT,device_type INTEGER,poster TEXT,title TEXT,description TEXT" +
					",opr_id TEXT,url TEXT,is_recod_collect INTEGER);";
			String screen_sql = "CREATE TABLE " + TABLE_NAME_SCREEN + "(_id INTEGER PRIMARY KEY,devId TEXT,userName TEXT,password TEXT);";
			db.execSQL(sql);
			db.execSQL(screen_sql);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Runs only when VERSION rises above the stored version; both tables are dropped and
			// rebuilt empty, so stored records and credentials are lost.
			String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
			String screen_sql = "DROP TABLE IF EXISTS " + TABLE_NAME_SCREEN;
			db.execSQL(sql);
			db.execSQL(screen_sql);
			onCreate(db);
		}
	}

	/**
	 * Column names for playRecod_collect_table; _ID comes from BaseColumns as "_id".
	 */
	public class MyTable implements BaseColumns{
		public static final String TITLE = "title";
		public static final String OPR_ID = "opr_id";
		public static final String POSTER = "poster";
		public static final String DESCRIPTION = "description";
		public static final String URL = "url";
		public static final String DEVID = "devId";
		public static final String ISRECODORCOLLECT = "is_recod_collect";
		public static final String DEVICE_TYPE = "device_type";
	}
    /**
     *  保存遥控连接过的设备devId,以及认证用户名和密码
     */
	public class ScreenAuth implements BaseColumns{
		/**
		 * These names must match screen_sql in DatabaseHelp.
		 */
		public static final String DEVID = "devId";
		public static final String USER_NAME = "userName";
		public static final String PASSWORD = "password";
	}
}

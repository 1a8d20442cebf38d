/*
 * Keeps one SQLite table of records waiting to be submitted, each with a type, an integer date
 * from DateUtil, a JSON payload and a description. Writes go through insert, which picks one of
 * two update-then-insert paths: "Renwu" records are keyed by the extra column, and every other
 * type is keyed by type plus date. Reads return either the row count or every row, newest date
 * first, as DaiTiJiao.Item objects. del removes one row by its _id.
 */
package com.quametec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.DaiTiJiao;
import com.quametec.fragment.ChaKanRenWu;
import com.quametec.tools.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * 待提交表
	 */
	private static final String TABLE_FOO = "foo";
	private static final String COL_ID = "_id";
	private static final String COL_TYPE = "type";
	private static final String COL_DATE = "date";
	private static final String COL_JSON = "json";
	private static final String COL_DESC = "desc";

	/**
	 * 可不填
	 */
	private static final String COL_EXTRA = "extra";

	/**
	 * _id autoincrements, and date is an INTEGER so ORDER BY date compares numbers. extra is left
	 * null on rows written by insertOthers.
	 */
	private static final String CREATE_TABLE_FOO = "CREATE TABLE " + TABLE_FOO
			+ " ( " + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COL_DATE + " INTEGER, " + COL_TYPE + " TEXT, " + COL_JSON
			+ " TEXT, " + COL_DESC + " TEXT, " + COL_EXTRA + " TEXT  ); ";

	private static final String DATABASE_NAME = "foo.db";
	/**
	 * onUpgrade is empty, so raising this number leaves the existing table unchanged.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String TYPE_ZOU_FANG = "zoufang";

	/**
	 * 货架陈列
	 */
	public static final String TYPE_CHEN_LIE = "chenlie";

	/**
	 * 货架库存
	 */
	public static final String TYPE_KU_CUN = "kucun";

	/**
	 * 门店销量
	 */
	public static final String TYPE_XIAO_LIANG = "xiaoliang";

	public static final String TYPE_JIN_PIN = "jinpin";

	/**
	 * 执行任务
	 */
	public static final String TYPE_REN_WU = "Renwu";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created.
		db.execSQL(CREATE_TABLE_FOO);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long insert(final String type, final String date, final String json,
			final String desc) {
		// Routes on the exact, case-sensitive string "Renwu". type must not be null, or equals
		// throws.
		return type.equals(TYPE_REN_WU) ? insertRenWu(type, date, json, desc)
				: insertOthers(type, date, json, desc);
	}

	public long insertOthers(final String type, final String date,
			final String json, final String desc) {
		final SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		final int iDate = DateUtil.date2int(date);
		values.put(COL_TYPE, type);
		values.put(COL_DATE, iDate);
		values.put(COL_JSON, json);
		values.put(COL_DESC, desc);
		/**
		 * 唯一键
		 * type, date
		 * 
		 * 逻辑
		 * 先update
		 */
		long id = db.update(TABLE_FOO, values, COL_TYPE + "=? AND " + COL_DATE
				+ "=?", new String[] { type, String.valueOf(iDate) });
		// At this point id holds update's count of affected rows. A row is inserted only when no
		// row has this type and date, so a second save for the same type and day replaces the
		// first. The method therefore returns a row count after an update and a new row id after
		// an insert.
		if (id <= 0) {
			// insertOrThrow raises SQLException instead of returning -1 when the insert fails.
			id = db.insertOrThrow(TABLE_FOO, null, values);
			db.close();
		}
		return id;
	}

	public long insertRenWu(final String type, final String date,
			final String json, final String desc) {
		final SQLiteDatabase db = getWritableDatabase();
		// The JSON must parse into an item whose id fills extra, the key for task rows.
		ChaKanRenWu.Item item = JSON.parseObject(json,
				ChaKanRenWu.Item.class);
		ContentValues values = new ContentValues();
		final int iDate = DateUtil.date2int(date);
		values.put(COL_TYPE, type);
		values.put(COL_DATE, iDate);
		values.put(COL_JSON, json);
		values.put(COL_EXTRA, item.id);
		values.put(COL_DESC, desc);
		/**
		 * 唯一键
		 * extra
		 * 
		 * 逻辑
		 * 先update
		 */
		long id = db.update(TABLE_FOO, values, COL_EXTRA + "=?",
				new String[] {
					item.id
				});
		// Same update-then-insert as insertOthers, but matched on extra alone, so one task id
		// keeps one row whatever its date.
		if (id <= 0) {
			id = db.insertOrThrow(TABLE_FOO, null, values);
			db.close();
		}
		return id;
	}

	/**
	 * 获取size
	 * 
	 * @return
	 */
	public int size() {
		int size = 0;
		String sql = "SELECT  * FROM " + TABLE_FOO;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		// Counts by stepping the cursor over every row.
		while (cursor.moveToNext()) {
			size++;
		}
		cursor.close();
		return size;
	}

	/**
	 * 获取全部
	 * 
	 * @return
	 */
	public List<DaiTiJiao.Item> query() {
		List<DaiTiJiao.Item> stuList = new ArrayList<DaiTiJiao.Item>();
		// Newest date first; rows that share a date come back in SQLite's own order.
		String sql = "SELECT  * FROM " + TABLE_FOO + "  ORDER BY " + COL_DATE
				+ " DESC ";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			final long id = cursor.getLong(cursor.getColumnIndex(COL_ID));
			final String type = cursor.getString(cursor.getColumnIndex(COL_TYPE));
			final int date = cursor.getInt(cursor.getColumnIndex(COL_DATE));
			// Turned back into a string so callers get the same form that insert received.
			final String sDate = DateUtil.int2date(date);
			final String json = cursor.getString(cursor.getColumnIndex(COL_JSON));
			final String desc = cursor.getString(cursor.getColumnIndex(COL_DESC));
			// extra is not read back; each item carries only id, type, date, json and desc.
			stuList.add(new DaiTiJiao.Item(id, type, sDate, json, desc));
		}
		cursor.close();
		db.close();
		return stuList;
	}

	/**
	 * 按_id删除
	 * 
	 * @param id
	 * @return
	 */
	public int del(long id) {
		SQLiteDatabase db = getWritableDatabase();
		// Returns the number of deleted rows, 0 when no row has that id.
		int ret = db.delete(TABLE_FOO, "_id = ?",
				new String[] {
					String.valueOf(id)
				});
		db.close();
		return ret;
	}

}

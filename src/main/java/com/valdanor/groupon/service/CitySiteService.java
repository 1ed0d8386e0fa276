/*
 * Keeps a flat list of city sites in the SQLite table t_city_site through a DBHelper. An open
 * method must be called before any other method because all of them use the db field. saveCitys
 * inserts one row per city, getCitys returns every row, and find looks one up by city_id. The hot
 * flag is written as given and read back as true only when the stored text is "1".
 */
package com.valdanor.groupon.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdanor.groupon.db.DBHelper;
import com.valdanor.groupon.models.CitySite;
import com.valdanor.groupon.models.Group;

import java.util.Iterator;

public class CitySiteService {

	public static final String TAG = "CitySiteService-----------------";
	public static final boolean DEBUG = false;

	private DBHelper dbHelper;
	private SQLiteDatabase db;

	public void close() {
		// Closes only the database, not the helper; throws NullPointerException if no open method
		// ran.
		db.close();
	}

	public CitySiteService(Context context) {
		dbHelper = new DBHelper(context);
	}

	public void getWritableDatabase() {
		db = dbHelper.getWritableDatabase();
	}

	public void getReadableDatabase() {
		db = dbHelper.getReadableDatabase();
	}

	/**
	 * 增加
	 */
	public void save(CitySite citySite) {
		ContentValues cv = new ContentValues();
		cv.put("city_id", citySite.getId());
		db.insert("t_city_site", null, cv);
	}

	public void update(CitySite citySite) {

	}

	/**
	 * 删除所有数据
	 */
	public void deleteAll(){
		// saveCitys only inserts, so clearing first is how a stored list is replaced.
		db.execSQL("delete from t_city_site");
	}
	
	/**
	 * 批量插入批量同步
	 */
	public void saveCitys(Group<CitySite> cityGroup){
		Iterator<CitySite> city_de = cityGroup.iterator();
		while(city_de.hasNext()){
			CitySite cs = city_de.next();
			ContentValues cv = new ContentValues();
			cv.put("city_id", cs.getId());
			// The flag is stored as whatever getIsHot returns; readers below treat it as hot only
			// when it reads back as the text "1".
			cv.put("is_hot", cs.getIsHot());
			cv.put("name", cs.getName());
			cv.put("pinyin", cs.getPinyin());
			db.insert("t_city_site", null, cv);
		}
	}
	/**
	 * 查询城市数据
	 */
	public Group<CitySite> getCitys(){
		Group<CitySite> cityGroup = new Group<CitySite>();
		Cursor cursor = db.rawQuery("select * from t_city_site", null);
		while(cursor.moveToNext()){
			CitySite cs = new CitySite();
			cs.setId(cursor.getLong(cursor.getColumnIndex("city_id")));
			// Any value but the exact text "1", including a null column, becomes false.
			cs.setIsHot("1".equals(cursor.getString(cursor.getColumnIndex("is_hot"))));
			cs.setName(cursor.getString(cursor.getColumnIndex("name")));
			cs.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
			cityGroup.add(cs);
		}
		cursor.close();
		return cityGroup;
	}
	
	/**
	 * 按id查询城市
	 */
	public CitySite find(Long id) {
		// The id is bound as a parameter; a null id throws NullPointerException on toString before
		// the query runs.
		Cursor cursor = db.rawQuery("select * from t_city_site "+"where city_id=?", new String[] { id.toString() });		
		// Only the first matching row is used; with no match the cursor is closed and null
		// returned, so callers must check for null.
		if (cursor.moveToFirst()) {
			id = cursor.getLong(cursor.getColumnIndex("city_id"));
			String cityName = cursor.getString(cursor.getColumnIndex("name"));
			String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
			String cityIsHot = cursor.getString(cursor.getColumnIndex("is_hot"));
			CitySite cityJuqi = new CitySite();
			cityJuqi.setId(id);
			cityJuqi.setName(cityName);
			cityJuqi.setPinyin(pinyin);
			cityJuqi.setIsHot("1".equals(cityIsHot));
			cursor.close();
			return cityJuqi;
		}else{
			cursor.close();
			return null;
		}
	}

}

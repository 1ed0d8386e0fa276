/*
 * Stores and reads a two-level area tree in the SQLite table t_area through a DBHelper.
 * getWritableDatabase or getReadableDatabase must be called first, because every other method uses
 * the db field they set, and close afterwards. saveAreas flattens top-level areas and their direct
 * children into rows linked by parent_id, with 0 marking the top level, and getAreas reads back
 * one level at a time by that id.
 */
package com.valdanor.groupon.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdanor.groupon.db.DBHelper;
import com.valdanor.groupon.models.Area;
import com.valdanor.groupon.models.Group;

import java.util.Iterator;
import java.util.List;

public class AreaService {

	public static final String TAG = "AreaService-----------------";
	public static final boolean DEBUG = false;

	private DBHelper dbHelper;
	private SQLiteDatabase db;

	public void close() {
		// Throws NullPointerException if neither open method was called; only the database is
		// closed, not the helper.
		db.close();
	}

	public AreaService(Context context) {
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
	public void save(Area area) {
		ContentValues cv = new ContentValues();
		// Only area_id is set, so every other column takes whatever the table defines for missing
		// values.
		cv.put("area_id", area.getId());
		db.insert("t_area", null, cv);
	}

	/**
	 * 删除所有数据
	 */
	public void deleteAll(){
		// saveAreas never removes rows, so clearing first is how a stored tree is replaced rather
		// than appended to.
		db.execSQL("delete from t_area");
	}
	
	/**
	 * 批量插入地区
	 */
	public void saveAreas(Group<Area> areas){
		Iterator<Area> it = areas.iterator();
		while(it.hasNext()){
			Area area = it.next();
			ContentValues cv = new ContentValues();
			//获取主区域信息
			cv.put("area_id", area.getId());
			cv.put("name", area.getName());
			// Top-level rows get parent_id 0, so getAreas(0L) returns them and each child row
			// points at its parent's area_id.
			cv.put("parent_id", 0);
			cv.put("code", area.getCode());
			cv.put("type", area.getType());
			cv.put("orderno", area.getOrderNo());
			cv.put("child", area.getChild());
			// insert returns -1 instead of throwing on failure, so a rejected row is skipped
			// silently and the loop continues.
			db.insert("t_area", null, cv);
			//获取子区域信息
			List<Area> areaChilds = area.getChildList();
			// Only one level of children is stored; a child's own getChildList is never read.
			if(areaChilds!=null){
				Iterator<Area> areaChilds_it = areaChilds.iterator();
				while(areaChilds_it.hasNext()){
					Area areaChild = areaChilds_it.next();
					ContentValues cvChild = new ContentValues();
					cvChild.put("area_id", areaChild.getId());
					cvChild.put("name", areaChild.getName());
					cvChild.put("parent_id", area.getId());
					cvChild.put("code", areaChild.getCode());
					cvChild.put("type", areaChild.getType());
					cvChild.put("orderno", areaChild.getOrderNo());
					cvChild.put("child", areaChild.getChild());
					db.insert("t_area", null, cvChild);
				}
			}
		}
		
	}
	/**
	 * 查询地区数据
	 */
	public Group<Area> getAreas(Long parent_id){
		Group<Area> areas = new Group<Area>();
		// A null parent_id becomes the text null, and comparing with null matches no row, so an
		// empty group comes back.
		Cursor cursor = db.rawQuery("select * from t_area where parent_id = " +parent_id, null);
		while(cursor.moveToNext()){
			Area area = new Area();
			area.setId(cursor.getLong(cursor.getColumnIndex("area_id")));
			area.setName(cursor.getString(cursor.getColumnIndex("name")));
			area.setCode(cursor.getString(cursor.getColumnIndex("code")));
			area.setType(cursor.getLong(cursor.getColumnIndex("type")));
			area.setOrderNo(cursor.getLong(cursor.getColumnIndex("orderno")));
			area.setChild(cursor.getString(cursor.getColumnIndex("child")));
			areas.add(area);
		}
		cursor.close();
		return areas;
	}


}

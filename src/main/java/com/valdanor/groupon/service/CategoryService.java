/*
 * Stores and reads a two-level category tree in the SQLite table t_assort through a DBHelper. One
 * of the open methods must be called before any other method, as all of them use the db field, and
 * close afterwards. saveCategorys writes each top-level category with parent_id 0 and its direct
 * children with their parent's cate_id; getCategorys reads one level back by parent id.
 */
package com.valdanor.groupon.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdanor.groupon.db.DBHelper;
import com.valdanor.groupon.models.Category;
import com.valdanor.groupon.models.Group;

import java.util.Iterator;
import java.util.List;

public class CategoryService {

	public static final String TAG = "CategoryService-----------------";
	public static final boolean DEBUG = false;

	private DBHelper dbHelper;
	private SQLiteDatabase db;

	public void close() {
		// Closes only the database; calling it before an open method throws NullPointerException.
		db.close();
	}

	public CategoryService(Context context) {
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
	public void save(Category category) {
		ContentValues cv = new ContentValues();
		cv.put("cate_id", category.getId());
		db.insert("t_assort", null, cv);
	}

	/**
	 * 删除所有数据
	 */
	public void deleteAll(){
		// Clears rows without dropping the table; saveCategorys only appends, so clearing first
		// replaces the stored tree.
		db.execSQL("delete from t_assort");
	}
	
	/**
	 * 批量插入分类
	 */
	public void saveCategorys(Group<Category> categorys){
		Iterator<Category> it = categorys.iterator();
		while(it.hasNext()){
			Category category = it.next();
			ContentValues cv = new ContentValues();
			//获取主分类信息
			cv.put("cate_id", category.getId());
			cv.put("name", category.getName());
			// parent_id 0 marks a top-level row, so getCategorys(0L) lists the roots.
			cv.put("parent_id", 0);
			cv.put("child", category.getChild());
			db.insert("t_assort", null, cv);
			//获取子分类信息
			List<Category> categoryChilds = category.getChildList();
			// Grandchildren are not stored, since a child's own child list is never read.
			if(categoryChilds!=null){
				Iterator<Category> categoryChilds_it = categoryChilds.iterator();
				while(categoryChilds_it.hasNext()){
					Category categoryChild = categoryChilds_it.next();
					ContentValues cvChild = new ContentValues();
					cvChild.put("cate_id", categoryChild.getId());
					cvChild.put("name", categoryChild.getName());
					cvChild.put("parent_id", category.getId());
					cvChild.put("child", categoryChild.getChild());
					db.insert("t_assort", null, cvChild);
				}
			}
		}
		
	}
	/**
	 * 查询分类数据
	 */
	public Group<Category> getCategorys(Long parent_id){
		Group<Category> categories = new Group<Category>();
		// A null parent_id produces a comparison with null that matches nothing, returning an
		// empty group.
		Cursor cursor = db.rawQuery("select * from t_assort where parent_id = " +parent_id, null);
		while(cursor.moveToNext()){
			Category category = new Category();
			category.setId(cursor.getLong(cursor.getColumnIndex("cate_id")));
			category.setName(cursor.getString(cursor.getColumnIndex("name")));
			category.setChild(cursor.getString(cursor.getColumnIndex("child")));
			categories.add(category);
		}
		cursor.close();
		return categories;
	}


}

/*
 * Writes and reads user rows in the local t_user table. Unlike the other services it keeps no
 * database field: each method asks the helper for a writable database itself, so no opener call is
 * needed first. save copies a User's fields into a new row, and find rebuilds a User from the row
 * with a given user_id.
 */
package com.valdanor.groupon.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdanor.groupon.db.DBHelper;
import com.valdanor.groupon.models.User;

public class UserService {
	private DBHelper dbHelper;
	
	
	public UserService(Context context) {
		dbHelper = new DBHelper(context);
	}
	
	/**
	 * 保存
	 */
	public void save(User user) {
		ContentValues cv = new ContentValues();
		// Fetched from the helper on each call rather than kept in a field.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		cv.put("user_id", user.getId());
		cv.put("city_name", user.getCityName());
		cv.put("email", user.getEmail());
		cv.put("frozen_funds", user.getFrozenFunds());
		cv.put("fund_account", user.getFundAccount());
		cv.put("login_id", user.getLoginId());
		cv.put("login_name", user.getLoginName());
		cv.put("mobile", user.getMobile());
		cv.put("nick_name", user.getNickName());
		cv.put("password", user.getPassword());
		cv.put("save_amount", user.getSaveAmount());
		cv.put("sex", user.getSex());
		cv.put("total_account", user.getTotalAccount());
		cv.put("valid_account", user.getValidAccount());
		cv.put("voucher_account", user.getVoucherAccount());
		
		// insert returns the new row id, or -1 on failure, and that value is not used here.
		db.insert("t_user", null, cv);// 插入并返回一个key

	}
	
	/**
	 * 更新
	 */
	public void update(User user) {

	}
 
	/**
	 * 删除
	 */
	public void delete() {

	}
 
	/**
	 * 查找
	 */
	public User find(Long userId) {
		User user = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The id is bound as its decimal string, and toString is called on userId, so a null id
		// throws NullPointerException.
		Cursor cursor = db.rawQuery("select * from t_user where user_id=?",  new String[]{userId.toString()});
		// Returns null when no row matches. Otherwise only the id, email, password, city name,
		// mobile and nick name are filled from the first matching row.
		if (cursor.moveToFirst()) {
			 Long id=cursor.getLong(cursor.getColumnIndex("user_id"));
             String email=cursor.getString(cursor.getColumnIndex("email"));
             String password=cursor.getString(cursor.getColumnIndex("password"));
             String cityName=cursor.getString(cursor.getColumnIndex("city_name"));
             String mobile=cursor.getString(cursor.getColumnIndex("mobile"));
             String nickName=cursor.getString(cursor.getColumnIndex("nick_name"));
             user=new User() ;
			 user.setId(id);
			 user.setEmail(email);
			 user.setPassword(password);
			 user.setCityName(cityName);
			 user.setMobile(mobile);
			 user.setNickName(nickName);
			 
		}
		cursor.close();
		return user;
	}
}

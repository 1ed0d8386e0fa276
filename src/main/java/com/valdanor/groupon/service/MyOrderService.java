/*
 * Caches the user's orders in the SQLite table t_order through a DBHelper. An open method must be
 * called before any other method, as all of them use the db field; close shuts both the database
 * and the helper. saveOrdersNoRepeat inserts only orders whose id is not already in the table, and
 * getOrdersByState reads rows back, either all or those with one state.
 */
package com.valdanor.groupon.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valdanor.groupon.db.DBHelper;
import com.valdanor.groupon.models.Group;
import com.valdanor.groupon.models.MyOrder;

import java.util.Iterator;

public class MyOrderService {

	public static final String TAG = "MyOrderService-----------------";
	public static final boolean DEBUG = false;

	private DBHelper dbHelper;
	private SQLiteDatabase db;

	public void close() {
		// The database is closed first; calling this before an open method throws
		// NullPointerException on db.
		db.close();
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	public MyOrderService(Context context) {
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
	public void save(MyOrder order) {
		ContentValues cv = new ContentValues();
		cv.put("order_id", order.getId());
		db.insert("t_order", null, cv);
	}

	/**
	 * 删除所有数据
	 */
	public void deleteAll(){
		db.execSQL("delete from t_order");
	}
	
	/**
	 * 批量插入订单
	 * 并且 排除已经存在集合当中的条目
	 */
	public void saveOrdersNoRepeat(Group<MyOrder> orders){
		Iterator<MyOrder> it = orders.iterator();
		
		//在已经存在的数据库当中查询该id订单存不存在
		//不存在的话保存,存在的话跳过
		Cursor cursor = db.rawQuery("select order_id from t_order", null);
		while(it.hasNext()){
			
			MyOrder order = it.next();
			boolean isNotExist = true;
			// Rewinds to before the first row so moveToNext restarts the scan from the top for
			// each order.
			cursor.moveToPosition(-1);
			while(cursor.moveToNext()){
				Long idLong = cursor.getLong(cursor.getColumnIndex("order_id"));
				// Compares primitive values, since comparing two Long objects with == would test
				// identity; a null order id throws NullPointerException here.
				if( order.getId().longValue() == idLong.longValue()){
					// The scan keeps going after a match, but the flag only ever flips to false,
					// so the outcome is the same.
					isNotExist = false;
				}
			}
			if(isNotExist){
				ContentValues cv = new ContentValues();
				cv.put("order_id", order.getId());
				cv.put("smallImg", order.getSmallImg());
				cv.put("amount", order.getAmount());
				cv.put("createTime", order.getCreateTime());
				cv.put("mobile", order.getMobile());
				cv.put("no", order.getNo());
				cv.put("state", order.getState());
				cv.put("quantity", order.getQuantity());
				cv.put("unitPrice", order.getUnitPrice());
				cv.put("proName", order.getProName());
				cv.put("proId", order.getProId());
				db.insert("t_order", null, cv);
				if(DEBUG){
				Log.d(TAG, "inserted orderId is order_id: "+ order.getId() );}
			}
		}
		// The shared cursor is closed once, after all orders are processed.
		cursor.close();
	}
	/**
	 * 查询订单数据
	 */
	public Group<MyOrder> getOrdersByState(String state){
		Group<MyOrder> orders = new Group<MyOrder>();
		String sql = "select * from t_order ";
		String[] args = null;
		// A null state leaves the query without a where clause, so getOrdersByState(null) returns
		// every stored order; otherwise the state is bound as a parameter.
		if(state!= null){
			sql += "where state =?";
			args = new String[] { state };
		}
		Cursor cursor = db.rawQuery(sql, args);
		while(cursor.moveToNext()){
			MyOrder order = new MyOrder();
			order.setId(cursor.getLong(cursor.getColumnIndex("order_id")));
			order.setAmount(cursor.getString(cursor.getColumnIndex("amount")));
			order.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
			order.setSmallImg(cursor.getString(cursor.getColumnIndex("smallImg")));
			order.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
			order.setNo(cursor.getString(cursor.getColumnIndex("no")));
			order.setState(cursor.getString(cursor.getColumnIndex("state")));
			order.setQuantity(cursor.getString(cursor.getColumnIndex("quantity")));
			order.setUnitPrice(cursor.getString(cursor.getColumnIndex("unitPrice")));
			order.setProName(cursor.getString(cursor.getColumnIndex("proName")));
			order.setProId(cursor.getString(cursor.getColumnIndex("proId")));
			orders.add(order);
		}
		cursor.close();
		return orders;
	}


}

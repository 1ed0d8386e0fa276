/*
 * Stores group-buy ticket codes in the local t_ticket table and reads them back. Like the other
 * services here, getWritableDatabase or getReadableDatabase must run before any data method,
 * because they set the shared db field, and close releases it. saveTicketsNoRepeat adds only
 * tickets whose id is not already stored. getTicketsByState turns rows into Ticket objects,
 * optionally filtered by state.
 */
package com.valdanor.groupon.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdanor.groupon.db.DBHelper;
import com.valdanor.groupon.models.Group;
import com.valdanor.groupon.models.MyOrder;
import com.valdanor.groupon.models.Ticket;

import java.util.Iterator;

/**
 * 此类用于数据库操作
 */
public class TicketService {
	
	public static final String TAG = "TicketService-----------------";
	public static final boolean DEBUG = false ;
	/**
	 * Null until one of the openers runs; every data method and close depend on it.
	 */
	private SQLiteDatabase db;
	private DBHelper dbHelper;
	
	//完成和数据库操作完相关的语句之后，调用此方法。关闭数据库
	public void close(){
		db.close() ;
	}
	
	public TicketService(Context context) {
		dbHelper = new DBHelper(context);
	}
	
	public void getWritableDatabase(){
		db=dbHelper.getWritableDatabase();
	}
	
	public void getReadableDatabase(){
		db=dbHelper.getReadableDatabase();
	}
	
	public void save(MyOrder myorder){
		ContentValues cv = new ContentValues() ;
		// Only ticket_id is set, so every other column of the new row is left unset by this
		// insert.
		cv.put("ticket_id", myorder.getId()) ;
		db.insert("t_ticket", null, cv) ;
	}
	
	/**
	 * 删除全部
	 */
	public void deleteAll() {
		// Clears the whole table with no lock check, unlike the product service's deleteAll.
		db.execSQL("delete from t_ticket");
	}
	/**
	 * 保存团购码，无重复
	 */
	public void saveTicketsNoRepeat(Group<Ticket> tickets) {
		Iterator<Ticket> it = tickets.iterator() ;
		// Stored ids are queried once, and the same cursor is scanned in full for every incoming
		// ticket, so the work grows with the incoming count times the stored count.
		Cursor cursor = db.rawQuery("select ticket_id from t_ticket", null) ;
		while(it.hasNext()){
			 Ticket ticket = it.next() ;
			 //判断重复。如果重复则不插入
			 boolean flag = true ;
			 //移动到第一条之前
			 cursor.moveToPosition(-1);
			 //每一次都从此开始
			 while(cursor.moveToNext()){
				 Long ticketId = cursor.getLong(cursor.getColumnIndex("ticket_id"));
				 // Compares primitive values, because == on two Long objects would test identity
				 // instead. A ticket with a null id throws NullPointerException here.
				 if(ticket.getId().longValue()==ticketId.longValue()){
					 //重复
					flag = false ;
					break ;
				 }
			 }
			// Reached with flag still true only when no stored ticket_id matched.
			if(flag){
				ContentValues cv = new ContentValues() ;
				 cv.put("ticket_id", ticket.getId());
				 cv.put("no", ticket.getNo());
				 cv.put("state", ticket.getState());
				 cv.put("beginTime", ticket.getBeginTime());
				 cv.put("endTime", ticket.getEndTime());
				 cv.put("userTime", ticket.getUserTime());
				 cv.put("validateMode", ticket.getValidateMode());
				 cv.put("mobile", ticket.getMobile());
				 cv.put("email", ticket.getEmail());
				 cv.put("proFullName", ticket.getProFullName());
				 cv.put("proName", ticket.getProName());
				 cv.put("proUrl", ticket.getProUrl());
				 cv.put("ticketState", ticket.getTicketState());
				 cv.put("smallImg", ticket.getSmallImg());
				 
				db.insert("t_ticket", null, cv);
			}
		}
		cursor.close();

	}
	
	/**
	 * 根据团购码状态获得团购码信息
	 */
	public Group<Ticket> getTicketsByState(String state) {
		
		Group<Ticket> ticketsGroup = new Group<Ticket>() ;
		String sql = "select * from t_ticket " ;
		String[] args = null ;
		// A null state returns every ticket. Otherwise only rows whose state equals it exactly are
		// returned; the trailing space in the base query keeps the where clause separated.
		if(state!=null){
			sql += "where state=?" ;
			args = new String[]{state} ;
		}

		Cursor cursor = db.rawQuery(sql ,args);
		while (cursor.moveToNext()) {
			Ticket ticket = new Ticket() ;
			ticket.setId(cursor.getLong(cursor.getColumnIndex("ticket_id"))) ;
			ticket.setNo(cursor.getLong(cursor.getColumnIndex("no")));
			ticket.setState(cursor.getString(cursor.getColumnIndex("state"))) ;
			ticket.setBeginTime(cursor.getString(cursor.getColumnIndex("beginTime"))) ;
			ticket.setEndTime(cursor.getString(cursor.getColumnIndex("endTime"))) ;
			ticket.setUserTime(cursor.getString(cursor.getColumnIndex("userTime"))) ;
			ticket.setValidateMode(cursor.getString(cursor.getColumnIndex("validateMode"))) ;
			ticket.setMobile(cursor.getString(cursor.getColumnIndex("mobile"))) ;
			ticket.setEmail(cursor.getString(cursor.getColumnIndex("email"))) ;
			ticket.setProFullName(cursor.getString(cursor.getColumnIndex("proFullName"))) ;
			ticket.setProName(cursor.getString(cursor.getColumnIndex("proName"))) ;
			ticket.setProUrl(cursor.getString(cursor.getColumnIndex("proUrl"))) ; 
			ticket.setTicketState(cursor.getString(cursor.getColumnIndex("ticketState"))) ;
			ticket.setSmallImg(cursor.getString(cursor.getColumnIndex("smallImg"))) ;
			
			ticketsGroup.add(ticket);
		}
		
		// Closed after all rows are copied into Ticket objects, so the returned group does not
		// depend on the cursor.
		cursor.close();
		return ticketsGroup;
	}

}

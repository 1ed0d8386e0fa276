/*
 * Creates and versions the local SQLite database that caches productions, user data, cities,
 * organizations, categories, areas, orders and tickets. SQLiteOpenHelper calls onCreate when the
 * database file does not exist yet. It calls onUpgrade when the stored version is lower than
 * DATABASEVERSION. The upgrade drops every table and rebuilds them through onCreate, so cached
 * rows are lost rather than migrated.
 */
package com.valdanor.groupon.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * Class:DBHelper
 * <p>
 * 
 * Description: 数据库管理
 */
public class DBHelper extends SQLiteOpenHelper {

	public static final boolean DEBUG = false;
	public static final String TAG = "DBHelper-----------------";

	private static final String DATABASENAME = "juqigroup.db";
	/**
	 * Raising this number makes the next open run onUpgrade, which recreates the schema. A column
	 * change in onCreate reaches existing installs only if this number is raised too.
	 */
	private static final int DATABASEVERSION = 6;

	// 今日团购 t_production
	private static final String T_PRODUCTION = "t_production";
	// 用户信息 t_user
	private static final String T_USER = "t_user";
	// 定位城市 t_city_site
	private static final String T_CITY_SITE = "t_city_site";
	// 团购网点 t_organization
	private static final String T_ORGANIZATION = "t_organization";
	// 商品分类 t_assort
	private static final String T_ASSORT = "t_assort";
	// 行政分区 t_area
	private static final String T_AREA = "t_area";
	// 订单信息 t_order
	private static final String T_ORDER = "t_order";
	// 优惠券信息 t_ticket
	private static final String T_TICKET = "t_ticket";

	public DBHelper(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
	 * .SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table pairs a local autoincrement id with a separate id column, pro_id here, that
		// holds the server's identifier. Prices and savings are real, while sale dates are stored
		// as text.
		db.execSQL("create table " + T_PRODUCTION + " (id integer primary key autoincrement, pro_id integer not null, "
				+ "name text," + "full_name text," + "type text," + "discount text,"
				+ "current_price real,"+ "original_price real," + "user_min_limit integer,"
				+ "user_max_limit integer," + "portion_limit integer," + "sale_begin_date text,"
				+ "sale_end_date text," + "sale_quantity integer," + "quantity integer,"
				+ "detail text," + "middle_img text," + "small_img text," + "bright_spot text,"
				+ "prompt text," + "save real, " + "assort integer, " + "area text, "
				+ "areaid integer, " + "position integer, " + "orientation text" + ");");
		// Account balances are stored as real columns, alongside the login and profile fields of
		// the signed-in user.
		db.execSQL("create table " + T_USER + " (id integer primary key autoincrement, user_id text, "
				+ "email text, " + "password text, " + "login_id integer," + "login_name text,"
				+ "nick_name text," + "mobile text," + "sex integer," + "city_name text,"
				+ "fund_account real," + "save_amount real," + "frozen_funds real,"
				+ "valid_account real," + "total_account real," + "voucher_account real" + ");");
		db.execSQL("create table " + T_CITY_SITE + " (id integer primary key autoincrement," + "city_id integer,"
				+ "name text," + "pinyin text," + "is_hot text" + ")");
		db.execSQL("create table " + T_ORGANIZATION + " (id integer primary key autoincrement," + "org_id integer,"
				+ "name text," + "address text," + "phone text," + "business_time text," + "route text,"
				+ "org_lng text," + "org_lat text" + ")");
		db.execSQL("create table " + T_ASSORT + " (id integer primary key autoincrement," + "cate_id integer, "
				+ "name text, " + "parent_id integer, " + "child text" + ")");
		db.execSQL("create table " + T_AREA + " (id integer primary key autoincrement," + "area_id integer, "
				+ "name text, " + "parent_id integer, " + "code text, " + "type integer, " + "orderno integer, "
				+ "child text" + ")");
		// Order and ticket tables keep camel-case column names, unlike the other tables. Queries
		// must use these exact spellings.
		db.execSQL("create table " + T_ORDER + " (id integer primary key autoincrement," + "order_id integer, "
				+ "smallImg text, " + "amount text, " + "createTime text, " + "mobile text, " + "no text,"
				+ "state text, " + "quantity text, " + "unitPrice text, " + "proName text, " + "proId text" + ")");
		db.execSQL("create table " + T_TICKET + " (id integer primary key autoincrement," + "ticket_id integer, "
				+ "no text, " + "state text, " + "beginTime text, " + "endTime text, " + "userTime text,"
				+ "validateMode text, " + "mobile text, " + "email text, " + "proFullName text,"
				+ "proName text, " + "proUrl text, " + "ticketState text, " + "smallImg text" + ")");

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
	 * .SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS lets the drop succeed even when an older schema never created one of these
		// tables. The old and new version numbers are not consulted, so every upgrade takes the
		// same path.
		db.execSQL("DROP TABLE IF EXISTS " + T_PRODUCTION);
		db.execSQL("DROP TABLE IF EXISTS " + T_USER);
		db.execSQL("DROP TABLE IF EXISTS " + T_CITY_SITE);
		db.execSQL("DROP TABLE IF EXISTS " + T_ORGANIZATION);
		db.execSQL("DROP TABLE IF EXISTS " + T_ASSORT);
		db.execSQL("DROP TABLE IF EXISTS " + T_AREA);
		db.execSQL("DROP TABLE IF EXISTS " + T_ORDER);
		db.execSQL("DROP TABLE IF EXISTS " + T_TICKET);

		// Recreating through onCreate keeps one definition of the schema for both fresh installs
		// and upgrades.
		onCreate(db);

	}

}

/*
 * Keeps group-buy product rows in the local SQLite table t_production. A caller builds the
 * service, opens the shared database handle with getWritableDatabase or getReadableDatabase, runs
 * inserts, updates, deletes or queries, and then calls close. Every data method uses the db field
 * that one of those two openers sets, so one of them must run first; until then db is null and any
 * call throws a NullPointerException. save and saveProductions copy a Production's getters into
 * columns, while getProductions and find turn rows back into new Production objects through
 * setters, collected in a Group.
 */
package com.valdanor.groupon.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdanor.groupon.db.DBHelper;
import com.valdanor.groupon.models.Group;
import com.valdanor.groupon.models.Production;

import java.util.ArrayList;
import java.util.List;

public class ProductionService {
	public static final String TAG = "ProductionService-----------------";
	public static final boolean DEBUG = false ;
	/**
	 * Connection used by all data methods. It is assigned only by getWritableDatabase or
	 * getReadableDatabase and is released by close, so it stays null until one of the openers
	 * runs.
	 */
	private SQLiteDatabase db;
	/**
	 * Created once in the constructor and used only to hand out database handles to db.
	 */
	private DBHelper dbHelper;
	
	//完成和数据库操作完相关的语句之后，调用此方法。关闭数据库
	public void close(){
		// Throws NullPointerException if neither opener has run, because db is still null.
		db.close() ;
	}
	
	public ProductionService(Context context) {
		// Only builds the helper; no database connection is opened here.
		dbHelper = new DBHelper(context);
	}
	
	public void getWritableDatabase(){
		db=dbHelper.getWritableDatabase();
	}
	
	public void getReadableDatabase(){
		db=dbHelper.getReadableDatabase();
	}
	
	/**
	 * 保存
	 */
	public void save(Production production) {
		// Keys must match t_production column names, because the map is passed straight to insert.
		ContentValues cv = new ContentValues();

		cv.put("pro_id", production.getId()); // 团购单编号
		cv.put("name", production.getName()); // 团购单简称
		cv.put("full_name", production.getFullName()); // 团购单全称
		cv.put("type", production.getType()); // 团购类型
		cv.put("discount", production.getDiscount()); // 商品折扣
		cv.put("current_price", production.getCurrentPrice()); // 团购当前价格
		cv.put("original_price", production.getOriginalPrice()); // 团购原价
		cv.put("user_min_limit", production.getUserMinLimit()); // 用户最小购买量
		cv.put("user_max_limit", production.getUserMaxLimit()); // 用户最大购买量
		cv.put("portion_limit", production.getPortionLimit()); // 每份商品的数量限制
		cv.put("sale_begin_date", production.getSaleBeginDate()); // 销售开始时间
		cv.put("sale_end_date", production.getSaleEndDate()); // 销售结束时间
		cv.put("sale_quantity", production.getSaleQuantity()); // 已售数量
		cv.put("quantity", production.getQuantity()); // 数量
		cv.put("detail", production.getDetail()); // 团购详情明细
		cv.put("middle_img", production.getMiddleImg()); // 商品中图片
		cv.put("small_img", production.getSmallImg()); // 商品小图片
		cv.put("bright_spot", production.getBrightSpot()); // 商品亮点
		cv.put("prompt", production.getPrompt()); // 商品提示
		cv.put("save", production.getSave()); // 节省多少
		cv.put("position", production.getPosition()); // 排序值
		cv.put("orientation", production.getOrientation()); // 分类
		cv.put("assort", production.getAssort()); // 所属分类id
		cv.put("areaid", production.getAreaId()); // 所属行政区
		cv.put("area", production.getTradingArea()); // 行政区分类名
		cv.put("position", production.getPosition()); // 商品位置

		// SQLiteDatabase.insert reports failure by returning -1 rather than throwing, and that
		// result is not checked here.
		db.insert("t_production", null, cv);
	}
	
	/**
	 * 更新
	 */
	public void update(Production pro) {
		// Changes only full_name on rows whose pro_id matches; every other column keeps its stored
		// value, and nothing changes if no row has that id.
		db.execSQL(
				"update t_production set full_name=? where pro_id=?",
				new Object[] { pro.getFullName(), pro.getId()});
	}
 
	/**
	 * 删除
	 */
	public void delete(Long proId) {
		// Removes every row whose pro_id equals proId; if nothing matches, the table is left as it
		// was.
		db.execSQL(
				"delete from t_production where pro_id=?",
				new Object[] { proId });
	}
	/**
	 * 删除全部
	 */
	public void deleteAll() {
		// The delete runs only when the current thread does not hold the database lock; otherwise
		// the method returns without removing anything.
		if(!db.isDbLockedByCurrentThread()){
			 db.execSQL("delete from t_production");
		 }
	}

	/**
	 * 保存团购商品信息
	 */
	public void saveProductions(Group<Production> proGroup) {
		
		// Inserts one row per product in the group's iteration order, each as its own insert with
		// no enclosing transaction; an empty group inserts nothing.
		for (Production production : proGroup) {
			ContentValues cv = new ContentValues();

			cv.put("pro_id", production.getId()); // 团购单编号
			cv.put("name", production.getName()); // 团购单简称
			cv.put("full_name", production.getFullName()); // 团购单全称
			cv.put("type", production.getType()); // 团购类型
			cv.put("discount", production.getDiscount()); // 商品折扣
			cv.put("current_price", production.getCurrentPrice()); // 团购当前价格
			cv.put("original_price", production.getOriginalPrice()); // 团购原价
			cv.put("user_min_limit", production.getUserMinLimit()); // 用户最小购买量
			cv.put("user_max_limit", production.getUserMaxLimit()); // 用户最大购买量
			cv.put("portion_limit", production.getPortionLimit()); // 每份商品的数量限制
			cv.put("sale_begin_date", production.getSaleBeginDate()); // 销售开始时间
			cv.put("sale_end_date", production.getSaleEndDate()); // 销售结束时间
			cv.put("sale_quantity", production.getSaleQuantity()); // 已售数量
			cv.put("quantity", production.getQuantity()); // 数量
			cv.put("detail", production.getDetail()); // 团购详情明细
			cv.put("middle_img", production.getMiddleImg()); // 商品中图片
			cv.put("small_img", production.getSmallImg()); // 商品小图片
			cv.put("bright_spot", production.getBrightSpot()); // 商品亮点
			cv.put("prompt", production.getPrompt()); // 商品提示
			cv.put("save", production.getSave()); // 节省多少
			cv.put("orientation", production.getOrientation()); //商品分类Key
			cv.put("assort", production.getAssort()); //商品分类Id
			cv.put("areaid", production.getAreaId()); //商品行政区Id
			cv.put("area", production.getTradingArea()); //商品行政区
			cv.put("position", production.getPosition()); //商品位置
			
			db.insert("t_production", null, cv);
		}
	}
	
	/**
	 * 获得团购商品信息
	 * assort 根据分类编号
	 * isTopAssort 分类等级
	 * area  根据城市id
	 * isCountry  地区等级
	 * 查询每页显示多少条
	 * 当前第几页
	 */
	public Group<Production> getProductions(String pageNo,String pagesize,String assort,String isTopAssort,String area,String isCountry) {
		// Filled row by row below; it comes back empty when no row matches or the page is past the
		// end.
		Group<Production> proGroup = new Group<Production>();
		String sql="select * from t_production ";
		List<String> args = new ArrayList<String>();
		
		// The always-true 1=1 lets each filter below begin with and, whether one or both filters
		// are present; with neither filter the query has no where clause.
		if(assort!=null || area!=null){
			 //便于后面拼接 and 条件
		    sql += " where 1=1 " ;
		}
		
		//根据分类编号和类型   是否从顶级获取
		if(assort != null) 
		{
			// With isTopAssort "1", assort is treated as a parent id, and the query matches
			// products in any child category listed in t_assort. Any other value, including null,
			// matches the assort column exactly.
			if("1".equals(isTopAssort)){
				sql += " and assort in (select cate_id from t_assort where parent_id = ?)\n";
			}else{
				sql+=" and assort = ?\n";
			}
			// Placeholders are bound by position, so the arguments must be added in the order the
			// clauses appear: category first, then area.
			args.add(assort);
		}
		
		//根据区域编号和类型   是否获得下级地区
		if(area != null){
			// With isCountry "1", area is treated as a parent id, and the query matches products
			// whose areaid is a child listed in t_area; otherwise areaid must equal area.
			if("1".equals(isCountry)){
				sql+=" and areaid in (select area_id from t_area where parent_id = ?)\n";
			}else{
				sql+=" and areaid = ?\n";
			}
			args.add(area);
		}
		//分页
		int size = Integer.parseInt(pagesize);
		// Page numbers start at 1. For example, pageNo "3" and pagesize "10" give limit 10 offset
		// 20, which is rows 21 to 30. Both strings go through Integer.parseInt, so null or
		// non-numeric input throws NumberFormatException.
		sql+=" limit "+size+" offset " +(Integer.parseInt(pageNo)-1)*size;
		// When no filter added an argument, null is passed instead of an empty array.
		Cursor cursor = db.rawQuery(sql, args.isEmpty() ? null : args.toArray(new String[args.size()]));
		// On an SQLite cursor, getLong, getDouble and getInt return 0 for a NULL column, while
		// getString returns null. Numeric fields therefore read back as zero rather than null.
		while (cursor.moveToNext()) {
			Long id = cursor.getLong(cursor.getColumnIndex("pro_id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String fullName = cursor.getString(cursor.getColumnIndex("full_name"));
			String type = cursor.getString(cursor.getColumnIndex("type"));
			String discount = cursor.getString(cursor.getColumnIndex("discount"));
			Double currentPrice = cursor.getDouble(cursor.getColumnIndex("current_price"));
			Double originalPrice = cursor.getDouble(cursor.getColumnIndex("original_price"));
			Long userMinLimit=cursor.getLong(cursor.getColumnIndex("user_min_limit"));
			Long userMaxLimit=cursor.getLong(cursor.getColumnIndex("user_max_limit"));
			Long portionLimit = cursor.getLong(cursor.getColumnIndex("portion_limit"));
			String saleBeginDate=cursor.getString(cursor.getColumnIndex("sale_begin_date"));
			String saleEndDate=cursor.getString(cursor.getColumnIndex("sale_end_date"));
			Long saleQuantity=cursor.getLong(cursor.getColumnIndex("sale_quantity"));
			Long quantity=cursor.getLong(cursor.getColumnIndex("quantity"));
			String detail = cursor.getString(cursor.getColumnIndex("detail"));
			String middleImg=cursor.getString(cursor.getColumnIndex("middle_img"));
			String smallImg=cursor.getString(cursor.getColumnIndex("small_img"));
			String brightSpot = cursor.getString(cursor.getColumnIndex("bright_spot"));
			String prompt = cursor.getString(cursor.getColumnIndex("prompt"));
			String orientation = cursor.getString(cursor.getColumnIndex("orientation"));
			String tradArea = cursor.getString(cursor.getColumnIndex("area"));
			Double save=cursor.getDouble(cursor.getColumnIndex("save"));
			Integer position = cursor.getInt(cursor.getColumnIndex("position"));

			
			Production production=new Production();
			 production.setId(id);
			 production.setName(name);
			 production.setFullName(fullName);
			 production.setType(type);
			 production.setDiscount(discount);
			 production.setCurrentPrice(currentPrice);
			 production.setOriginalPrice(originalPrice);
			 production.setUserMaxLimit(userMaxLimit);
			 production.setUserMinLimit(userMinLimit);
			 production.setPortionLimit(portionLimit);
			 production.setSaleBeginDate(saleBeginDate);
			 production.setSaleEndDate(saleEndDate);
			 production.setSaleQuantity(saleQuantity);
			 production.setQuantity(quantity);
			 production.setDetail(detail);
			 production.setMiddleImg(middleImg);
			 production.setSmallImg(smallImg);
			 production.setBrightSpot(brightSpot);
			 production.setPrompt(prompt);
			 production.setSave(save);
			 production.setTradingArea(tradArea);
			 production.setOrientation(orientation);
			 production.setPosition(position);
			 proGroup.add(production) ;
		}
		
		// Closed after the loop; the Production objects keep the values already read from it.
		cursor.close();
		return proGroup;

	}
	
	/**
	 * 查找
	 */
	public Production find(Long proId) {
		
		Production produtct = null;
		// The id is bound as its decimal string, and toString is called on proId, so a null id
		// throws NullPointerException.
		Cursor cursor = db.rawQuery("select * from t_production where pro_id=?",  new String[]{proId.toString()});
		// Only the first matching row is read. With no match, produtct stays null and null is
		// returned.
		if (cursor.moveToFirst()) {
			Long id = cursor.getLong(cursor.getColumnIndex("pro_id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String fullName = cursor.getString(cursor.getColumnIndex("full_name"));
			String type = cursor.getString(cursor.getColumnIndex("type"));
			String discount = cursor.getString(cursor.getColumnIndex("discount"));
			Double currentPrice = cursor.getDouble(cursor.getColumnIndex("current_price"));
			Double originalPrice = cursor.getDouble(cursor.getColumnIndex("original_price"));
			Long userMinLimit= cursor.getLong(cursor.getColumnIndex("user_min_limit"));
			Long userMaxLimit = cursor.getLong(cursor.getColumnIndex("user_max_limit"));
			Long portionLimit = cursor.getLong(cursor.getColumnIndex("portion_limit"));
			String saleBeginDate=cursor.getString(cursor.getColumnIndex("sale_begin_date"));
			String saleEndDate=cursor.getString(cursor.getColumnIndex("sale_end_date"));
			Long saleQuantity=cursor.getLong(cursor.getColumnIndex("sale_quantity"));
			Long quantity=cursor.getLong(cursor.getColumnIndex("quantity"));
			String detail = cursor.getString(cursor.getColumnIndex("detail"));
			String middleImg=cursor.getString(cursor.getColumnIndex("middle_img"));
			String smallImg=cursor.getString(cursor.getColumnIndex("small_img"));
			String brightSpot = cursor.getString(cursor.getColumnIndex("bright_spot"));
			String prompt = cursor.getString(cursor.getColumnIndex("prompt"));
			String orientation = cursor.getString(cursor.getColumnIndex("orientation"));
			Double save=cursor.getDouble(cursor.getColumnIndex("save"));

			
			 produtct=new Production();
			 produtct.setId(id);
			 produtct.setName(name);
			 produtct.setFullName(fullName);
			 produtct.setType(type);
			 produtct.setDiscount(discount);
			 produtct.setCurrentPrice(currentPrice);
			 produtct.setOriginalPrice(originalPrice);
			 produtct.setUserMaxLimit(userMaxLimit);
			 produtct.setUserMinLimit(userMinLimit);
			 produtct.setPortionLimit(portionLimit);
			 produtct.setSaleBeginDate(saleBeginDate);
			 produtct.setSaleEndDate(saleEndDate);
			 produtct.setSaleQuantity(saleQuantity);
			 produtct.setQuantity(quantity);
			 produtct.setDetail(detail);
			 produtct.setMiddleImg(middleImg);
			 produtct.setSmallImg(smallImg);
			 produtct.setBrightSpot(brightSpot);
			 produtct.setPrompt(prompt);
			 produtct.setSave(save);
			 produtct.setOrientation(orientation);
		}
		// Closed on both paths, whether or not a row was found.
		cursor.close();
		return produtct;
	}
}

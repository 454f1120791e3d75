/*
 * Reads the dish catalogue from a local SQLite database for type lists, name lookup and pinyin
 * search. Each method opens its own helper and readable database, walks a raw-query cursor into
 * new value objects, then closes the cursor and the database. As a result, no connection is held
 * between calls.
 */
package com.obritix.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Singleton;
import com.prinedex.diancaibao.SessionApplication;
import com.obritix.util.DBWriteHelper;
import com.obritix.vo.CommodityInfo;
import com.obritix.vo.CommodityTypeInfo;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class SqliteCommodityDataSource implements CommodityDataSource {
	/***
	 * 根据菜品类型找到相应菜品
	 * @param typeName 菜品类型名称
	 * @return 匹配的所有菜品
	 */
	@Override
	public List<CommodityInfo> getCommodityListByCommodityType(String typeName) {
		// Rows are ordered by pinyincode. An empty result leaves the list empty, because
		// isAfterLast is already true after moveToFirst on an empty cursor.
		List<CommodityInfo> result = new ArrayList<CommodityInfo>();
		DBWriteHelper helper = new DBWriteHelper(SessionApplication.instance, "diancaibao.db", null, 1);
		SQLiteDatabase readDb = helper.getReadableDatabase();
		Cursor cursor = readDb.rawQuery("select * from commodity where typeName = ? order by pinyincode ", new String[]{typeName});
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			// Every commodity query here uses the same column order (0, 6, 1, 3, 4, 7), so a
			// schema change must update all four. The price text in column 3 goes through
			// Double.parseDouble, which throws on null or non-numeric text.
			result.add(new CommodityInfo(cursor.getString(0), cursor.getString(6),cursor.getString(1),Double.parseDouble(cursor.getString(3)),cursor.getString(4),cursor.getString(7)));
			cursor.moveToNext();
		}
		cursor.close();
		readDb.close();
		
		return result;
	}

	/***
	 * 获取所有菜品
	 * @return 所有菜品
	 */
	@Override
	public List<CommodityInfo> getAllCommoditys() {
		List<CommodityInfo> result = new ArrayList<CommodityInfo>();
		DBWriteHelper helper = new DBWriteHelper(SessionApplication.instance, "diancaibao.db", null, 1);
		SQLiteDatabase readDb = helper.getReadableDatabase();
		Cursor cursor = readDb.rawQuery("select * from commodity order by pinyincode ", null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			result.add(new CommodityInfo(cursor.getString(0), cursor.getString(6),cursor.getString(1),Double.parseDouble(cursor.getString(3)),cursor.getString(4),cursor.getString(7)));
			cursor.moveToNext();
		}
		cursor.close();
		readDb.close();
		return result;
	}
	/***
	 * 根据菜品名称找到菜品信息
	 * @param name 菜品名称
	 * @return 菜品VO
	 */
	@Override
	public CommodityInfo findCommodityByName(String name) {
		// Returns null when no row has that exact name; if several rows match, the loop leaves the
		// last one.
		CommodityInfo result = null; 
		DBWriteHelper helper = new DBWriteHelper(SessionApplication.instance, "diancaibao.db", null, 1);
		SQLiteDatabase readDb = helper.getReadableDatabase();
		Cursor cursor = readDb.rawQuery("select * from commodity where name = ? ", new String[]{name});
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			result = new CommodityInfo(cursor.getString(0), cursor.getString(6),cursor.getString(1),Double.parseDouble(cursor.getString(3)),cursor.getString(4),cursor.getString(7));
			cursor.moveToNext();
		}
		cursor.close();
		readDb.close();
		return result;
	}

	/***
	 * 根据查询关键字找到菜品
	 * @param searchString 查询关键字
	 * @return 匹配所有菜品
	 */
	@Override
	public List<CommodityInfo> findCommodityBySearch(String searchString) {
		List<CommodityInfo> result = new ArrayList<CommodityInfo>();
		DBWriteHelper helper = new DBWriteHelper(SessionApplication.instance, "diancaibao.db", null, 1);
		SQLiteDatabase readDb = helper.getReadableDatabase();
		// The term is wrapped in "%" for a substring match on pinyincode. For example, "gb"
		// matches any code containing "gb", an empty term matches every row, and a "%" or "_" in
		// the term acts as a wildcard.
		Cursor cursor = readDb.rawQuery("select * from commodity where pinyincode like ? order by pinyincode", new String[]{"%"+searchString+"%"});
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			result.add(new CommodityInfo(cursor.getString(0), cursor.getString(6),cursor.getString(1),Double.parseDouble(cursor.getString(3)),cursor.getString(4),cursor.getString(7)));
			cursor.moveToNext();
		}
		cursor.close();
		readDb.close();
		
		return result;
	}

	/***
	 * 获取所有的菜品栏目 类型
	 * @return 所有菜品栏目 类型
	 */
	@Override
	public List<CommodityTypeInfo> getAllCommodityType() {
		List<CommodityTypeInfo> result = new ArrayList<CommodityTypeInfo>();
		DBWriteHelper helper = new DBWriteHelper(SessionApplication.instance, "diancaibao.db", null, 1);
		SQLiteDatabase readDb = helper.getReadableDatabase();
		// With no ORDER BY, types come back in SQLite's row order; columns 0 and 1 feed the two
		// constructor arguments.
		Cursor cursor = readDb.rawQuery("select * from commodityType ", null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			result.add(new CommodityTypeInfo(cursor.getString(0), cursor.getString(1)));
			cursor.moveToNext();
		}
		cursor.close();
		readDb.close();
		return result;
	}

}

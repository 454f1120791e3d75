/*
 * Reads dining tables and their rooms from the local SQLite database, and updates a table's
 * status. Tables are joined to rooms where placeId equals the room id, and room names serve as the
 * type names the filters take. Each method opens its own helper and database and closes it before
 * returning. updateTableStatus is the only method that writes.
 */
package com.obritix.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Singleton;
import com.prinedex.diancaibao.SessionApplication;
import com.obritix.util.DBWriteHelper;
import com.obritix.vo.TableInfo;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class SqliteTableDataSource implements TableDataSource {

	@Override
	public List<TableInfo> getTableByType(String typeName) {
		List<TableInfo> result = new ArrayList<TableInfo>();
		DBWriteHelper helper = new DBWriteHelper(SessionApplication.instance, "diancaibao.db", null, 1);
		SQLiteDatabase readDb = helper.getReadableDatabase();
		// Only diningTable columns are selected, so the room name comes from the typeName argument
		// rather than from the row.
		Cursor cursor = readDb.rawQuery("select t1.* from diningTable as t1,diningRoom as t2 where t1.placeId = t2.id and t2.name = ? ", new String[]{typeName});
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			// The mapping (3, type, 0, 1, int of 2, 4) is repeated in every table query here.
			// Column 2 goes through Integer.parseInt, which throws on null or non-integer text.
			result.add(new TableInfo(cursor.getString(3), typeName, cursor.getString(0),cursor.getString(1),Integer.parseInt(cursor.getString(2)),cursor.getString(4)));
			cursor.moveToNext();
		}
		cursor.close();
		readDb.close();
		return result;
	}

	@Override
	public String[] getAllTableTypeName() {
		List<String> temp = new ArrayList<String>();
		DBWriteHelper helper = new DBWriteHelper(SessionApplication.instance, "diancaibao.db", null, 1);
		SQLiteDatabase readDb = helper.getReadableDatabase();
		Cursor cursor = readDb.rawQuery("select * from diningRoom ", null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			// Takes column 1 of each room in SQLite's row order; with no rooms the returned array
			// is empty, not null.
			temp.add(cursor.getString(1));
			cursor.moveToNext();
		}
		cursor.close();
		readDb.close();
		
		return temp.toArray(new String[temp.size()]);
	}

	/***
	 * 获取所有餐桌
	 * @return 所有餐桌
	 */
	@Override
	public List<TableInfo> getAllTables() {
		List<TableInfo> result = new ArrayList<TableInfo>();
		DBWriteHelper helper = new DBWriteHelper(SessionApplication.instance, "diancaibao.db", null, 1);
		SQLiteDatabase readDb = helper.getReadableDatabase();
		// Selecting t2.name after t1.* puts the room name at index 5, which relies on
		// diningTable's own columns filling indices 0 to 4.
		Cursor cursor = readDb.rawQuery("select t1.*,t2.name from diningTable as t1,diningRoom as t2 where t1.placeId = t2.id ", null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			result.add(new TableInfo(cursor.getString(3), cursor.getString(5), cursor.getString(0),cursor.getString(1),Integer.parseInt(cursor.getString(2)),cursor.getString(4)));
			cursor.moveToNext();
		}
		cursor.close();
		readDb.close();
		return result;
	}

	/***
	 * 根据拼音码关键字查询符合条件的餐桌
	 * @param searchString　查询关键字
	 * @return　所有符合条件的餐桌
	 */
	@Override
	public List<TableInfo> getTableBySearch(String searchString) {
		List<TableInfo> result = new ArrayList<TableInfo>();
		DBWriteHelper helper = new DBWriteHelper(SessionApplication.instance, "diancaibao.db", null, 1);
		SQLiteDatabase readDb = helper.getReadableDatabase();
		// Matches a substring of the table's pinyincode, so "a" matches any code containing "a".
		// An empty term returns every joined table, and unlike the commodity search these rows are
		// not ordered.
		Cursor cursor = readDb.rawQuery("select t1.*,t2.name from diningTable as t1,diningRoom as t2 where t1.placeId = t2.id and t1.pinyincode like ?", new String[]{"%"+searchString+"%"});
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			result.add(new TableInfo(cursor.getString(3), cursor.getString(5), cursor.getString(0),cursor.getString(1),Integer.parseInt(cursor.getString(2)),cursor.getString(4)));
			cursor.moveToNext();
		}
		cursor.close();
		readDb.close();
		
		return result;
	}

	/***
	 * 更改指定餐桌状态
	 * @param diningTableId　指定餐桌id
	 * @param status 更改到哪种状态
	 */
	@Override
	public void updateTableStatus(String diningTableId, String status) {
		DBWriteHelper helper = new DBWriteHelper(SessionApplication.instance, "diancaibao.db", null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Values are bound rather than concatenated; an id with no matching row changes nothing
		// and raises no error.
		db.execSQL("update diningTable set status=? where id= ?",new String[]{status, diningTableId});
		db.close();
	}

	/***
	 * 根据餐桌资料栏获取一切可更改的餐桌
	 * @param typeName 餐桌资料栏类型
	 * @param clickedTableInfo 已选中的餐桌
	 * @return 所有符合条件的餐桌
	 */
	@Override
	public List<TableInfo> getUseableTableForChange(String typeName,
			TableInfo clickedTableInfo) {
		List<TableInfo> result = new ArrayList<TableInfo>();
		DBWriteHelper helper = new DBWriteHelper(SessionApplication.instance, "diancaibao.db", null, 1);
		SQLiteDatabase readDb = helper.getReadableDatabase();
		// Candidates are tables in the named room whose status is "0", excluding the clicked table
		// itself by id.
		Cursor cursor = readDb.rawQuery("select t1.* from diningTable as t1,diningRoom as t2 where t1.placeId = t2.id and t2.name = ? and t1.status = ? and t1.id <> ?", new String[]{typeName,"0",clickedTableInfo.getId()});
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			result.add(new TableInfo(cursor.getString(3), typeName, cursor.getString(0),cursor.getString(1),Integer.parseInt(cursor.getString(2)),cursor.getString(4)));
			cursor.moveToNext();
		}
		cursor.close();
		readDb.close();
		return result;
	}

	/***
	 * 根据餐桌资料栏获取一切可并台的餐桌
	 * @param typeName 餐桌资料栏类型
	 * @param clickedTableInfo 已选中的餐桌
	 * @return 所有符合条件的餐桌
	 */
	@Override
	public List<TableInfo> getUseableTableForMerge(String typeName,
			TableInfo clickedTableInfo) {
		List<TableInfo> result = new ArrayList<TableInfo>();
		DBWriteHelper helper = new DBWriteHelper(SessionApplication.instance, "diancaibao.db", null, 1);
		SQLiteDatabase readDb = helper.getReadableDatabase();
		// Reverses the change query's filter: tables in the room whose status is anything other
		// than "0", again excluding the clicked table.
		Cursor cursor = readDb.rawQuery("select t1.* from diningTable as t1,diningRoom as t2 where t1.placeId = t2.id and t2.name = ? and t1.status <> ? and t1.id <> ?", new String[]{typeName,"0",clickedTableInfo.getId()});
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			result.add(new TableInfo(cursor.getString(3), typeName, cursor.getString(0),cursor.getString(1),Integer.parseInt(cursor.getString(2)),cursor.getString(4)));
			cursor.moveToNext();
		}
		cursor.close();
		readDb.close();
		return result;
	}

}

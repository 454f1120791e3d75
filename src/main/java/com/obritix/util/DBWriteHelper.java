/*
 * Rebuilds local SQLite tables for commodity types, commodities, dining rooms and dining tables
 * from server JSON arrays, and updates table status in place. Each fill method drops and recreates
 * its tables before inserting, so a call replaces all earlier rows. onCreate and onUpgrade do
 * nothing, which leaves the schema to these methods. A row whose JSON lacks a key, or whose insert
 * fails, is logged and skipped while the other rows continue. The public methods open the writable
 * database and close it at the end, while updateTableStatus and fillTable use an open database
 * passed in by their caller.
 */
package com.obritix.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.prinedex.diancaibao.SessionApplication;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBWriteHelper extends SQLiteOpenHelper {
	public static final String DIANCAIBAO_DB="diancaibao.db";//数据库名称
	/**
	 * Only checks whether the file path that the application context resolves for diancaibao.db
	 * exists; it does not open the database.
	 */
	public static boolean doesDatabaseExist () {
	    File dbFile = SessionApplication.instance.getDatabasePath(DIANCAIBAO_DB);
	    return dbFile.exists();
	}
	public DBWriteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public void fillCommodityType(JSONArray jsonArray) {
		SQLiteDatabase db = getWritableDatabase();
		// Dropping first discards both the old rows and any older column layout, so the create
		// below always uses this column list.
		db.execSQL("drop table if exists commodityType");
		db.execSQL("create table if not exists commodityType(id varchar,name varchar)");
		
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
			try {
				// Values are bound as parameters, so quotes in names need no escaping. getString
				// throws JSONException for a missing key, and only that row is skipped.
				db.execSQL("insert into commodityType values(?,?)", new String[]{jsonObject.getString("id"), jsonObject.getString("name")});
			} catch (SQLException e) {
				Log.e("INSERT:", "SQL异常", e);
			} catch (JSONException e) {
				Log.e("INSERT:", "JSON异常", e);
			}
		}
		
		db.close();
	}
	
	public void fillCommodity(JSONArray jsonArray) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("drop table if exists commodity");
		db.execSQL("create table if not exists commodity(id varchar,name varchar,image varchar,price varchar,commDesc varchar,typeId varchar,typeName varchar,pinyincode varchar)");
		
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
			try {
				// The eighth column, pinyincode, is not read from JSON but computed from the name
				// by PinYinUtil.cn2FirstSpell, so it is rebuilt from the name on every reload.
				db.execSQL("insert into commodity values(?,?,?,?,?,?,?,?)", new String[]{jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("image"), jsonObject.getString("price"), jsonObject.getString("commDesc"), jsonObject.getString("typeId"), jsonObject.getString("typeName"), PinYinUtil.cn2FirstSpell(jsonObject.getString("name"))});
			} catch (SQLException e) {
				Log.e("INSERT:", "SQL异常", e);
			} catch (JSONException e) {
				Log.e("INSERT:", "JSON异常", e);
			}
		}
		
		db.close();
	}

	public void updateRoom$Table(JSONArray jsonArray) {
		// A null array, such as a failed download returns, ends the call before the database is
		// opened.
		if(null==jsonArray) return;
		SQLiteDatabase db = getWritableDatabase();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
			try {
				// Each element carries a diningTables array holding the new statuses; an element
				// without that key is logged and the other elements still update.
				updateTableStatus(db,jsonObject.getJSONArray("diningTables"));
			} catch (SQLException e) {
				Log.e("DBWriteHelper.updateTable$Table:", "SQL异常", e);
			} catch (JSONException e) {
				Log.e("DBWriteHelper.updateTable$Table:", "JSON异常", e);
			}
		}
		
		db.close();
	}

	
	/**
	 * 根据桌台id，更新它最新的status
	 * 
	 * @param db
	 * @param jsonArray
	 */
	public void updateTableStatus(SQLiteDatabase db,JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
			try {
				// Only the status column changes. An id not already in diningTable matches no row
				// and is silently ignored, and every row sharing the id gets the new status.
				db.execSQL("update diningTable set status=? where id= ?", new String[]{jsonObject.getString("status"),jsonObject.getString("id")});
			} catch (SQLException e) {
				Log.e("DBWriteHelper.updateTableStatus", "SQL异常", e);
			} catch (JSONException e) {
				Log.e("DBWriteHelper.updateTableStatus", "JSON异常", e);
			}
		}
	}
	
	public void fillRoom$Table(JSONArray jsonArray) {
		SQLiteDatabase db = getWritableDatabase();
		// Both tables are dropped and rebuilt together, so rooms and tables always come from the
		// same load.
		db.execSQL("drop table if exists diningRoom");
		db.execSQL("drop table if exists diningTable");
		db.execSQL("create table if not exists diningRoom(id varchar,name varchar)");
		db.execSQL("create table if not exists diningTable(id varchar,name varchar,status varchar,placeId varchar,pinyincode varchar)");
		
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
			try {
				db.execSQL("insert into diningRoom values(?,?)", new String[]{jsonObject.getString("id"), jsonObject.getString("name")});
				// The room row is inserted before this lookup, so a room without a diningTables
				// key is kept but none of its tables are inserted.
				JSONArray diningTables=jsonObject.getJSONArray("diningTables");
				fillTable(db,diningTables);
			} catch (SQLException e) {
				Log.e("INSERT:", "SQL异常", e);
			} catch (JSONException e) {
				Log.e("INSERT:", "JSON异常", e);
			}
		}

		db.close();
	}

	/**
	 * Writes through the caller's open database and does not close it; fillRoom$Table closes the
	 * database once all rooms are done.
	 */
	public void fillTable(SQLiteDatabase db,JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
			try {
				db.execSQL("insert into diningTable values(?,?,?,?,?)", new String[]{jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("status"), jsonObject.getString("placeId"), PinYinUtil.cn2FirstSpell(jsonObject.getString("name"))});
			} catch (SQLException e) {
				Log.e("INSERT:", "SQL异常", e);
			} catch (JSONException e) {
				Log.e("INSERT:", "JSON异常", e);
			}
		}
	}
}

/*
 * Guice module that wires data-source interfaces to implementations: tables and commodities come
 * from the SQLite classes, while orders go through the network class, so injecting OrderDataSource
 * yields NetOrderDataSource.
 */
package com.obritix.util;

import com.google.inject.Binder;
import com.obritix.data.CommodityDataSource;
import com.obritix.data.NetOrderDataSource;
import com.obritix.data.OrderDataSource;
import com.obritix.data.SqliteCommodityDataSource;
import com.obritix.data.SqliteTableDataSource;
import com.obritix.data.TableDataSource;

public class ExampleDataModule implements com.google.inject.Module {
	
	@Override
	public void configure(Binder binder) {
		binder.bind(TableDataSource.class).to(SqliteTableDataSource.class);
		
		binder.bind(CommodityDataSource.class).to(SqliteCommodityDataSource.class);
		
		binder.bind(OrderDataSource.class).to(NetOrderDataSource.class);
	}

}

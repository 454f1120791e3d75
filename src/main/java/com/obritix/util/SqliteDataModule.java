/*
 * Guice module that binds nothing, so installing it changes no injections.
 */
package com.obritix.util;

import com.google.inject.Binder;

public class SqliteDataModule implements com.google.inject.Module {

	@Override
	public void configure(Binder binder) {
	}

}

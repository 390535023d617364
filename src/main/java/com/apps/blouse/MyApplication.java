/*
 * Application subclass whose attachBaseContext only delegates to the superclass.
 */
package com.apps.blouse;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application
{

	@Override
	protected void attachBaseContext (Context base) {
		super.attachBaseContext(base);
	}

}

/*
 * Application entry point with multidex support; once its base context is attached, it passes
 * itself to AppInitializer.init.
 */
package com.renrotix.listen;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import unnamed.AppInitializer;

public class MyApplication extends MultiDexApplication {

  @Override
  public void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    AppInitializer.init(this);
  }
}

/*
 * Application subclass that logs a debug message when Android creates it; attachBaseContext only
 * defers to the superclass.
 */
package com.brasavo.canasta.resources;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class MyUnityAppClass extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Canasta" , "onCreate: canasta");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}

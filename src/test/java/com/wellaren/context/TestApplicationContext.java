/*
 * Subclasses the app's ApplicationContext for tests, switching SoLoader to test mode before the
 * normal onCreate runs.
 */
package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/**
 * The application under Robolectric, which gives it no native library folder: the native loader
 * that the image library starts is put in its test mode first.
 */
public class TestApplicationContext extends ApplicationContext {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}

/*
 * Sets two test-only settings of the host before the app's own startup runs.
 */
package com.fm1031.app.abase;

import com.facebook.soloader.SoLoader;

/**
 * The app's BaseApp for every Robolectric test: Robolectric uses a class named "Test" + the manifest's application
 * class, in its package, when there is one. Two things of the host are set first: Fresco's native-library loader goes
 * in test mode, as there are no native libraries under Robolectric (else Fresco.initialize fails on a null
 * nativeLibraryDir); and a service the app binds (MyLocationService, FMPlayService, IMService) is created for real, as
 * on a device, unless the test hands Robolectric a binder of its own.
 */
public class TestBaseApp extends BaseApp {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        System.setProperty("robolectric.bindRealServices", "true");
        // Both settings must be in place before BaseApp.onCreate runs, since that is where the app
        // starts up.
        super.onCreate();
    }
}

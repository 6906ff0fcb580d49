package com.fm1031.app.abase;

import com.facebook.soloader.SoLoader;

/**
 * The app's BaseApp for every Robolectric test: Robolectric uses a class named "Test" + the manifest's application
 * class, in its package, when there is one. The only difference: Fresco's native-library loader is put in test mode
 * first, as there are no native libraries under Robolectric (else Fresco.initialize fails on a null nativeLibraryDir).
 */
public class TestBaseApp extends BaseApp {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}

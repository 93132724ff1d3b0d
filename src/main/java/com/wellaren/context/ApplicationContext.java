/*
 * Builds the shared state once per process, in this order: Fresco, then the settings parsed from
 * assets, then the data store that needs those settings, then the credential store. If the config
 * can't be read, start-up aborts with IllegalStateException instead of leaving appConfig null for
 * the screens.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.wellaren.data.CredentialStore;
import com.wellaren.data.ForumDataStore;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The application: holds the settings, the forum data store and the credential store that the
 * screens share.
 */
public class ApplicationContext extends Application {
    public AppConfig appConfig;
    public ForumDataStore forumDataStore;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        try (Reader reader = new InputStreamReader(getAssets().open("app_config.json"), "UTF-8")) {
            appConfig = new Gson().fromJson(reader, AppConfig.class);
        } catch (IOException ex) {
            throw new IllegalStateException("assets/app_config.json can't be read", ex);
        }
        forumDataStore = new ForumDataStore(appConfig);
        credentialStore = new CredentialStore(this);
    }
}

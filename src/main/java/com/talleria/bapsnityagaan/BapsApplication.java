/*
 * Prepares process-wide services in the Application's onCreate, which Android runs before any
 * activity, service or receiver of the app. It registers the Parse object subclasses, initializes
 * Parse with the application id, client key and server URL from string resources, and turns on the
 * local datastore. It then stores the YouTube info URL in a static field of YouTubeExtractor.
 * Later code that queries Parse objects or extracts YouTube data relies on this having run first.
 */
package com.talleria.bapsnityagaan;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseObject;
import com.talleria.bapsnityagaan.objects.AudioCategory;
import com.talleria.bapsnityagaan.objects.GalleryData;
import com.talleria.bapsnityagaan.objects.GuideMessage;
import com.talleria.bapsnityagaan.objects.MonthMaster;
import com.talleria.bapsnityagaan.objects.NityaPrerna;
import com.talleria.bapsnityagaan.objects.NiyamReminder;
import com.talleria.bapsnityagaan.objects.OfflineAudio;
import com.talleria.bapsnityagaan.objects.OnlineAudio;
import com.talleria.bapsnityagaan.objects.OnlineMusicData;
import com.talleria.bapsnityagaan.youtubeExtractor.YouTubeExtractor;

/**
 * Application class: sets up Parse (subclasses, local datastore, server from settings.xml) and
 * the YouTube info URL before any screen starts.
 */
public class BapsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Subclasses must be registered before Parse.initialize.
        ParseObject.registerSubclass(GuideMessage.class);
        ParseObject.registerSubclass(AudioCategory.class);
        ParseObject.registerSubclass(MonthMaster.class);
        ParseObject.registerSubclass(OnlineAudio.class);
        ParseObject.registerSubclass(OfflineAudio.class);
        ParseObject.registerSubclass(NityaPrerna.class);
        ParseObject.registerSubclass(NiyamReminder.class);
        ParseObject.registerSubclass(OnlineMusicData.class);
        // Any further ParseObject subclass has to be added to this list, or queries return plain
        // ParseObject instances that cannot be cast to it.
        ParseObject.registerSubclass(GalleryData.class);

        // In Parse 1.13.1 the local datastore is only enabled through the builder.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());

        // This is set after Parse is ready and kept in a static field, so it lasts for the whole
        // process and every extraction shares it.
        YouTubeExtractor.youtubeUrl = getString(R.string.youtube_url);
    }
}

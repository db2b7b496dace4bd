package com.quatalor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quatalor.core.FillrSchemaConfig;
import com.quatalor.core.utilities.AppPreferenceStore;

import net.nordedex.helper.SchemaDownloader;
import net.nordedex.preferences.AuthenticationStore_;
import net.nordedex.schema.Schema_;

import org.greenrobot.eventbus.EventBus;

/**
 * Brings the schema of the app's language up to date: downloads it when the server has a newer
 * one, reloads it, remembers its language and posts "SchemaDownloaded" on the default EventBus.
 * The work runs off the main thread, and the service then stops itself.
 */
public class DownloadSchemaService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String language = SchemaDownloader.getLanguage(DownloadSchemaService.this);
                boolean failed = SchemaDownloader.performDownload(DownloadSchemaService.this,
                        AuthenticationStore_.getInstance_(DownloadSchemaService.this),
                        FillrSchemaConfig.schema.getEndPoint(language), FillrSchemaConfig.schema.getFileName());
                if (!failed) {
                    Schema_.getInstance_(DownloadSchemaService.this).loadSchema(DownloadSchemaService.this);
                    new AppPreferenceStore(DownloadSchemaService.this).storeSchemaLanguage(language);
                    EventBus.getDefault().post("SchemaDownloaded");
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

// Stand-in for the ShotWatch screenshot library (served by no registry). While registered it watches the
// MediaStore images table; on a change it reads the newest image and, when its path or name says it is a
// screenshot, reports it to the listener on the main thread.
package com.landelia.shotwatch;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

public class ShotWatch {

    public interface Listener {
        void onScreenShotTaken(ScreenshotData screenshotData);
    }

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};

    private final ContentResolver contentResolver;
    private final ContentObserver observer;

    public ShotWatch(ContentResolver contentResolver, final Listener listener) {
        this.contentResolver = contentResolver;
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                ScreenshotData newest = readNewestScreenshot();
                if (newest != null) {
                    listener.onScreenShotTaken(newest);
                }
            }
        };
    }

    public void register() {
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void unregister() {
        contentResolver.unregisterContentObserver(observer);
    }

    private ScreenshotData readNewestScreenshot() {
        try (Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String name = cursor.getString(1);
            String path = cursor.getString(2);
            if (!(path + "/" + name).toLowerCase(Locale.ROOT).contains("screenshot")) {
                return null;
            }
            return new ScreenshotData(cursor.getLong(0), name, path);
        }
    }
}

package com.norvanor.instamate.db;

import android.Manifest;
import android.app.Activity;

/**
 * Asks the user for the storage permission that saving a file needs.
 */
public class StoragePermission {

    Activity activity;

    public StoragePermission(Activity activity) {
        this.activity = activity;
    }

    public void checkStoragePermission() {
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }
}

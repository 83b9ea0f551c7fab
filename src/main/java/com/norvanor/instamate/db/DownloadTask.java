package com.norvanor.instamate.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Saves a picture ("IMAGE", from the Bitmap) or a video ("VIDEO", from the URL) as a new file in the
 * device's public pictures or movies folder. The result is null when the file was saved, and an
 * error message otherwise.
 */
public class DownloadTask extends AsyncTask<Void, Void, String> {

    Context context;
    String type;
    Bitmap bitmap;
    String url;

    public DownloadTask(Context context, String type, Bitmap bitmap, String url) {
        this.context = context;
        this.type = type;
        this.bitmap = bitmap;
        this.url = url;
    }

    @Override
    protected String doInBackground(Void... voids) {
        boolean image = type.equals("IMAGE");
        File folder = Environment.getExternalStoragePublicDirectory(image ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES);
        File file = null;
        try {
            folder.mkdirs();
            file = File.createTempFile(image ? "IMG_" : "VID_", image ? ".jpg" : ".mp4", folder);
            try (OutputStream out = new FileOutputStream(file)) {
                if (image && !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    throw new IOException("the picture could not be encoded");
                } else if (!image) {
                    try (InputStream in = new URL(url).openStream()) {
                        in.transferTo(out);
                    }
                }
            }
            return null;
        } catch (Exception e) {
            if (file != null) {
                file.delete();
            }
            return "Download failed: " + e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String error) {
        Toast.makeText(context, error == null ? "Saved" : error, Toast.LENGTH_LONG).show();
    }
}

/*
 * Runs a profile lookup off the main thread. doInBackground reads the og:image address of the
 * profile page through readOpenGraph and decodes the picture there into a Bitmap, setting error
 * before any step can fail. onPostExecute then runs on the main thread: it hides the loading
 * layout and either shows error, or clears the field and starts DpViewer with the Bitmap as the
 * "BitmapImage" extra. readOpenGraph is static, and ValidateVideoLink uses it for post pages.
 */
package com.norvanor.instamate.control;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvanor.instamate.viewer.DpViewer;

import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;

/**
 * Reads a profile page, downloads the picture that its og:image names and opens DpViewer with it.
 */
public class ValidateLink extends AsyncTask<String, Void, Bitmap> {

    /**
     * The activity and views are only touched in onPostExecute, on the main thread.
     */
    Activity activity;
    ControlPojo controlPojo;
    TextView errorText;
    EditText editLink;
    RelativeLayout loadingLayout;
    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it.
     */
    String error;

    public ValidateLink(Activity activity, ControlPojo controlPojo, TextView errorText, EditText editLink, RelativeLayout loadingLayout) {
        this.activity = activity;
        this.controlPojo = controlPojo;
        this.errorText = errorText;
        this.editLink = editLink;
        this.loadingLayout = loadingLayout;
    }

    /**
     * Reads the Instagram page of a link, at the address that the setting instagram.url gives, and
     * returns the content of its og:PROPERTY meta tag ("" when it has none).
     */
    static String readOpenGraph(String link, String property) throws IOException {
        // The setting is read on every call, so a change takes effect for the next lookup.
        String base = System.getProperty("instagram.url", "https://www.instagram.com/");
        String url = link.replaceFirst("^https?://(www\\.)?instagram\\.com/", Matcher.quoteReplacement(base));
        // Jsoup throws HttpStatusException for an error status such as 404, and attr gives "" when
        // no tag matches.
        return Jsoup.connect(url).get().select("meta[property=og:" + property + "]").attr("content");
    }

    @Override
    protected Bitmap doInBackground(String... links) {
        // Set first so that any failure below ends with this message, including an empty og:image,
        // which makes new URL throw.
        error = "Could not read this profile";
        try {
            String image = readOpenGraph(links[0], "image");
            // decodeStream returns null for data it cannot decode, and onPostExecute treats that
            // as a failure too.
            try (InputStream in = new URL(image).openStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (HttpStatusException e) {
            // Only a 404 changes the message.
            if (e.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                error = "User not found";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        loadingLayout.setVisibility(View.INVISIBLE);
        if (bitmap == null) {
            errorText.setText(error);
        } else {
            // The field is cleared only on success, so a failed input stays for another try.
            editLink.setText(null);
            activity.startActivity(new Intent(activity, DpViewer.class).putExtra("BitmapImage", bitmap));
        }
    }
}

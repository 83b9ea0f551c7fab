/*
 * Runs a post lookup off the main thread. doInBackground checks the link's form, then reads the
 * post page's og:video through ValidateLink.readOpenGraph and returns that address. Each failure
 * sets error and returns null. onPostExecute hides the loading layout and either shows error, or
 * clears the field and starts VideoViewer with the address as the "VideoUrl" extra.
 */
package com.norvanor.instamate.control;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvanor.instamate.viewer.VideoViewer;

import org.jsoup.HttpStatusException;

import java.net.HttpURLConnection;

/**
 * Checks that a link is an Instagram post link, reads the post page and opens VideoViewer with the
 * address that its og:video gives.
 */
public class ValidateVideoLink extends AsyncTask<String, Void, String> {

    Activity activity;
    ControlPojo controlPojo;
    TextView errorVideoText;
    EditText editLinkVideo;
    RelativeLayout videoLoadingLayout;
    String error;

    public ValidateVideoLink(Activity activity, ControlPojo controlPojo, TextView errorVideoText, EditText editLinkVideo, RelativeLayout videoLoadingLayout) {
        this.activity = activity;
        this.controlPojo = controlPojo;
        this.errorVideoText = errorVideoText;
        this.editLinkVideo = editLinkVideo;
        this.videoLoadingLayout = videoLoadingLayout;
    }

    @Override
    protected String doInBackground(String... links) {
        if (!links[0].matches("https?://(www\\.)?instagram\\.com/(p|reel|tv)/[^/?#]+.*")) {
            error = "Invalid link: enter an Instagram post URL";
            return null;
        }
        error = "Could not read this post";
        try {
            String video = ValidateLink.readOpenGraph(links[0], "video");
            // readOpenGraph gives "" when the page has no og:video, as for a post that only has a
            // picture.
            if (video.isEmpty()) {
                error = "This post has no video";
                return null;
            }
            return video;
        } catch (HttpStatusException e) {
            // A 404 means the post does not exist. Any other failure keeps the generic message.
            if (e.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                error = "Post not found";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String videoUrl) {
        videoLoadingLayout.setVisibility(View.INVISIBLE);
        if (videoUrl == null) {
            errorVideoText.setText(error);
        } else {
            editLinkVideo.setText(null);
            activity.startActivity(new Intent(activity, VideoViewer.class).putExtra("VideoUrl", videoUrl));
        }
    }
}

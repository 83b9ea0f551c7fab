/*
 * Plays the video whose URL arrives as the "VideoUrl" intent extra and lets the user save it.
 * onCreate starts playback with media controls and then requests an interstitial ad. The download
 * button builds a DownloadTask for the URL and either runs it or hands off to StoragePermission,
 * depending on the write-storage check. When a save ends with a null result and the ad has loaded,
 * the ad is shown and playback is paused.
 */
package com.norvanor.instamate.viewer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.norvanor.instamate.R;
import com.norvanor.instamate.db.DownloadTask;
import com.norvanor.instamate.db.StoragePermission;

public class VideoViewer extends AppCompatActivity {


    VideoView videoView;
    Button downloadVideoButton;
    DownloadTask downloadTask;
    StoragePermission storagePermission;
    private InterstitialAd interstitial;
    Boolean adLoaded = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoviewer);

        videoView = findViewById(R.id.videoView);
        downloadVideoButton = findViewById(R.id.downloadVideoButton);
        // The URL is final so the click listener below can capture it. The same string is used
        // both for playback and for the download.
        final String videoURL = getIntent().getStringExtra("VideoUrl");
        MediaController mediaController = new MediaController(this);
        // Anchoring places the playback controls over the video view.
        mediaController.setAnchorView(videoView);
        MobileAds.initialize(this);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(videoURL));
        videoView.requestFocus();
        // start may be called before the video is prepared; VideoView begins playing once the
        // source is ready.
        videoView.start();

        interstitial = new InterstitialAd(VideoViewer.this);
        interstitial.setAdUnitId("<AD_UNIT_ID>");
        AdRequest interAdRequest = new AdRequest.Builder().build();
        interstitial.loadAd(interAdRequest);

        downloadVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A video download passes the URL and no bitmap.
                // The task saves in the background. Only a null result leads to the ad.
                downloadTask = new DownloadTask(VideoViewer.this, "VIDEO", null, videoURL) {
                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        if(result == null){
                            if(interstitial.isLoaded()){
                                interstitial.show();
                                // Pausing keeps the video from playing on behind the full-screen
                                // ad.
                                videoView.pause();
                            }
                        }
                    }
                };
                // Made on every tap and used only when the storage check fails.
                storagePermission = new StoragePermission(VideoViewer.this);

                if (ContextCompat.checkSelfPermission(VideoViewer.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(VideoViewer.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {

                    // Runs on AsyncTask's default serial executor, so several taps queue their
                    // downloads one at a time.
                    downloadTask.execute();

                } else {

                    storagePermission.checkStoragePermission();

                }

            }
        });
    }

}

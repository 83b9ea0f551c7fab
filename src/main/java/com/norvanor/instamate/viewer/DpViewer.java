/*
 * Shows a profile picture passed in the launching intent as the "BitmapImage" parcelable extra,
 * scaled to twice its size, and lets the user save it. onCreate loads a banner ad and an
 * interstitial ad up front, so the interstitial has time to load before a save finishes. Each tap
 * on the download button builds a DownloadTask for the bitmap. It either runs the task or hands
 * off to StoragePermission, depending on the write-storage permission check.
 */
package com.norvanor.instamate.viewer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.norvanor.instamate.R;
import com.norvanor.instamate.control.ControlPojo;
import com.norvanor.instamate.db.DownloadTask;
import com.norvanor.instamate.db.StoragePermission;

public class DpViewer extends AppCompatActivity {


   ControlPojo controlPojo;
    DownloadTask downloadTask;
    StoragePermission storagePermission;
    ImageView imageView;
    Button downloadButton;
    Bitmap bitmap;
    Bitmap resized;
    AdView adView;
    AdRequest adRequest;
    private InterstitialAd interstitial;
    Boolean adLoaded = false;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dpviewer);

        imageView = findViewById(R.id.imageView);
        downloadButton = findViewById(R.id.downloadButton);
        adView = findViewById(R.id.dpAdView);
        MobileAds.initialize(this);
        controlPojo = new ControlPojo();
        // The extra must be present. A null bitmap would throw at getWidth on the next line.
        bitmap = getIntent().getParcelableExtra("BitmapImage");
        // Doubles both sides with filtering on, so a 150x150 picture shows as 300x300 with four
        // times the pixels in memory.
        resized = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth()*2), (bitmap.getHeight()*2), true);
        imageView.setImageBitmap(resized);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitial = new InterstitialAd(DpViewer.this);
        interstitial.setAdUnitId("<AD_UNIT_ID>");
        AdRequest interAdRequest = new AdRequest.Builder().build();
        // The interstitial is requested once, when the screen is created. Later taps reuse this
        // same ad object.
        interstitial.loadAd(interAdRequest);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the original bitmap, not the doubled one.
                // The task saves in the background. A null result counts as done, and the ad shows
                // only if it has finished loading.
                downloadTask = new DownloadTask(DpViewer.this, "IMAGE", bitmap, null) {
                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        if(result == null){
                            if(interstitial.isLoaded()){
                                interstitial.show();
                            }
                        }
                    }
                };
                // A new StoragePermission is made on every tap and is used only when the
                // permission check fails.
                storagePermission = new StoragePermission(DpViewer.this);

                if (ContextCompat.checkSelfPermission(DpViewer.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(DpViewer.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {

                    // Plain execute runs the task on AsyncTask's default serial executor, so saves
                    // queue one after another.
                    downloadTask.execute();

                } else {

                    storagePermission.checkStoragePermission();

                }

            }
        });
    }

}

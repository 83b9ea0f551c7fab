/*
 * Takes a video post link and hands it, unchanged, to a ValidateVideoLink background task along
 * with the error text, the input field and the loading layout. onCreate binds the views, loads two
 * banner ads, animates the loading image and sets the listeners. All of the search logic sits
 * inside the button's click listener. Empty input is ignored silently, with no message. onResume
 * only clears the error text.
 */
package com.norvanor.instamate.tabs;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.norvanor.instamate.R;
import com.norvanor.instamate.control.ControlPojo;
import com.norvanor.instamate.control.ValidateVideoLink;

import java.util.Objects;

public class VideoActivity extends AppCompatActivity {

    ImageView videoLoading;
    RelativeLayout videoLoadingLayout;
    Button videoSearchButton;
    EditText editLinkVideo;
    ValidateVideoLink validateVideoLink;
    ControlPojo controlPojo;
    TextView errorVideoText;
    RelativeLayout relativeLayout;
    String videoLink;
    AdView adView1, adView2;
    AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);

        relativeLayout = findViewById(R.id.videoRelativeLayout);
        editLinkVideo = findViewById(R.id.editLinkVideo);
        errorVideoText =  findViewById(R.id.errorVideoText);
        videoSearchButton = findViewById(R.id.videoSearchButton);
        videoLoading = findViewById(R.id.videoLoading);
        videoLoadingLayout = findViewById(R.id.videoLoadinglayout);
        adView1 = findViewById(R.id.videoAdView1);
        adView2 = findViewById(R.id.videoAdView2);
        MobileAds.initialize(this);
        adRequest = new AdRequest.Builder().build();
        adView1.loadAd(adRequest);
        adView2.loadAd(adRequest);
        // Uses the application context, so the animated drawable's request is not bound to this
        // activity's lifecycle.
        Glide.with(getApplicationContext()).load(R.drawable.loadinggif).into(videoLoading);


        editLinkVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                errorVideoText.setText(null);
                // Returning false lets the EditText still handle the touch and take focus after
                // the error is cleared.
                return false;
            }
        });

        videoSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears any error left by the previous attempt before a new one starts.
                errorVideoText.setText(null);

                // A new ControlPojo is made for each attempt, so no state carries over between
                // searches.
                controlPojo = new ControlPojo();
                videoLink = editLinkVideo.getText().toString();

                // Only a zero-length link is skipped; the button then does nothing visible.
                if (!(videoLink.isEmpty())) {

                    // The layout is made visible only from INVISIBLE; a GONE layout stays hidden.
                    if(videoLoadingLayout.getVisibility() == View.INVISIBLE){
                        videoLoadingLayout.setVisibility(View.VISIBLE);
                    }

                    validateVideoLink = new ValidateVideoLink(VideoActivity.this, controlPojo, errorVideoText, editLinkVideo, videoLoadingLayout);
                    // The link is passed exactly as typed, with no normalisation. It runs on the
                    // thread pool, so repeated taps can start tasks that run concurrently.
                    validateVideoLink.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoLink);

                }

            }
        });


        relativeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on every focus change of the layout, gained or lost, since hasFocus is not
                // checked.
                hideKeyboard(VideoActivity.this);
            }
        });

    }

    @Override
    public void onResume(){


        // Clears an error left from before the activity went to the background, for example after
        // returning from another screen.
        errorVideoText.setText(null);

        super.onResume();

    }


    public void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        if (view != null) {
            // The focused view's window token names the window whose keyboard is closed. With no
            // focused view, nothing is done.
            inputMethodManager.hideSoftInputFromWindow(Objects.requireNonNull(activity.getCurrentFocus()).getWindowToken(), 0);
        }
    }

}

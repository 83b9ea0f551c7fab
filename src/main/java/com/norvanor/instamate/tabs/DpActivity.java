/*
 * Takes an Instagram username or profile URL, turns it into a profile link and hands it to a
 * ValidateLink background task. The task also receives the error text, the input field and the
 * loading layout. onCreate binds the views, loads two banner ads, starts the loading animation and
 * wires the touch, click and focus listeners. onResume clears the error text and binds the search
 * button again. dpControl does the work: it rejects empty input with a toast, shows the loading
 * layout, normalises the input through checkLink and starts the task on the shared thread pool.
 */
package com.norvanor.instamate.tabs;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.norvanor.instamate.R;
import com.norvanor.instamate.control.ControlPojo;
import com.norvanor.instamate.control.ValidateLink;
import com.norvanor.instamate.viewer.DpViewer;

import java.util.Calendar;
import java.util.Objects;

public class DpActivity extends AppCompatActivity {

    ImageView loading;
    RelativeLayout loadingLayout;
    Button dpSearchButton;
    EditText editLinkDP;
    Boolean notVisible;
    ValidateLink validateLink;
    ControlPojo controlPojo;
    TextView errorText;
    RelativeLayout relativeLayout;
    String profileLink, userName;
    DpViewer dpViewer;
    AdView adView1, adView2;
    AdRequest adRequest;



    String FIELD_NAME_LOGIN = "username=", FIELD_NAME_PASSWD = "password=", LOGIN = "demo_user", PASSWD="<PASSWORD>";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dp);

        relativeLayout = findViewById(R.id.dpRelativeLayout);
        editLinkDP = findViewById(R.id.editLinkDp);
        errorText =  findViewById(R.id.errorText);
        dpSearchButton = findViewById(R.id.dpSearchButton);
        loading = findViewById(R.id.loading);
        loadingLayout = findViewById(R.id.loadinglayout);
        dpViewer = new DpViewer();
        adView1 = findViewById(R.id.dpAdView1);
        adView2 = findViewById(R.id.dpAdView2);
        MobileAds.initialize(this);
        adRequest = new AdRequest.Builder().build();
        adView1.loadAd(adRequest);
        adView2.loadAd(adRequest);
        // Glide plays the animated loading drawable in the ImageView. It is given the application
        // context, so the request is not tied to this activity's lifecycle.
        Glide.with(getApplicationContext()).load(R.drawable.loadinggif).into(loading);

        editLinkDP.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                errorText.setText(null);
                // Returning false leaves the touch unconsumed, so the EditText still takes focus
                // and places the cursor after the old error has been cleared.
                return false;
            }
        });
        dpSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dpControl();
            }
        });
        relativeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard is hidden on every focus change of the layout, whether it gained or
                // lost focus, because hasFocus is ignored.
                hideKeyboard(DpActivity.this);
            }
        });


    }


    @Override
    public void onResume(){

        notVisible = false;

        errorText.setText(null);
        // A view holds only one click listener, so this replaces the one set in onCreate with an
        // equivalent one rather than adding a second.
        dpSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dpControl();
            }
        });

       super.onResume();

    }

    @Override
    public void onPause(){

        super.onPause();

    }


    public void dpControl(){


        // Logs the current time in milliseconds under the tag START, marking when a lookup begins.
        Log.i("START", "" + Calendar.getInstance().getTimeInMillis());

        // A fresh ControlPojo for each search keeps values from an earlier search out of this one.
        controlPojo = new ControlPojo();

        userName = editLinkDP.getText().toString();

        // Only a zero-length string is rejected; input of spaces alone passes and is sent on.
        if (!(userName.isEmpty())) {

            // The layout is shown only if it is INVISIBLE; a layout set to GONE would stay hidden.
            if(loadingLayout.getVisibility() == View.INVISIBLE){
                loadingLayout.setVisibility(View.VISIBLE);
            }

            profileLink = checkLink(userName);

            // The pojo keeps the text as typed, not the lower-cased link.
            controlPojo.setUserName(userName);

            validateLink = new ValidateLink(DpActivity.this, controlPojo, errorText, editLinkDP, loadingLayout);
            // THREAD_POOL_EXECUTOR lets tasks run in parallel instead of queueing on AsyncTask's
            // default serial executor, so repeated taps start tasks that run concurrently.
            validateLink.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, profileLink);


        } else {

            Toast.makeText(DpActivity.this, "Enter username/profile URL", Toast.LENGTH_LONG).show();

        }

    }


    public void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        if (view != null) {
            // The window token of the focused view identifies the window whose soft keyboard is
            // closed. With no focused view there is no token, and nothing happens.
            inputMethodManager.hideSoftInputFromWindow(Objects.requireNonNull(activity.getCurrentFocus()).getWindowToken(), 0);
        }
    }


    public String checkLink(String user){


        String userLower = user.toLowerCase();

        return (userLower.contains("https://instagram.com/")) ? (userLower) : ("https://instagram.com/" + userLower);

    }


}

/*
 * Drives the two lookup screens and the two viewers under Robolectric against a local HTTP server.
 * serve starts InstagramServer on a temporary folder that holds a profile picture, a post picture
 * and a post video. It then points instagram.url at that server, so readOpenGraph reaches it. Each
 * test types input, clicks a button and, through waitUntil, runs the main looper until the
 * background task's result shows. The static clicked latch is shared by save and the /held.mp4
 * handler.
 */
package com.norvanor.instamate;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norvanor.instamate.standin.InstagramServer;
import com.norvanor.instamate.tabs.DpActivity;
import com.norvanor.instamate.tabs.VideoActivity;
import com.norvanor.instamate.viewer.DpViewer;
import com.norvanor.instamate.viewer.VideoViewer;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * A ClassRule, so the folder exists before serve runs and lasts through every test.
     */
    @ClassRule
    public static TemporaryFolder served = new TemporaryFolder();
    /**
     * The bytes served as the video. videoIsSavedByteForByte compares the saved file against them.
     */
    static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 9, 8, 7};
    static HttpServer server;
    static String base;
    /**
     * save replaces it with a fresh latch, and the /held.mp4 handler waits on it.
     */
    static CountDownLatch clicked;

    @BeforeClass
    public static void serve() throws Exception {
        // InstagramServer serves /alice/ as a page whose og:image is alice.jpg. The 30 by 20 size
        // is checked after decoding.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", served.newFile("alice.jpg"));
        // photo1 has no .mp4, so /reel/photo1/ is a post page with only an og:image.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", served.newFile("photo1.jpg"));
        // With clip1.mp4 present, /p/clip1/ is a page whose og:video is base + clip1.mp4.
        Files.write(served.newFile("clip1.mp4").toPath(), VIDEO);
        // Port 0 lets the system choose a free port, which is read back below.
        server = InstagramServer.start(served.getRoot(), 0);
        // Sends the video only once the click that asked for it has returned.
        server.createContext("/held.mp4", exchange -> {
            try {
                // If no click counts the latch down within three seconds, the status is 503.
                // openStream throws on that status, so the download fails.
                exchange.sendResponseHeaders(clicked.await(3, TimeUnit.SECONDS) ? 200 : 503, VIDEO.length);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.getResponseBody().write(VIDEO);
            exchange.close();
        });
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // This is a JVM-wide setting, so every lookup in every test goes to this server.
        System.setProperty("instagram.url", base);
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Test
    public void launcherEntriesOpenTheirScreens() throws Exception {
        // Queries every launcher activity of the app's package. The last assertion requires
        // exactly DpActivity and VideoActivity, in the order they are returned.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.norvanor.instamate");
        List<String> started = new ArrayList<>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            // setup takes the activity through create, start and resume, so its views exist.
            Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class)).setup().get();
            started.add(activity.getClass().getSimpleName());
            boolean dp = activity instanceof DpActivity;
            // Each screen starts with its loading layout hidden and its ad view shown.
            assertEquals(View.INVISIBLE, activity.findViewById(dp ? R.id.loadinglayout : R.id.videoLoadinglayout).getVisibility());
            assertTrue(activity.findViewById(dp ? R.id.dpAdView2 : R.id.videoAdView2).isShown());
            if (dp) {
                // On the profile screen, clicking search with an empty field must give this toast.
                activity.findViewById(R.id.dpSearchButton).performClick();
                assertEquals("Enter username/profile URL", ShadowToast.getTextOfLatestToast());
            }
        }
        assertEquals(Arrays.asList("DpActivity", "VideoActivity"), started);
    }

    @Test
    public void profileLookupOpensThePictureOrSaysWhy() {
        DpActivity activity = Robolectric.buildActivity(DpActivity.class).setup().get();
        search(activity, R.id.editLinkDp, R.id.dpSearchButton, "ALice", R.id.loadinglayout);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DpViewer.class.getName(), next.getComponent().getClassName());
        Bitmap bitmap = next.getParcelableExtra("BitmapImage");
        // 30 by 20 matches alice.jpg, so the Bitmap carried by the Intent is that picture.
        assertEquals(Arrays.asList(30, 20), Arrays.asList(bitmap.getWidth(), bitmap.getHeight()));
        assertEquals("", text(activity, R.id.editLinkDp));

        // There is no nobody.jpg, so the server answers 404.
        search(activity, R.id.editLinkDp, R.id.dpSearchButton, "nobody", R.id.loadinglayout);
        assertEquals("User not found", text(activity, R.id.errorText));
        // Port 1 on loopback normally has no listener, so the connection fails without an
        // HttpStatusException and the generic message shows. The property is restored at once for
        // later lookups.
        System.setProperty("instagram.url", "http://127.0.0.1:1/");
        search(activity, R.id.editLinkDp, R.id.dpSearchButton, "alice", R.id.loadinglayout);
        System.setProperty("instagram.url", base);
        assertEquals("Could not read this profile", text(activity, R.id.errorText));
        // Neither failure started an activity. The first lookup's activity was already taken
        // above.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void videoLookupOpensTheVideoOrSaysWhy() {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        // The server reads only the path, so the query string does not matter to it.
        search(activity, R.id.editLinkVideo, R.id.videoSearchButton, "https://www.instagram.com/p/clip1/?igsh=x", R.id.videoLoadinglayout);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewer.class.getName(), next.getComponent().getClassName());
        assertEquals(base + "clip1.mp4", next.getStringExtra("VideoUrl"));

        // reel/photo1 has no og:video, gone has no file and gets a 404, and a profile link fails
        // the form check.
        String[][] failures = {
                {"https://instagram.com/reel/photo1/", "This post has no video"},
                {"https://www.instagram.com/p/gone/", "Post not found"},
                {"https://www.instagram.com/alice/", "Invalid link: enter an Instagram post URL"}};
        for (String[] failure : failures) {
            search(activity, R.id.editLinkVideo, R.id.videoSearchButton, failure[0], R.id.videoLoadinglayout);
            assertEquals(failure[1], text(activity, R.id.errorVideoText));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pictureIsSavedAtItsOriginalSize() throws Exception {
        // The saved JPEG must keep this 30 by 20 size.
        Intent intent = new Intent().putExtra("BitmapImage", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        Activity viewer = Robolectric.buildActivity(DpViewer.class, intent).setup().get();
        BufferedImage saved = ImageIO.read(save(viewer, R.id.downloadButton, Environment.DIRECTORY_PICTURES));
        assertEquals(Arrays.asList(30, 20), Arrays.asList(saved.getWidth(), saved.getHeight()));
    }

    @Test
    public void videoIsSavedByteForByte() throws Exception {
        // held.mp4 is answered only after save counts the latch down.
        Intent intent = new Intent().putExtra("VideoUrl", base + "held.mp4");
        Activity viewer = Robolectric.buildActivity(VideoViewer.class, intent).setup().get();
        assertArrayEquals(VIDEO, Files.readAllBytes(save(viewer, R.id.downloadVideoButton, Environment.DIRECTORY_MOVIES).toPath()));
    }

    /** Clicks download without the permission, then with it, and returns the one file saved after the click returned. */
    static File save(Activity viewer, int button, String type) {
        // The folder that DownloadTask writes this kind of file to.
        File folder = Environment.getExternalStoragePublicDirectory(type);
        viewer.findViewById(button).performClick();
        // The first click, made without the permission, must ask for write access and save
        // nothing.
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(viewer).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(folder.list() == null || folder.list().length == 0);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The latch is created before the click and counted down only after performClick returns.
        // A download run inside the click would therefore get a 503.
        clicked = new CountDownLatch(1);
        viewer.findViewById(button).performClick();
        clicked.countDown();
        // Runs the looper until DownloadTask's onPostExecute shows the success toast.
        waitUntil(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one file is expected, so the first listed file is the saved one.
        assertEquals(1, folder.list().length);
        return folder.listFiles()[0];
    }

    static void search(Activity activity, int field, int button, String input, int loading) {
        ((TextView) activity.findViewById(field)).setText(input);
        activity.findViewById(button).performClick();
        // The loading layout must show as soon as the click returns.
        assertEquals(View.VISIBLE, activity.findViewById(loading).getVisibility());
        // The lookup is over once onPostExecute hides the layout again.
        waitUntil(() -> activity.findViewById(loading).getVisibility() == View.INVISIBLE);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void waitUntil(BooleanSupplier condition) {
        // Up to 1000 rounds of 10 ms, about ten seconds. Each round runs the main looper's queued
        // tasks so that onPostExecute can run, and the loop stops early once the condition holds.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked again so that a timeout fails as an assertion.
        assertTrue(condition.getAsBoolean());
    }
}

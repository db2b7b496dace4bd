/*
 * Launches two activities under Robolectric with native graphics. For each screen it saves the
 * visible text and a PNG of every window into a folder under target. Both tests reset the shared
 * singletons first. The SDK start also runs a StubServer and points the schema server property at
 * its URL, then clears the property and stops the server in a finally block, so a failed launch
 * leaves neither behind. show drains the main looper before it reads any view, walks the decor
 * view tree, adds the latest dialog if it is showing, and writes screen.txt.
 */
package com.quatalor.embedded.browsersdk.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatalor.core.FillrSchemaConfig;
import com.quatalor.embedded.profile.FEMainActivity;
import com.quatalor.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.nordedex.Singletons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (not part of the test run): starts FESDKMainActivity as an
 * integrating app does, with the stand-in server running, and the profile app (FEMainActivity),
 * and writes what each screen shows to target/sdk-start and target/profile-start: its visible
 * text (screen.txt) and a picture of each window (PNG).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkStartRun {

    @Test
    public void startLikeAnIntegratingApp() throws Exception {
        Singletons.reset();
        // The server's URL goes into the system property before the activity is built, so the
        // activity is set up against this server.
        StubServer server = StubServer.start(0);
        System.setProperty(FillrSchemaConfig.SERVER_PROPERTY, server.getUrl());
        try {
            show(Robolectric.buildActivity(FESDKMainActivity.class,
                    FESDKMainActivityTest.fillIntent(RuntimeEnvironment.getApplication())).setup().get(), "target/sdk-start");
        } finally {
            System.clearProperty(FillrSchemaConfig.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void startTheProfileApp() throws Exception {
        Singletons.reset();
        show(Robolectric.buildActivity(FEMainActivity.class).setup().get(), "target/profile-start");
    }

    private static void show(Activity activity, String folder) throws Exception {
        // Idling the main looper runs posted tasks, so views and dialogs are in their started
        // state before they are read or drawn.
        shadowOf(Looper.getMainLooper()).idle();
        File out = new File(folder);
        out.mkdirs();
        StringBuilder text = new StringBuilder();
        View window = activity.getWindow().getDecorView();
        collectText(window, text);
        writePng(window, new File(out, "activity.png"));
        // getLatestDialog can return a dialog that was already dismissed, hence the isShowing
        // check; its text follows a "-- dialog --" separator in the same screen.txt.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("-- dialog --\n");
            collectText(dialog.getWindow().getDecorView(), text);
            writePng(dialog.getWindow().getDecorView(), new File(out, "dialog.png"));
        }
        Files.write(new File(out, "screen.txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println(text);
    }

    /**
     * Depth-first walk in document order; a view that is not VISIBLE returns before its children
     * are visited, so its whole subtree is left out. TextViews with empty text add no line.
     */
    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static void writePng(View view, File file) throws Exception {
        // A view that was never laid out has width or height 0, and createBitmap rejects sizes
        // below 1, so each side is raised to at least 1 pixel; for example 0 by 1920 becomes 1 by
        // 1920.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}

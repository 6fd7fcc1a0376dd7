/*
 * launch() runs one fixed order: set the media duration, start the launcher activity, route, press
 * keys, then dump. After each step follow() advances the main looper, gives worker threads real
 * time, lets device() finish surfaces and page loads in the current top window, and moves on to
 * any activity that the top one started. The static sets surfaces and loads last for the whole
 * run, so each surface is announced and each URL finished only once. print() and topWindow() serve
 * only the final output.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowUiAutomation;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;

import standin.server.ContentServer;

/**
 * The start command (see the README): does the host's part, and the device's part for the player and
 * the web page. It starts the server stand-in, lets Robolectric create the Application that the
 * manifest names, starts the manifest's launcher activity, follows each activity that is started,
 * opens -Droute if given, presses -Dkeys, then prints the top activity's view tree and writes its
 * picture to target/launch.png. As the device does, each SurfaceView shown gets its surface, the media
 * player plays each source prepared (as a recording of SOURCE_MS), and each page load a WebView starts
 * finishes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi") // a 1080p TV
public class Launch {

    /** The length of every source that the media player stand-in (ShadowMediaPlayer) plays. */
    private static final int SOURCE_MS = 10 * 60 * 1000;

    /**
     * SurfaceViews already given a surface; add returns false for a repeat, so their callbacks
     * fire once per view.
     */
    private static final Set<SurfaceView> surfaces = new HashSet<>();
    /**
     * The last URL finished for each WebView; only a different URL counts as a new load.
     */
    private static final Map<WebView, String> loads = new HashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void launch() throws Exception {
        // Set before any activity starts, so every player prepared during the run sees SOURCE_MS
        // as its source's duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOURCE_MS, 100));
        Application app = RuntimeEnvironment.getApplication();
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false); // a TV, driven by its remote
        // The manifest's launcher intent; start() reads its component, so the app must declare a
        // launcher activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = follow(start(intent));

        // -Droute defaults to empty, which skips routing; "{server}" in it becomes the address
        // that ContentServer.start() returns.
        String route = System.getProperty("route", "").replace("{server}", ContentServer.start()); // the stand-in's address
        if (!route.isEmpty()) {
            // The route as the app's own router takes it: the link type, then each key=value through the builder's setter of that name.
            String[] parts = route.split("&");
            // The first part must be a number or parseInt throws and the run fails:
            // "7&linkValue=cartoon" gives link type 7, then setLinkValue("cartoon").
            BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder().setLinkType(Integer.parseInt(parts[0]));
            for (int i = 1; i < parts.length; i++) {
                // The limit of 2 keeps later '=' in the value, so "a=b=c" sets a to "b=c"; a part
                // with no '=' passes an empty value.
                String[] pair = parts[i].split("=", 2);
                String value = pair.length > 1 ? pair[1] : "";
                for (Method setter : builder.getClass().getMethods()) {
                    // Names are matched ignoring case, so "linkvalue" still reaches setLinkValue;
                    // every one-argument overload of that name is called, and a key that matches
                    // no setter is dropped without a word.
                    if (setter.getName().equalsIgnoreCase("set" + pair[0]) && setter.getParameterCount() == 1) {
                        Class<?> type = setter.getParameterTypes()[0];
                        // Only int and boolean are converted; Integer.valueOf throws on a
                        // non-number, Boolean.valueOf gives false for anything but "true", and
                        // every other parameter type receives the string as it stands.
                        setter.invoke(builder, type == int.class ? Integer.valueOf(value) : type == boolean.class ? Boolean.valueOf(value) : value);
                    }
                }
            }
            AppRouterUtil.routerTo(top, builder.build());
            top = follow(top);
        }
        // -Dkeys lists key names without their prefix, comma-separated: "DPAD_DOWN,ENTER" presses
        // KEYCODE_DPAD_DOWN, then KEYCODE_ENTER; blank entries, as in the empty default, are
        // skipped.
        for (String key : System.getProperty("keys", "").split(",")) {
            if (!key.trim().isEmpty()) {
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim());
                // as the input system does: to the focused window (a dialog over the page, say)
                ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                // Down then up make one press; follow() runs after each press so the app reacts
                // before the next one.
                ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                top = follow(top);
            }
        }

        // The tree printed and drawn is always the activity's own window; a dialog shown over it
        // is printed separately at the end.
        View root = top.getWindow().getDecorView();
        System.out.println("== " + top.getClass().getName());
        print(root, "");
        // At least 1 by 1, since a bitmap of zero width or height can't be created for a view that
        // was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target doesn't exist, FileOutputStream
        // throws and no picture is written.
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
        if (topWindow(top) != top.getWindow()) {
            System.out.println("== dialog on top");
            print(topWindow(top).getDecorView(), "");
        }
    }

    /** The window that gets the keys: a dialog shown over the activity, else the activity's own. */
    private static Window topWindow(Activity top) {
        // Only the most recently created dialog is checked, so an older one still showing under a
        // dismissed newer one isn't found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow() : top.getWindow();
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // The component's class is loaded by name, so the intent must name an explicit component;
        // follow() skips those that don't.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out before follow() walks them.
        controller.setup();
        return controller.get();
    }

    /** Lets the main looper and the app's worker threads run, and follows each activity started. */
    private static Activity follow(Activity top) throws Exception {
        // Each call gives 40 rounds of 100 ms looper time and 50 ms of real sleep: 4 s of
        // main-looper time and about 2 s of wall time for background work.
        for (int round = 0; round < 40; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            device(top.getWindow().getDecorView());
            // Reading a started intent consumes it; after a switch the remaining rounds follow the
            // new activity, and only that one's starts are seen from then on.
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                top = start(next);
            }
        }
        return top;
    }

    /** The device's part: a surface for each SurfaceView shown, the end of each page load that a WebView starts. */
    private static void device(View view) {
        // The order of the tests matters: a hidden view is never added, so it gets its surface
        // once it is shown.
        if (view instanceof SurfaceView && view.isShown() && surfaces.add((SurfaceView) view)) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            // Announces the size after creation, with the view's current width and height.
            shadowOf((SurfaceView) view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        }
        if (view instanceof WebView && shadowOf((WebView) view).getWebViewClient() != null) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            // put returns the previous URL, so the first load (previous null) and any change both
            // count; javascript: URLs are recorded but never finish a page.
            if (url != null && !url.equals(loads.put((WebView) view, url)) && !url.startsWith("javascript:")) {
                shadowOf((WebView) view).getWebViewClient().onPageFinished((WebView) view, url);
            }
        }
        // All children are visited, hidden ones included; the SurfaceView test does its own
        // visibility check.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                device(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * One line per view, indented two spaces a level; children of a gone or invisible group aren't
     * printed.
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // An id with no resource entry, such as one generated at runtime, makes the lookup
                // throw, and the raw number is printed instead.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.isFocused()) {
            line.append(" [focused]");
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

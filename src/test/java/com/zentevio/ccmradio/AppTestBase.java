/*
 * A Robolectric base for tests that run the whole app. Before each test it resets TubeDbHelper's
 * singleton, starts a StubServer on StubServer.DATA, and makes every ShadowMediaPlayer source
 * prepare and record itself in streamsPlayed. After each test it destroys every service it built
 * and stops the server. Robolectric only queues the intents that start activities and services on
 * the shadow, so tests use startApp, open and runServices to take those intents off and build the
 * components.
 */
package com.zentevio.ccmradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zentevio.ccmradio.activity.MainActivity;
import com.zentevio.ccmradio.activity.SplashActivity;
import com.zentevio.ccmradio.db.TubeDbHelper;
import com.zentevio.ccmradio.stub.StartApp;
import com.zentevio.ccmradio.stub.StubServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the stub server for each test and runs the app's parts as the system would: the services
 * it starts, the activities it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected Application app;
    /**
     * Keyed by service class, so each class has one controller. Insertion order is kept, so
     * stopAll destroys services in the order they were first created.
     */
    protected final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /** What the media player was asked to play, in order. */
    protected final List<DataSource> streamsPlayed = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Clears the static instance by reflection, so each test opens a new database for its own
        // application instead of reusing a helper cached by an earlier test.
        Field instance = TubeDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        server = new StubServer(StubServer.DATA).useAsProxy();
        // Every stream prepares in 2 s and plays for an hour.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            streamsPlayed.add(source);
            return new ShadowMediaPlayer.MediaInfo(3600000, 2000);
        });
    }

    @After
    public void stopAll() {
        // destroy runs each built service's onDestroy. Services whose start was never delivered
        // were never created and need nothing.
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        server.stop();
    }

    /** Restarts the server on other data. */
    protected void useData(Path data) throws IOException {
        // The old server stops before the new one starts, so the two never run together.
        server.stop();
        server = new StubServer(data).useAsProxy();
    }

    /** A copy of the server's data with one key of a properties file set to value. */
    protected static Path dataWith(String file, String key, String value) throws IOException {
        // Example: dataWith(f, "x", "5") turns the line "x=1" into "x=5". (?m) makes ^ and $ match
        // at each line, so only that key's whole line changes. The key is read as a regex, and
        // value as replacement text, where $ and backslash have meaning.
        return dataEdited(file, "(?m)^" + key + "=.*$", key + "=" + value);
    }

    /** A copy of the server's data with a data file's text edited. */
    protected static Path dataEdited(String file, String regex, String replacement) throws IOException {
        // A new temp directory for every call, so edits never touch StubServer.DATA or another
        // test's copy.
        Path copy = Files.createTempDirectory("stubdata");
        try (Stream<Path> files = Files.walk(StubServer.DATA)) {
            for (Path from : (Iterable<Path>) files::iterator) {
                // toString lets the relative path resolve against the copy even if the two paths
                // belong to different file systems.
                Path to = copy.resolve(StubServer.DATA.relativize(from).toString());
                // Files.walk lists a directory before its contents, so each folder exists before
                // files are copied into it.
                if (Files.isDirectory(from)) Files.createDirectories(to);
                else Files.copy(from, to);
            }
        }
        Path edited = copy.resolve(file);
        String text = new String(Files.readAllBytes(edited), "UTF-8");
        // replaceAll changes every match. A regex with no match leaves the file as it was, and the
        // copy is still returned.
        Files.write(edited, text.replaceAll(regex, replacement).getBytes("UTF-8"));
        return copy;
    }

    public static <T> T await(Supplier<T> condition) {
        return StartApp.await(condition);
    }

    /** Delivers the service starts the app asked for, creating each service once, as the system does. */
    @SuppressWarnings("unchecked")
    protected <T extends Service> T runServices(Class<T> wanted) {
        Intent intent;
        // Loops until the queue is empty, so services started during another service's
        // startCommand are delivered in the same call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type;
            try {
                type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            ServiceController<? extends Service> controller = services.get(type);
            if (controller == null) {
                // onCreate runs once per class. Later intents for that class reuse the controller,
                // as the system does not create a running service twice.
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
            }
            // The startId passed is the number of service classes built so far.
            controller.withIntent(intent).startCommand(0, services.size());
        }
        ServiceController<? extends Service> controller = services.get(wanted);
        // null when no intent for wanted was ever delivered.
        return controller == null ? null : (T) controller.get();
    }

    /** The next activity the app opened, built and shown. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Activity from, Class<T> type) {
        // Waits through StartApp.await until from has started an activity, which may happen only
        // after background work finishes.
        Intent next = await(() -> shadowOf(from).getNextStartedActivity());
        org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Starts the app from its launcher activity and waits until the first tab's list is filled. */
    protected MainActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = open(splash, MainActivity.class);
        // The list fills only after the first tab's data arrives, so the wait is on the row count
        // rather than on the screen being shown.
        await(() -> {
            ListView list = main.findViewById(com.zentevio.ccmradio.R.id.lvItem);
            return list != null && list.getCount() > 0;
        });
        return main;
    }

    /** Fails unless the view gets room on the screen: a height above 0, and its bottom inside the window. */
    protected static void assertInWindow(View view) {
        // Runs the pending main-looper tasks first, so layout has happened and the heights are
        // real.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        org.junit.Assert.assertTrue(view.getHeight() > 0);
        // at[1] is the view's top in window coordinates; the top plus the height must not pass the
        // root view's height.
        org.junit.Assert.assertTrue(at[1] + view.getHeight() <= view.getRootView().getHeight());
    }

    /** Fails unless the screen's list and play box get room on the screen. */
    protected static void assertListAndPlayBoxInWindow(Activity activity, View list) {
        assertInWindow(list);
        // The play box is taken to be the play button's parent view.
        assertInWindow((View) activity.findViewById(com.zentevio.ccmradio.R.id.btnPlayBoxPlay).getParent());
    }

    /** Clicks the view of a row of the list, as a tap does. */
    protected static void tapRow(ListView list, int position) {
        // getView builds a new row with no recycled view, and that row is passed as the clicked
        // view; the position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps a view inside a row (the star), as a finger does. */
    protected static void tapInRow(ListView list, int position, int viewId) {
        View row = list.getAdapter().getView(position, null, list);
        // The row is built separately from the list's visible children, so this runs the click
        // listener the adapter binds to the view.
        row.findViewById(viewId).performClick();
    }
}

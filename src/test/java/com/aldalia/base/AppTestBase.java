package com.aldalia.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.aldalia.base.ui.TabbarActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.RuntimeEnvironment;

import com.aldalia.base.manager.StorageManager;
import com.aldalia.base.network.AdvancedNetworkManager;
import com.aldalia.stub.LoyaltyServer;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the stand-in loyalty server with fresh data for each test and runs the app's background
 * tasks on demand.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The test customer's card number, postcode and birthday; loggedIn stores them and tests log
     * in with them.
     */
    protected static final String PAN = "2600100001";
    protected static final String PLZ = "80331";
    protected static final String BIRTHDAY = "1990-03-05";

    protected LoyaltyServer server;
    protected Context context;
    private PausedExecutorService executor;

    @Before
    public void startServer() throws Exception {
        // Started here, after Robolectric set up its security providers (see BUILD.md).
        server = new LoyaltyServer().start();
        context = RuntimeEnvironment.getApplication();
        executor = new PausedExecutorService();
        // Background tasks wait on this executor until settle runs them, so a test decides when
        // they finish.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void stopServer() {
        // server is null after offline(), which already stopped it.
        if (server != null) server.stop();
        // shutdownNow drops tasks a test left unrun, so they cannot reach the next test.
        executor.shutdownNow();
    }

    /** Asserts that the call fails with that error type and text. */
    protected interface Call {
        Object run() throws AdvancedNetworkManager.ErrorException;
    }

    /**
     * Fails the test if call returns normally; exceptions of other types pass through.
     */
    protected static void assertError(AdvancedNetworkManager.ErrorType type, String message, Call call) {
        try {
            call.run();
            Assert.fail("no error");
        } catch (AdvancedNetworkManager.ErrorException e) {
            Assert.assertEquals(message, e.errorMessage);
            Assert.assertEquals(type, e.errorType);
        }
    }

    /** Takes the stand-in server away, as when there is no connection. */
    protected void offline() {
        server.stop();
        server = null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String title(Activity activity) {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.main_toolbar)).getTitle());
    }

    /** Runs the queued background tasks, also those a timer starts, and then the main looper. */
    protected void settle() {
        // Twenty rounds with a short sleep let tasks queued by a timer or by a finished task run
        // too; a single pass would miss them.
        for (int round = 0; round < 20; round++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What a successful login leaves stored, for screens reached after it. */
    protected void loggedIn() {
        StorageManager.setLoggedIn(context, true);
        StorageManager.setData(context, PAN, PLZ, BIRTHDAY);
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; settle then lets
        // its loads finish.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        settle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent(context, activityClass));
    }

    /** Logs in as a user would stay logged in, starts the main screen and opens a tab. */
    protected Fragment tab(int itemId) {
        loggedIn();
        TabbarActivity activity = start(TabbarActivity.class);
        ((BottomNavigationView) activity.findViewById(R.id.nav_view_tabbar)).setSelectedItemId(itemId);
        settle();
        return shown(activity, R.id.nav_host_fragment_tabbar);
    }

    /** The screen that a nav host fragment shows. */
    protected static Fragment shown(AppCompatActivity activity, int navHostId) {
        // The nav host keeps the shown screen as the primary navigation fragment of its child
        // manager.
        return activity.getSupportFragmentManager().findFragmentById(navHostId).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The texts of a list's rows, as the list shows them. */
    protected static List<String> rows(ListView list, int... textIds) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int id : textIds) {
                // A text id of 0 means the row view itself is the TextView, as with plain list
                // layouts; ids that find no TextView add nothing.
                View view = id == 0 ? row : row.findViewById(id);
                if (view instanceof TextView) text.append(text.length() > 0 ? " | " : "").append(((TextView) view).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /** Taps a row of a list. */
    protected void tap(ListView list, int position) {
        // The row view is built fresh, and the position doubles as the id, as ListAdapterSections'
        // getItemId also gives.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    protected static String dialogTitle() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    protected static String dialogMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The activity that the given one started last, started in turn. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Assert.assertNotNull("no activity started", intent);
        Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Checks the target class of the started intent, then starts it with that same intent so
        // its extras arrive.
        return start(expected, intent);
    }
}

package com.elvitec.osiris;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elvitec.osiris.cloud.CloudServer;
import com.woxthebox.draglistview.BoardView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Each test runs the app against its own cloud stand-in, started from the seed on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    static final String DEMO = "demo@example.com";
    static final String DEMO_PASSWORD = "demo1234";

    protected CloudServer cloud;
    protected App app;

    /** The process is new for each test: static state that a test left behind goes back to its start. */
    @Before
    public void freshProcess() throws Exception {
        for (Field field : CommonUI.class.getDeclaredFields()) {
            if (field.getType() == boolean.class && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.setBoolean(null, false);
            }
        }
        Field clicks = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.setBoolean(null, true);
    }

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudServer(0, "stubs/cloud/seed.json");
        app = App.getInstance();
        app.osirisDreamAPI().setServerUrl(cloud.url());
    }

    /** Replies still on their way belong to this test's process and end with it. */
    @After
    public void stopCloud() {
        app.osirisDreamAPI().clearAllJobs();
        app.getRequestQueue().cancelAll(request -> true);
        app.getRequestQueue().stop();
        cloud.stop();
    }

    /** Saves an account as the app does after a login: the password with the suffix the login screen adds. */
    void saveAccount(String email, String password) {
        new OsirisNvmRecord(email, password + "YOUR_PASSWORD_SUFFIX", 0, 0, 0).writeNvm(app);
    }

    /** Logs the demo user in and downloads the user's units, as the start does. */
    void signIn() {
        saveAccount(DEMO, DEMO_PASSWORD);
        app.getNvmUserData(app, null);
        app.osirisDreamAPI().login(null);
        waitFor(() -> app.osirisDreamAPI().loginDone());
        app.osirisDreamAPI().getUsersAndUnits();
        waitFor(() -> app.osirisDreamAPI().isGetUsersAndUnitsSuccessful());
    }

    static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(App.getContext(), screen));
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller.get();
    }

    /** The screen an activity started last, launched as Android would. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // a screen of the system's, such as a permission request, is passed over
        while (intent != null && intent.getComponent() == null) intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) fail("no screen was started from " + from.getClass().getSimpleName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return launch(screen, intent);
    }

    static void type(Activity screen, int id, String text) {
        ((android.widget.TextView) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** The screen started once the jobs it waits for have come back. */
    static Activity afterJob(Activity screen) throws Exception {
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return next(screen);
    }

    /** A drag on a board as the user makes it: started, moved, dropped, through the board's own listener. */
    static void drag(BoardView board, int fromColumn, int fromRow, int toColumn, int toRow) throws Exception {
        Field field = BoardView.class.getDeclaredField("mBoardListener");
        field.setAccessible(true);
        BoardView.BoardListener listener = (BoardView.BoardListener) field.get(board);
        listener.onItemDragStarted(fromColumn, fromRow);
        if (fromColumn != toColumn || fromRow != toRow) {
            board.moveItem(fromColumn, fromRow, toColumn, toRow, false);
            if (fromColumn != toColumn) listener.onItemChangedColumn(fromColumn, toColumn);
        }
        listener.onItemDragEnded(fromColumn, fromRow, toColumn, toRow);
        idle();
    }

    /** The texts of a board's cards and headers, as shown. */
    static String boardTexts(android.view.View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof android.widget.TextView) texts.append(((android.widget.TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) texts.append(boardTexts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** The dialog shown last, confirmed with its positive button. */
    static android.app.Dialog confirm() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.Button ok = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        idle();
        return dialog;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the UI thread, with its timers, until the condition holds: the cloud replies come from other threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

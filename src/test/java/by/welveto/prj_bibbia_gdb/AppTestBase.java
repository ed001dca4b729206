/*
 * Base for Robolectric tests that move through the app's screens by the intents those screens
 * really start. AsyncTask work is queued on a paused executor, and settle() drains that executor
 * together with the main looper, so each helper that opens or taps something returns only after
 * the screen's loads have landed. start, next, tap and click build on one another. bookList and
 * reader chain them from the launcher, stepping through the policy screen when it shows.
 */
package by.welveto.prj_bibbia_gdb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Walks the app as a user does: from the launcher, through the intents the screens start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * JUnit makes a new test instance for each test method, so each test gets an empty executor.
     */
    final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void runTasksOnDemand() {
        // This must run before any activity is built, or the screens' AsyncTasks would not queue
        // here.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Runs the screens' background loads and what they post back to the main thread. */
    void settle() {
        // Loops because a result posted to the main thread can start another task. For example, a
        // load whose handler starts a second load needs two rounds. The loop ends only when a
        // round leaves nothing queued.
        do {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.hasQueuedTasks());
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // The intent must be explicit: an implicit one has a null component and throws here. T is
        // unchecked, so a wrong expected type fails at the caller.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the app from the launcher intent its manifest declares. */
    PreviewActivity launch() throws ClassNotFoundException {
        android.content.Context app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the screen that {@code from} asked for last. */
    <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity consumes the intent it returns. A second call with no new start
        // gives null, and start then throws.
        return start(shadowOf(from).getNextStartedActivity());
    }

    void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    <T extends Activity> T click(Activity screen, int id) throws ClassNotFoundException {
        tap(screen, id);
        return next(screen);
    }

    /** Types a chapter number into the reader and presses Enter. */
    void typeChapter(ItemActivity reader, String chapter) {
        EditText page = reader.findViewById(R.id.ePage);
        page.setText(chapter);
        // Only the key-down event is sent, so the reader must act on the down event.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    /** The row a list shows at a position, bound by the screen's own adapter. */
    static View row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.item_list);
        // A null convertView makes the adapter build a new row on each call, bound with the same
        // listeners as the rows on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Start screen, testament button, policy (first time), then the testament's book list. */
    CtgrActivity bookList(int testamentButton) throws ClassNotFoundException {
        Activity shown = click(launch(), testamentButton);
        // Until the policy has been accepted, the testament button opens PolicyActivity; after
        // that it goes straight to CtgrActivity.
        return shown instanceof PolicyActivity ? click(shown, R.id.btnContinue) : (CtgrActivity) shown;
    }

    /** Opens the book at a position of a testament's list in the reader. */
    ItemActivity reader(int testamentButton, int position) throws ClassNotFoundException {
        CtgrActivity books = bookList(testamentButton);
        row(books, position).findViewById(R.id.btnBook).performClick();
        return next(books);
    }
}

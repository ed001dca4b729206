/*
 * Tests the launcher screen. The first launch counts the start and seeds the database. The
 * testament buttons go through the policy screen until it is accepted. The store and privacy
 * buttons open their pages, falling back to the https store page when nothing handles the market
 * link. The first test also renders the screen into a PNG.
 */
package by.welveto.prj_bibbia_gdb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics make draw() paint real pixels into the bitmap.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest extends AppTestBase {

    @Test
    public void launchCountsTheStartAndSeedsTheDatabase() throws Exception {
        PreviewActivity preview = launch();
        View screen = preview.getWindow().getDecorView();
        // The decor view has a size here because setup() laid the activity out on Robolectric's
        // default display.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(shot));
        // The path is relative to the test run's working directory. A missing target folder makes
        // FileOutputStream throw FileNotFoundException.
        try (FileOutputStream png = new FileOutputStream("target/start-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }

        // One launch gives a count of 1.
        assertEquals(1, preview.getSharedPreferences(PreviewActivity.APP_PREFERENCES, Context.MODE_PRIVATE)
                .getInt("count_start_app", 0));
        SQLiteDatabase db = preview.db;
        // Reads the testament count, book count, summed chapters, verse rows and bookmark rows in
        // one query, expected to be "2 66 1189 0 0".
        try (Cursor c = db.rawQuery("SELECT (SELECT count(*) FROM ntd_gdb_testament), count(*),"
                + " sum(count_chapter), (SELECT count(*) FROM ntd_gdb_verse),"
                + " (SELECT count(*) FROM ntd_gdb_bookmark) FROM ntd_gdb_book", null)) {
            c.moveToFirst();
            assertEquals("2 66 1189 0 0", c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) + " "
                    + c.getInt(3) + " " + c.getInt(4));
        }
    }

    @Test
    public void testamentButtonsPassThePolicyUntilItIsRead() throws Exception {
        // The policy is unread on a fresh start, so the Old Testament button shows it, carrying
        // the title and id "1".
        PolicyActivity policy = click(launch(), R.id.btnOldT);
        assertEquals("Vecchio Testamento", policy.getIntent().getStringExtra("title"));
        assertEquals("1", policy.getIntent().getStringExtra("id_testament"));

        // Continue records the policy, so the next launch goes straight to the New Testament list
        // with id "2".
        click(policy, R.id.btnContinue);
        CtgrActivity books = click(launch(), R.id.btnNewT);
        assertEquals("2", books.idTestament);
        assertEquals("Nuovo Testamento", ((TextView) books.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void storeAndPrivacyButtonsOpenTheirPages() throws Exception {
        PreviewActivity preview = launch();
        preview.findViewById(R.id.btnNS).performClick();
        Intent store = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // A market: link carrying the app's package id.
        assertEquals("market://details?id=by.welveto.prj_bibbia_gdb", store.getDataString());

        preview.findViewById(R.id.btnPP).performClick();
        Intent privacy = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https", privacy.getData().getScheme());
    }

    @Test
    public void storeButtonWithoutAStoreAppOpensTheStoreWebPage() throws Exception {
        PreviewActivity preview = launch();
        // A made-up browser that handles only https VIEW intents, so nothing handles market:
        // links.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(preview.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(preview.getPackageManager()).addIntentFilterForActivity(browser, web);
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so the button has to fall back to the web page.
        shadowOf(preview.getApplication()).checkActivities(true);

        preview.findViewById(R.id.btnNS).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=by.welveto.prj_bibbia_gdb",
                shadowOf(preview).getNextStartedActivity().getDataString());
    }
}

/*
 * Drives the chapter reader opened from the book lists. The tests cover shown verses, paging and
 * the saved chapter, typed chapters out of range, and the text size bounds. They also cover verse
 * selection with copy, send and bookmark, the for-result screens, volume keys, the ad banner
 * against the billing stub, and the review request. Helpers read rows through the list's adapter,
 * and genesisWithSelected opens Genesi 1 and taps the given rows in order.
 */
package by.welveto.prj_bibbia_gdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ReaderTest extends AppTestBase {

    /**
     * The button text is the verse number, a space, then the verse text, for example "1 Genesi
     * 1:1, …".
     */
    static Button verse(ItemActivity reader, int position) {
        return row(reader, position).findViewById(R.id.btnVerse);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Copy, send and save are always enabled or disabled together. The helper fails if send or
     * save differs from copy, and otherwise returns their shared state.
     */
    static boolean actionsEnabled(ItemActivity reader) {
        boolean copy = reader.btnCopy.isEnabled();
        assertEquals(copy, reader.btnSend.isEnabled());
        assertEquals(copy, reader.btnSave.isEnabled());
        return copy;
    }

    /** Opens Genesi 1 and taps the verses at these rows, in this order. */
    ItemActivity genesisWithSelected(int... positions) throws Exception {
        ItemActivity reader = reader(R.id.btnOldT, 0);
        for (int position : positions) {
            verse(reader, position).performClick();
        }
        return reader;
    }

    /**
     * Copy and send both give each selected verse as "Book chapter:verse", a space, the verse text
     * and a newline, in row order.
     */
    static final String TWO_VERSES = "Genesi 1:1 Genesi 1:1, versetto segnaposto\n"
            + "Genesi 1:3 Genesi 1:3, versetto segnaposto\n";

    @Test
    public void showsTheChaptersVerses() throws Exception {
        ItemActivity reader = reader(R.id.btnOldT, 0);
        assertEquals("Genesi", text(reader, R.id.tvTitle));
        assertEquals("1", text(reader, R.id.ePage));
        assertEquals("50", text(reader, R.id.tvMaxPage));
        // Genesi 1 holds 5 verses here.
        assertEquals(5, ((ListView) reader.findViewById(R.id.item_list)).getAdapter().getCount());
        assertEquals("1 Genesi 1:1, versetto segnaposto", verse(reader, 0).getText().toString());
        assertEquals("5 Genesi 1:5, versetto segnaposto", verse(reader, 4).getText().toString());
    }

    @Test
    public void nextBackAndATypedChapterMoveThroughTheBookAndSaveIt() throws Exception {
        // Row 7 of the Old Testament list is Rut, as the verse texts show. It has 4 chapters,
        // since typing 5 is refused in the next test.
        ItemActivity reader = reader(R.id.btnOldT, 7);
        reader.findViewById(R.id.btnPageNext).performClick();
        // Only the background half of the load runs here, so the list still shows chapter 1 until
        // the main looper idles.
        background.runAll();
        assertEquals("1 Rut 1:1, versetto segnaposto", verse(reader, 0).getText().toString());
        settle();
        // Moves from chapter 2 to chapter 3.
        tap(reader, R.id.btnPageNext);
        assertEquals("Rut 3:1, versetto segnaposto", reader.data.get(0).get("verse"));
        tap(reader, R.id.btnPageBack);
        assertEquals("2", text(reader, R.id.ePage));
        typeChapter(reader, "4");
        assertEquals("Rut 4:5, versetto segnaposto", reader.data.get(4).get("verse"));
        // The saved chapter is keyed by the book id as a string. Rut is book "8" and is stored as
        // chapter 4.
        assertEquals(4, reader.getSharedPreferences(ItemActivity.APP_PREFERENCES, Context.MODE_PRIVATE).getInt("8", 0));
    }

    @Test
    public void chaptersOutOfRangeOrAnEmptyFieldRestoreTheField() throws Exception {
        ItemActivity reader = reader(R.id.btnOldT, 7);
        // Back on chapter 1 stays on chapter 1.
        tap(reader, R.id.btnPageBack);
        assertEquals("1", text(reader, R.id.ePage));
        // 5 is above Rut's 4 chapters, 0 is below 1, and an empty entry has no number. Each of
        // them puts "1" back in the field.
        typeChapter(reader, "5");
        assertEquals("1", text(reader, R.id.ePage));
        typeChapter(reader, "0");
        assertEquals("1", text(reader, R.id.ePage));
        typeChapter(reader, "");
        assertEquals("1", text(reader, R.id.ePage));
        // The field is emptied without pressing Enter. Next then puts back "1" rather than moving
        // to chapter 2.
        reader.ePage.setText("");
        tap(reader, R.id.btnPageNext);
        assertEquals("1", text(reader, R.id.ePage));
        typeChapter(reader, "4");
        // Next on the last chapter keeps chapter 4 and its verses.
        tap(reader, R.id.btnPageNext);
        assertEquals("4", text(reader, R.id.ePage));
        assertEquals("Rut 4:1, versetto segnaposto", reader.data.get(0).get("verse"));
    }

    @Test
    public void textSizeStepsAreSavedAndKeptAfterARestart() throws Exception {
        ItemActivity reader = reader(R.id.btnOldT, 0);
        // One step up from the starting 16 gives 17.
        tap(reader, R.id.btnInc);
        assertEquals("17", text(reader, R.id.tvSize));
        float density = reader.getResources().getDisplayMetrics().scaledDensity;
        // The size is in sp, so 17 is scaled by scaledDensity. The delta absorbs float rounding.
        assertEquals(17 * density, verse(reader, 0).getTextSize(), 0.01);
        // A newly opened reader reads the saved size back.
        assertEquals("17", text(reader(R.id.btnOldT, 0), R.id.tvSize));
    }

    @Test
    public void textSizeStaysBetween16And30() throws Exception {
        ItemActivity reader = reader(R.id.btnOldT, 0);
        // 16 is already the lower bound, so Dec changes nothing.
        tap(reader, R.id.btnDec);
        assertEquals("16", text(reader, R.id.tvSize));
        // Twenty steps would reach 36 without the cap. The size stops at 30, and the capped value
        // is what gets saved.
        for (int i = 0; i < 20; i++) {
            tap(reader, R.id.btnInc);
        }
        assertEquals("30", text(reader, R.id.tvSize));
        assertEquals("30", text(reader(R.id.btnOldT, 0), R.id.tvSize));
    }

    @Test
    public void tappingVersesSelectsThemAndEnablesTheActionsWhileAnyIsSelected() throws Exception {
        ItemActivity reader = reader(R.id.btnOldT, 0);
        assertFalse(actionsEnabled(reader));
        Button second = verse(reader, 1);
        second.performClick();
        // A selected verse gets a plain white background.
        assertEquals(Color.WHITE, ((ColorDrawable) second.getBackground()).getColor());
        verse(reader, 3).performClick();
        assertTrue(actionsEnabled(reader));
        verse(reader, 1).performClick();
        // Row 3 is still selected, so the actions stay on; they go off only when row 3 is cleared
        // too.
        assertTrue(actionsEnabled(reader));
        verse(reader, 3).performClick();
        assertFalse(actionsEnabled(reader));
        // arrClick holds the selection by row position.
        assertFalse(reader.arrClick[1] || reader.arrClick[3]);
    }

    @Test
    public void copyPutsTheSelectedVersesOnTheClipboard() throws Exception {
        ItemActivity reader = genesisWithSelected(0, 2);
        reader.findViewById(R.id.btnCopy).performClick();
        // The hint is set at once, before settle; the clipboard is checked after settle.
        assertEquals("versi copiati", text(reader, R.id.tvHint));
        settle();
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(TWO_VERSES, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying clears the selection.
        assertFalse(actionsEnabled(reader));
    }

    @Test
    public void sendOpensAnSmsWithTheSelectedVerses() throws Exception {
        ItemActivity reader = genesisWithSelected(0, 2);
        tap(reader, R.id.btnSend);
        Intent sms = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // ACTION_SENDTO with a bare "sms:" URI, with the verses in the sms_body extra.
        assertEquals("sms:", sms.getDataString());
        assertEquals(TWO_VERSES, sms.getStringExtra("sms_body"));
    }

    @Test
    public void saveBookmarksTheFirstSelectedVerse() throws Exception {
        // Rows 3 and then 1 are tapped, yet the bookmark is Genesi 1:2 from row 1. So the lowest
        // selected row is saved, not the first one tapped.
        ItemActivity reader = genesisWithSelected(3, 1);
        reader.findViewById(R.id.btnSave).performClick();
        assertEquals("segnalibro", text(reader, R.id.tvHint));
        settle();
        // Expects exactly one row, with title "Genesi 1:2", book 1, chapter 1 and verse 2. The
        // other selected verse is not saved.
        try (Cursor c = reader.db.rawQuery("SELECT title_bookmark, id_book, num_chapter, num_verse FROM ntd_gdb_bookmark", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Genesi 1:2 1 1 2", c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getInt(3));
        }
    }

    @Test
    public void bookmarksAndSearchOpenForAResultAndTheirReplyClosesTheReader() throws Exception {
        ItemActivity reader = reader(R.id.btnOldT, 1);
        tap(reader, R.id.btnArchiv);
        ShadowActivity.IntentForResult bookmarks = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(BookmarkActivity.class.getName(), bookmarks.intent.getComponent().getClassName());
        // A cancelled result leaves the reader open.
        shadowOf(reader).receiveResult(bookmarks.intent, Activity.RESULT_CANCELED, null);
        assertFalse(reader.isFinishing());

        tap(reader, R.id.btnSearch);
        ShadowActivity.IntentForResult search = shadowOf(reader).getNextStartedActivityForResult();
        // From the reader, the search gets book id "2" and an empty testament id, the reverse of a
        // search opened from the list.
        assertEquals("2", search.intent.getStringExtra("id_book"));
        assertEquals("", search.intent.getStringExtra("id_testament"));
        assertEquals("Esodo", search.intent.getStringExtra("title"));
        // A result carrying close_for_items "1" makes the reader finish.
        shadowOf(reader).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("close_for_items", "1"));
        assertTrue(reader.isFinishing());
    }

    /** Presses and releases a key; returns the row selected then, or -1 if either went unconsumed. */
    int press(ItemActivity reader, int keyCode) {
        // The non-short-circuit & sends the up event even when the down event is not consumed, and
        // both must be consumed.
        boolean consumed = reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
                & reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
        return consumed ? ((ListView) reader.findViewById(R.id.item_list)).getSelectedItemPosition() : -1;
    }

    @Test
    public void volumeKeysMoveThroughTheVersesAndTheirReleasesAreConsumed() throws Exception {
        ItemActivity reader = reader(R.id.btnOldT, 0);
        int first = press(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Only the direction is fixed, not the size of each step.
        assertTrue(first > 0);
        int second = press(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(second > first);
        int up = press(reader, KeyEvent.KEYCODE_VOLUME_UP);
        // Volume up moves back and never goes above row 0.
        assertTrue(up >= 0 && up < second);
    }

    @Test
    public void unpaidShowsTheBannerAndACompletedPurchaseHidesIt() throws Exception {
        ItemActivity reader = reader(R.id.btnOldT, 0);
        // The billing stub reports no purchase, so the banner shows.
        assertEquals(View.VISIBLE, reader.bannerViewCAS.getVisibility());
        assertEquals("remove_ads", reader.myProductDetailsList.get(0).getProductId());
        // Tapping only launches the purchase flow, and the banner stays until the stub reports the
        // purchase.
        tap(reader, R.id.btnAds);
        assertEquals(View.VISIBLE, reader.bannerViewCAS.getVisibility());
        reader.myBillingClient.completeLaunchedPurchase();
        // Runs whatever the purchase handler queued before the banner is checked.
        settle();
        assertEquals(View.GONE, reader.bannerViewCAS.getVisibility());
    }

    @Test
    public void adsButtonWithoutANetworkSaysSo() throws Exception {
        ItemActivity reader = reader(R.id.btnOldT, 0);
        // With no active network, the button shows a toast and launches no flow.
        shadowOf((ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(reader, R.id.btnAds);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        try {
            // The stub throws when no flow was launched, which proves the button stopped before
            // billing.
            reader.myBillingClient.completeLaunchedPurchase();
        } catch (IllegalStateException noFlowLaunched) {
            assertEquals(View.VISIBLE, reader.bannerViewCAS.getVisibility());
            return;
        }
        throw new AssertionError("a purchase flow was launched offline");
    }

    @Test
    public void reviewIsAskedOnlyWhenTheLaunchCountIsAMultipleOf3() throws Exception {
        // reader() launches the app each time. Launches 1, 2 and 3 come from this reader, the bare
        // launch and the next reader. Only the third, a multiple of 3, asks for a review.
        assertNull(reader(R.id.btnOldT, 0).reviewInfo);
        launch();
        assertNotNull(reader(R.id.btnOldT, 0).reviewInfo);
    }
}

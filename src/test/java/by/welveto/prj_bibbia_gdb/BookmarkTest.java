/*
 * Covers the bookmark list opened from the reader. Two verses of Esodo 1 are saved and must be
 * listed newest first. Opening one starts the reader at its verse and finishes both the list and
 * the reader that asked for it, and deleting one reloads the list.
 */
package by.welveto.prj_bibbia_gdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class BookmarkTest extends AppTestBase {
    /**
     * Keeps the reader's for-result request so that a test can hand the list's result back to that
     * reader.
     */
    ShadowActivity.IntentForResult request;

    /** Bookmarks Esodo 1:2 and then Esodo 1:4 from the reader, and opens the bookmark list from it. */
    BookmarkActivity twoBookmarks(ItemActivity reader) throws Exception {
        // Rows 1 and 3 hold verses 2 and 4. Each pass selects one verse and saves it, and settle
        // runs the save's background work before the next pass.
        for (int verse : new int[] {1, 3}) {
            row(reader, verse).findViewById(R.id.btnVerse).performClick();
            reader.findViewById(R.id.btnSave).performClick();
            settle();
        }
        reader.findViewById(R.id.btnArchiv).performClick();
        // The reader opens bookmarks for a result, so the request is read with
        // getNextStartedActivityForResult.
        request = shadowOf(reader).getNextStartedActivityForResult();
        return start(request.intent);
    }

    static String title(Activity bookmarks, int position) {
        return ((TextView) row(bookmarks, position).findViewById(R.id.btnBookmark)).getText().toString();
    }

    @Test
    public void newestFirstAndOneOpensTheReaderAtItsVerseAndClosesTheCaller() throws Exception {
        ItemActivity reader = reader(R.id.btnOldT, 1);
        BookmarkActivity bookmarks = twoBookmarks(reader);
        // Verse 4 was saved last, so it is listed first.
        assertEquals("Esodo 1:4", title(bookmarks, 0));
        assertEquals("Esodo 1:2", title(bookmarks, 1));

        row(bookmarks, 0).findViewById(R.id.btnBookmark).performClick();
        ItemActivity opened = next(bookmarks);
        assertEquals("Esodo", opened.book);
        assertEquals("40", opened.max_page);
        // The reader selects row 3, which holds verse 4, because rows count from 0.
        assertEquals(3, ((ListView) opened.findViewById(R.id.item_list)).getSelectedItemPosition());
        assertTrue(bookmarks.isFinishing());

        // Robolectric does not route results between activities by itself, so the list's result
        // code and intent are fed to the waiting reader, which must then finish.
        shadowOf(reader).receiveResult(request.intent, shadowOf(bookmarks).getResultCode(),
                shadowOf(bookmarks).getResultIntent());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void deleteRemovesTheBookmarkAndReloadsTheList() throws Exception {
        BookmarkActivity bookmarks = twoBookmarks(reader(R.id.btnOldT, 1));
        row(bookmarks, 0).findViewById(R.id.btnDel).performClick();
        // The delete and the reload run in the background, so the count is read only after settle.
        settle();
        assertEquals(1, ((ListView) bookmarks.findViewById(R.id.item_list)).getAdapter().getCount());
        assertEquals("Esodo 1:2", title(bookmarks, 0));
    }
}

/*
 * Covers the search screen. A phrase can be searched across a testament from the book list or
 * within one book from the reader, and matches are shown in red. A hit opens the reader at its
 * verse for a result, and a blank phrase searches nothing. search() submits by Enter or by the
 * button and then settles, so both the background query and the list update have run.
 */
package by.welveto.prj_bibbia_gdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SearchTest extends AppTestBase {

    void search(SearchActivity search, String phrase, boolean byEnter) {
        ((EditText) search.findViewById(R.id.eSearch)).setText(phrase);
        if (byEnter) {
            search.eSearch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        } else {
            search.findViewById(R.id.btnSearch).performClick();
        }
        settle();
    }

    static int hits(SearchActivity search) {
        ListView list = search.findViewById(R.id.item_list);
        // -1 means no search has set an adapter, which is told apart from a search with 0 hits.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    static Button hit(SearchActivity search, int position) {
        return row(search, position).findViewById(R.id.btnVerse);
    }

    @Test
    public void findsAPhraseAcrossTheTestamentAndOpensAHitAtItsVerse() throws Exception {
        SearchActivity search = click(bookList(R.id.btnOldT), R.id.btnSearch);
        // The upper-case phrase matches "Malachia 4:", so matching ignores case. The 5 hits are
        // the 5 verses of Malachia 4.
        search(search, "MALACHIA 4:", false);
        assertEquals(5, hits(search));
        Spanned shown = (Spanned) hit(search, 2).getText();
        assertEquals("Malachia 4:3 Malachia 4:3, versetto segnaposto", shown.toString());
        ForegroundColorSpan red = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
        // Opaque red, the value of Color.RED.
        assertEquals(0xFFFF0000, red.getForegroundColor());
        // The span covers exactly the matched text, in the verse's own case.
        assertEquals("Malachia 4:", shown.subSequence(shown.getSpanStart(red), shown.getSpanEnd(red)).toString());

        hit(search, 2).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(search).getNextStartedActivityForResult();
        // Opening a hit sets this screen's result to close_for_items "1" at once.
        assertEquals("1", shadowOf(search).getResultIntent().getStringExtra("close_for_items"));
        ItemActivity reader = start(opened.intent);
        assertEquals("Malachia", reader.book);
        assertEquals("4", reader.page);
        // The hit at position 2 is verse 3, and the reader selects row 2.
        assertEquals(2, ((ListView) reader.findViewById(R.id.item_list)).getSelectedItemPosition());

        // Pressing search in that reader gives it a result which, handed back here, finishes this
        // search screen.
        reader.findViewById(R.id.btnSearch).performClick();
        shadowOf(search).receiveResult(opened.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        assertTrue(search.isFinishing());
    }

    @Test
    public void searchFromTheReaderKeepsToItsBook() throws Exception {
        // Rut has 4 chapters of 5 verses, which gives 20 hits.
        ItemActivity reader = reader(R.id.btnOldT, 7);
        reader.findViewById(R.id.btnSearch).performClick();
        SearchActivity search = start(shadowOf(reader).getNextStartedActivityForResult().intent);
        // Surrounding spaces and mixed case are ignored, so "  VersettO " matches all 20 Rut
        // verses.
        search(search, "  VersettO ", true);
        assertEquals(20, hits(search));
        for (int i = 0; i < 20; i++) {
            assertTrue(hit(search, i).getText().toString().startsWith("Rut "));
        }
        ((EditText) search.findViewById(R.id.eSearch)).setText("4:1,");
        search.findViewById(R.id.btnSearch).performClick();
        // Only the query has run, so the list keeps the old 20 hits until the main looper idles
        // and shows the single "Rut 4:1," hit.
        background.runAll();
        assertEquals(20, hits(search));
        settle();
        assertEquals(1, hits(search));
    }

    @Test
    public void aBlankPhraseSearchesNothing() throws Exception {
        SearchActivity search = click(bookList(R.id.btnNewT), R.id.btnSearch);
        search(search, "   ", false);
        search(search, " ", true);
        // Blank phrases never set an adapter, and aSearch stays null.
        assertEquals(-1, hits(search));
        assertNull(search.aSearch);
    }
}

/*
 * Checks the book list: its size and row labels, and the extras it hands the reader. It also
 * checks that a chapter saved in the reader opens again from the list, and that the bookmarks and
 * search buttons open their screens scoped to this testament.
 */
package by.welveto.prj_bibbia_gdb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class BookListTest extends AppTestBase {

    /**
     * Joins a row's two labels, for example "Genesi" and "(capitoli: 50)".
     */
    static String shown(View row) {
        return ((TextView) row.findViewById(R.id.btnBook)).getText() + " "
                + ((TextView) row.findViewById(R.id.tvChapters)).getText();
    }

    @Test
    public void listsTheTestamentsBooksAndOpensOneAtChapter1() throws Exception {
        CtgrActivity books = bookList(R.id.btnOldT);
        assertEquals(39, ((ListView) books.findViewById(R.id.item_list)).getAdapter().getCount());
        assertEquals("Genesi (capitoli: 50)", shown(row(books, 0)));
        assertEquals("Malachia (capitoli: 4)", shown(row(books, 38)));

        // The started intent is read directly and is not launched.
        row(books, 1).findViewById(R.id.btnBook).performClick();
        Intent reader = shadowOf(books).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), reader.getComponent().getClassName());
        // The extras are joined by spaces: id_book "2", book "Esodo", count_chapter "40",
        // num_chapter "1" and num_verse "0". All of them are strings.
        assertEquals("2 Esodo 40 1 0", reader.getStringExtra("id_book") + " " + reader.getStringExtra("book") + " "
                + reader.getStringExtra("count_chapter") + " " + reader.getStringExtra("num_chapter") + " "
                + reader.getStringExtra("num_verse"));
    }

    @Test
    public void theLastChapterSavedInTheReaderOpensAgainFromTheList() throws Exception {
        CtgrActivity books = bookList(R.id.btnNewT);
        // Row 26 of the New Testament list is Apocalisse, as the verse checked below shows. Typing
        // 22 stores that chapter for the book.
        row(books, 26).findViewById(R.id.btnBook).performClick();
        typeChapter(next(books), "22");

        // The same list screen opens a second reader, which must start at the saved chapter 22 and
        // load its 5 verses.
        row(books, 26).findViewById(R.id.btnBook).performClick();
        ItemActivity again = next(books);
        assertEquals("22", again.page);
        assertEquals(5, again.data.size());
        assertEquals("Apocalisse 22:5, versetto segnaposto", again.data.get(4).get("verse"));
    }

    @Test
    public void bookmarksAndSearchButtonsOpenTheirScreens() throws Exception {
        CtgrActivity books = bookList(R.id.btnNewT);
        BookmarkActivity bookmarks = click(books, R.id.btnArchiv);
        assertEquals(0, ((ListView) bookmarks.findViewById(R.id.item_list)).getAdapter().getCount());

        SearchActivity search = click(books, R.id.btnSearch);
        // Opened from the list, the search gets the testament id "2" and an empty book id.
        assertEquals("2", search.idTestament);
        assertEquals("", search.idBook);
        assertEquals("Ricerca: Nuovo Testamento", ((TextView) search.findViewById(R.id.tvTitle)).getText().toString());
    }
}

/*
 * Searches the verses of a Bible text for a typed phrase and lists every verse that contains it,
 * with the match highlighted. onCreate reads the scope from the launching Intent and opens the
 * SQLite database. The Enter key or the search button stores the trimmed, lower-cased query in
 * aSearch and starts LoadSearch. LoadSearch reads the matching books from ntd_gdb_book, parses one
 * XML resource per chapter on a background thread, collects matching verses into the shared data
 * list, and binds them to the ListView. Tapping a result opens ItemActivity; when that activity
 * returns close_for_search = 1, this one finishes too.
 */
package by.welveto.prj_bibbia_gdb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SearchActivity extends Activity implements View.OnClickListener {

    /**
     * These keys name the fields of each result map, and the adapter's from array uses the same
     * keys, so each value lands in the TextView listed at the same position of the to array.
     */
    private static final String ITEM_BOOK = "book";
    private static final String ITEM_COUNT_CHAPTER = "count_chapter";
    private static final String ITEM_ID_BOOK = "id_book";
    private static final String ITEM_NUM_CHAPTER = "num_chapter";
    private static final String ITEM_NUM_VERSE = "num_verse";
    private static final String ITEM_VERSE = "verse";

    LinearLayout llMain;
    ListView lvSearch;
    Button btnSearch;
    EditText eSearch;
    DBHelper dbHelper;
    SQLiteDatabase db;
    Intent objSearch;
    Intent objItems;
    TextView tvTitle;
    /**
     * idTestament and idBook both come from Intent extras, and an empty string means "no filter".
     * They are compared with equals in doInBackground, so the caller must supply both extras.
     */
    String idTestament;
    String idBook;
    /**
     * This holds the query trimmed and lower-cased; verse text is lower-cased the same way, so the
     * match ignores case.
     */
    String aSearch;
    Typeface FontPlaybill;
    Typeface FontTahoma;

    private ProgressDialog pDialog;

    /**
     * This list is filled by the background task and read by the adapter once onPostExecute binds
     * it.
     */
    ArrayList<Map<String, Object>> data;

    final int REQUEST_CODE_ITEMS 	= 3;
    final String LOG_TAG 			= "LogSearch";

    /**
     * This holds the first visible row, updated on every scroll; it is reapplied after each rebind
     * so the list keeps its position.
     */
    int tPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this call has to stay
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        llMain = findViewById(R.id.llMain);
        // This pads the root layout by the system-bar and cutout insets so content is not drawn
        // under them.
        ViewCompat.setOnApplyWindowInsetsListener(llMain, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
            );
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            // Consuming the insets stops child views from applying the same padding a second time.
            return WindowInsetsCompat.CONSUMED;
        });

        dbHelper = new DBHelper(this);

        this.FontPlaybill = Typeface.createFromAsset(getAssets(), "fonts/playbill.ttf");
        this.FontTahoma		= Typeface.createFromAsset(getAssets(), "fonts/tahoma.ttf");

        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(FontPlaybill);

        // The caller supplies the title shown in the header and the two scope ids read below.
        objSearch 		= getIntent();
        tvTitle.setText("Ricerca: " + objSearch.getStringExtra("title"));
        idTestament 	= objSearch.getStringExtra("id_testament");
        idBook 			= objSearch.getStringExtra("id_book");

        eSearch = findViewById(R.id.eSearch);
        eSearch.setTypeface(FontTahoma);
        eSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a key-down Enter with non-blank text starts a search. Every other key
                // returns false, so the EditText still handles ordinary typing.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)
                        && eSearch.getText().toString().trim().length() > 0)
                {
                    // The query is recomputed on each Enter, so a later search replaces the
                    // previous query for the next highlighting pass.
                    aSearch = eSearch.getText().toString().trim().toLowerCase();
                    hideKeyboard();
                    (new LoadSearch()).execute();
                    return true;
                }
                return false;
            }
        });

        btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        lvSearch = findViewById(R.id.item_list);
        lvSearch.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d(LOG_TAG, "scrollState = " + scrollState);
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                Log.d(LOG_TAG, "scroll: firstVisibleItem = " + firstVisibleItem + ", visibleItemCount" + visibleItemCount +  ", totalItemCount" + totalItemCount);
                // This records only the top visible row; the other scroll values are just logged.
                tPos = firstVisibleItem;
            }
        });

        // One Intent is reused for every tapped result, and its extras are overwritten on each
        // tap.
        objItems = new Intent(this, ItemActivity.class);

        // The database is opened once here and is used from the background thread in
        // doInBackground.
        db = dbHelper.getWritableDatabase();

        data = new ArrayList<Map<String, Object>>();
    }

    // ### SQL ###
    class DBHelper extends SQLiteOpenHelper {
        public DBHelper(Context context) {
            // The helper opens the database "dbBibleGDB" at version 1. Its onCreate and onUpgrade
            // do nothing, so the ntd_gdb_book table must already exist in that database.
            super(context, "dbBibleGDB", null, 1);
        }
        @Override public void onCreate(SQLiteDatabase db) {}
        @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    }

    // ### HELPERS ###
    public void hideKeyboard() {
        // The keyboard is hidden through the decor view's window token; without a decor view this
        // does nothing.
        if ((getWindow() != null) && (getWindow().getDecorView() != null))
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSearch) {
            // This runs the same path as the Enter key: blank input is ignored; otherwise the
            // query is stored, the keyboard hidden and a new LoadSearch started.
            if (eSearch.getText().toString().trim().length() > 0) {

                aSearch = eSearch.getText().toString().trim().toLowerCase();
                hideKeyboard();
                (new LoadSearch()).execute();
            }
        }
    }

    // ### Async LoadSearch ###
    class LoadSearch extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            pDialog = new ProgressDialog(SearchActivity.this);
            pDialog.setMessage("Ricerca...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            // A fresh list for the new scan; the list shown keeps the previous results until
            // onPostExecute binds this one.
            data = new ArrayList<Map<String, Object>>();

            // ### BOOK ###
            Log.d(LOG_TAG, "--- Get books for id_testament: ntd_gdb_book  ---");
            String qSQL1 = "";
            // The testament filter wins: idBook is used only when idTestament is empty, and with
            // both empty every book is scanned, ordered by id.
            if (!idTestament.equals("")) // --- search book for testament ---
            {
                // The id is concatenated straight into the SQL text, so the extra must be a plain
                // numeric literal for the query to parse.
                qSQL1 = "SELECT b.* FROM ntd_gdb_book b WHERE b.id_testament=" + idTestament + " ORDER BY id";
            }
            else // --- search book only from parent page ---
            {
                if (!idBook.equals("")) {
                    qSQL1 = "SELECT b.* FROM ntd_gdb_book b WHERE b.id=" + idBook + " ORDER BY id";
                } else // --- search book all ---
                {
                    qSQL1 = "SELECT b.* FROM ntd_gdb_book b ORDER BY id";
                }
            }
            Log.d(LOG_TAG, "--- Build SQL: " + qSQL1);
            Cursor c1 = db.rawQuery(qSQL1, null);

            // With no book rows the loop is skipped, data stays empty, and the list is rebound
            // with no results.
            if (c1.moveToFirst())
            {
                int idxC1_Id 			= c1.getColumnIndex("id");
                int idxC1_Book 			= c1.getColumnIndex("book");
                int idxC1_Count_chapter = c1.getColumnIndex("count_chapter");

                do {
                    // Chapters run from 1 to count_chapter, and each chapter must exist as its own
                    // XML resource; see prepareXpp.
                    for (int i=1;i<=c1.getInt(idxC1_Count_chapter);i++)
                    {
                        try {
                            XmlPullParser xpp = prepareXpp(c1.getInt(idxC1_Id),i);
                            // This holds the text of the most recent TEXT event, so each closing
                            // field tag takes the text that came just before it.
                            String s = null;

                            String aXML[]= new String[5]; // Result: aXML[0] = id, aXML[1] = id_book, aXML[2] = num_chapter, aXML[3] = num_verse, aXML[4] = text_verse

                            // The parser is walked event by event until END_DOCUMENT. The fields
                            // of aXML are overwritten verse after verse within one chapter.
                            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
                            {
                                switch (xpp.getEventType()) {
                                    // текст тега
                                    case XmlPullParser.TEXT: {
                                        s = xpp.getText();
                                        break;
                                    }
                                    // конец тега
                                    case XmlPullParser.END_TAG: {
                                        // Field values are assigned when their closing tag is
                                        // reached, because only then is the text inside them
                                        // known.
                                        if (xpp.getName().equals("id")) 			aXML[0] = s;
                                        if (xpp.getName().equals("id_book")) 		aXML[1] = s;
                                        if (xpp.getName().equals("num_chapter")) 	aXML[2] = s;
                                        if (xpp.getName().equals("num_verse")) 		aXML[3] = s;
                                        if (xpp.getName().equals("text_verse")) 	aXML[4] = s;

                                        if (xpp.getName().equals("verse")) // --- Finish parse one verse ---
                                        {
                                            // The closing verse tag means all five fields of one
                                            // verse are set, so the match test runs here.
                                            Log.d(LOG_TAG, "DATA: " + aXML[0] + "," + aXML[1] + "," + aXML[2] + "," + "'" + aXML[3] + "," + "'" + aXML[4]);

                                            // ### Search ###
                                            if (aXML[4].trim().toLowerCase().contains(aSearch)) // --- Found ---
                                            {
                                                // A new map is created for every match. The book
                                                // name and chapter count come from the current
                                                // cursor row, while the remaining fields come from
                                                // the XML.
                                                Map<String, Object> tmp = new HashMap<String, Object>();

                                                tmp.put(ITEM_ID_BOOK, aXML[1]);
                                                tmp.put(ITEM_BOOK, c1.getString(idxC1_Book));
                                                tmp.put(ITEM_COUNT_CHAPTER, c1.getInt(idxC1_Count_chapter));
                                                tmp.put(ITEM_NUM_CHAPTER, aXML[2]);
                                                tmp.put(ITEM_NUM_VERSE, aXML[3]);
                                                tmp.put(ITEM_VERSE, aXML[4]);

                                                data.add(tmp);
                                            }
                                        }
                                        break;
                                    }
                                    default:break;
                                }
                                // следующий элемент
                                xpp.next();
                            }
                            ((XmlResourceParser) xpp).close();
                        } catch (XmlPullParserException e) {
                            // A parse or I/O error abandons only the rest of that chapter; the
                            // loop continues with the next chapter and the next book.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } while (c1.moveToNext());
            } else Log.d(LOG_TAG, "0 rows");
            // The cursor is closed only after every book row has been read, because the loop reads
            // its columns while adding matches.
            c1.close();

            return null;
        }

        public XmlPullParser prepareXpp(int id_book, int num_chapter)
        {
            // This looks up the resource by name, for example book 3, chapter 12 gives the XML
            // resource "bgdb_3_12" in this package.
            return getResources().getXml(getResources().getIdentifier("bgdb_" + id_book + "_" + num_chapter, "xml", getPackageName()));
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissing the dialog here pairs with the show() call in onPreExecute.
            pDialog.dismiss();
            // onPostExecute already runs on the main thread, so runOnUiThread runs this Runnable
            // straight away.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Name Columns
                    String[] from = new String[] {ITEM_ID_BOOK,
                            ITEM_BOOK,
                            ITEM_COUNT_CHAPTER,
                            ITEM_NUM_CHAPTER,
                            ITEM_NUM_VERSE,
                            ITEM_VERSE};
                    // View-elements to be filled with data
                    int[] to = new int[] {R.id.tvId_book,
                            R.id.tvBook,
                            R.id.tvCount_chapter,
                            R.id.tvNum_chapter,
                            R.id.tvNum_verse,
                            R.id.tvVerse};

                    // Each row is built by the standard binding first, then the overridden getView
                    // reads the bound TextViews to build a button label and a click handler.
                    SimpleAdapter sAdapter = new SimpleAdapter(SearchActivity.this, data, R.layout.list_search, from, to) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent)
                        {
                            ViewGroup row = (ViewGroup) super.getView(position, convertView, parent);

                            TextView tvId_book			= row.findViewById(R.id.tvId_book);
                            TextView tvBook				= row.findViewById(R.id.tvBook);
                            TextView tvCount_chapter	= row.findViewById(R.id.tvCount_chapter);
                            TextView tvNum_chapter		= row.findViewById(R.id.tvNum_chapter);
                            TextView tvNum_verse		= row.findViewById(R.id.tvNum_verse);
                            TextView tvVerse			= row.findViewById(R.id.tvVerse);
                            Button btnVerse				= row.findViewById(R.id.btnVerse);

                            // --- Ricerca ---
                            int idxStart = tvVerse.getText().toString().toLowerCase().indexOf(aSearch);
                            // For example, with the verse "In principio" and the query "princ",
                            // idxStart is 3 and idxEnd is 8. The indexes come from the lower-cased
                            // text, so the original casing is kept in the output.
                            int idxEnd   = idxStart + aSearch.length();

                            StringBuffer temp = new StringBuffer(tvVerse.getText().toString());
                            // The closing tag is inserted first at idxEnd. Inserting the opening
                            // tag first would shift the text, and idxEnd would then point to the
                            // wrong character.
                            temp.insert(idxEnd,"</font>");
                            temp.insert(idxStart,"<font color=\"#ff0000\">");

                            // The label is the book, chapter and verse in bold, followed by the
                            // verse with the match in red, rendered as HTML.
                            btnVerse.setText(Html.fromHtml("<b>" + tvBook.getText().toString() + " " + tvNum_chapter.getText().toString() + ":" + tvNum_verse.getText().toString() + "</b> " + temp));

                            btnVerse.setTypeface(FontTahoma);
                            btnVerse.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The row's hidden TextViews carry the values that
                                    // ItemActivity needs to open this exact verse.
                                    objItems.putExtra("id_book",			tvId_book.getText().toString());
                                    objItems.putExtra("book",				tvBook.getText().toString());
                                    objItems.putExtra("count_chapter",	    tvCount_chapter.getText().toString());
                                    objItems.putExtra("num_chapter",		tvNum_chapter.getText().toString());
                                    objItems.putExtra("num_verse",		    tvNum_verse.getText().toString());

                                    // ItemActivity is started for a result so that
                                    // onActivityResult can later decide whether this activity
                                    // should close.
                                    startActivityForResult(objItems, REQUEST_CODE_ITEMS);

                                    // This sets this activity's own result in advance, telling its
                                    // caller that an item view was opened.
                                    Intent intent = new Intent();
                                    intent.putExtra("close_for_items", "1");
                                    setResult(RESULT_OK, intent);

                                }
                            });

                            return row;
                        }
                    };

                    lvSearch.setAdapter(sAdapter);
                    // This restores the row recorded by the scroll listener, so a rebind keeps the
                    // scroll position instead of jumping to the top.
                    lvSearch.setSelection(tPos);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK)
        {
            if (requestCode == REQUEST_CODE_ITEMS)
            {
                // Only when ItemActivity returns OK with close_for_search equal to "1" does this
                // activity finish; the extra is parsed as an integer, so it must be numeric.
                if (Integer.valueOf(data.getStringExtra("close_for_search")) == 1) finish();
            }
        }
    }

}

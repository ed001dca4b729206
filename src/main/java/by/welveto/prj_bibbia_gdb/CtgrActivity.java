/*
 * Shows the books of one testament as a list, read from the local SQLite table ntd_gdb_book and
 * filtered by the testament id in the launching intent. onCreate reads the intent extras, opens
 * the database through the nested helper and starts the background task. The task fills the shared
 * data list off the UI thread, then binds it to the ListView with a SimpleAdapter. Each row's book
 * button opens ItemActivity with the book id, name, chapter count and the last saved chapter. The
 * header buttons open bookmarks, or open search with the current testament.
 */
package by.welveto.prj_bibbia_gdb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CtgrActivity extends Activity implements View.OnClickListener {
	
	/**
	 * objCtgrs is the launching intent; the other three are built once in onCreate and reused for
	 * every click, each click overwriting the extras it sets.
	 */
	Intent objCtgrs, objItems, objBookmark, objSearch;
	TextView tvTitle;
	ListView lvCtgrs;
	/**
	 * One map per book row, keyed by ITEM_ID, ITEM_BOOK and ITEM_COUNT_CHAPTER; doInBackground
	 * fills it and the adapter reads it only after the task has finished.
	 */
	ArrayList<Map<String, Object>> data;
	LinearLayout llMain;
	
	Typeface FontPlaybill;
	Typeface FontTahoma;
	
	Button btnArchiv, btnSearch;
	
	/**
	 * Testament id from the intent, used as the bound query parameter and forwarded to search.
	 */
	String idTestament;
	
	// Database Helper class object
	DBHelper dbHelper;
	// SQLite database object
	SQLiteDatabase db;
	/**
	 * These keys serve both as the column names looked up in the cursor and as the SimpleAdapter
	 * "from" keys, so they must match the table's columns.
	 */
	private static final String ITEM_ID = "id";
	private static final String ITEM_BOOK = "book";
	private static final String ITEM_COUNT_CHAPTER = "count_chapter";
	// Progress Dialog
    private ProgressDialog pDialog;
    // Log tag
	final String LOG_TAG = "LogCtgr";
	
    /**
     * Returns the chapter that ItemActivity saved under the book id, or 1 if nothing is saved for
     * that book.
     */
    public int loadPageInBook(String id) {
        // The key is the book id in the text form read from the row view, e.g. "3", so a saved
        // chapter must be stored under that same text.
        SharedPreferences sPref = getSharedPreferences(ItemActivity.APP_PREFERENCES, MODE_PRIVATE);
        return sPref.getInt(id, 1);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_ctgr);

		llMain = findViewById(R.id.llMain);
		// Pads the root layout by the system bar and display cutout insets and consumes them, so
		// content stays clear of them and child views get no further insets.
		ViewCompat.setOnApplyWindowInsetsListener(
				llMain,
				(v, insets) -> {
					Insets i = insets.getInsets(
							WindowInsetsCompat.Type.systemBars()
									| WindowInsetsCompat.Type.displayCutout());
					v.setPadding(i.left, i.top, i.right, i.bottom);
					return WindowInsetsCompat.CONSUMED;
				});

		// Database helper
		dbHelper = new DBHelper(this);

		FontPlaybill = Typeface.createFromAsset(getAssets(), "fonts/playbill.ttf");
		FontTahoma = Typeface.createFromAsset(getAssets(), "fonts/tahoma.ttf");
		
		tvTitle = findViewById(R.id.tvTitle);
		tvTitle.setTypeface(FontPlaybill);
		
		btnArchiv = findViewById(R.id.btnArchiv);
		btnArchiv.setOnClickListener(this);
		
		btnSearch = findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		
		// PolicyActivity supplies the "title" and "id_testament" extras; a missing title leaves
		// the header text empty.
		objCtgrs = getIntent();
		
		tvTitle.setText(objCtgrs.getStringExtra("title"));
		
		// Testament ID
		idTestament = objCtgrs.getStringExtra("id_testament");
		
		lvCtgrs = findViewById(R.id.item_list);
		data = new ArrayList<Map<String, Object>>();
		
		objItems = new Intent(this, ItemActivity.class);
		objBookmark = new Intent(this, BookmarkActivity.class);
		objSearch = new Intent(this, SearchActivity.class);

		// Connect the database. If it is not, or needs to be upgraded, then
		// OnCreate or OnUpgrade are automatically called
		db = dbHelper.getWritableDatabase();
		
		// Load the books of the testament into the list
		new LoadAllCategories().execute();
	}
	
	@Override
	public void onClick(View v) {
		// Only the two header buttons are handled; clicks from any other view are ignored.
		int id = v.getId();
		if (id == R.id.btnArchiv) {
			startActivity(objBookmark);
		} else if (id == R.id.btnSearch) {
			// Search gets an empty book id, together with the testament id and the title currently
			// shown in the header.
			objSearch.putExtra("id_testament", idTestament);
			objSearch.putExtra("id_book","");
			objSearch.putExtra("title", tvTitle.getText().toString());
			startActivity(objSearch);
		}
	}

	/**
	 * Opens the database file dbBibleGDB at version 1; both callbacks are empty, so the query
	 * depends on the file already containing ntd_gdb_book.
	 */
	class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			// constructor, passed name dbBibleGDB - internal db in data/data application
			super(context, "dbBibleGDB", null, 1);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
	
    // Background task that loads the books
    class LoadAllCategories extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog keeps the screen blocked until onPostExecute dismisses it.
            pDialog = new ProgressDialog(CtgrActivity.this);
            pDialog.setMessage("Caricamento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        /**
         * Loading categories
         * */
        protected String doInBackground(String... args) {
            Log.d(LOG_TAG, "--- Show rows for id_testament: ntd_gdb_book  ---");
            // The testament id is bound through ? rather than concatenated; ORDER BY id lists the
            // books in id order.
            String sql = "SELECT * FROM ntd_gdb_book WHERE id_testament=? ORDER BY id";
            Cursor c = db.rawQuery(sql, new String[] { String.valueOf(idTestament) });
            // Go to the first row
            if (c.moveToFirst()) {
                // Determine the column numbers from their names in the output
                int idColIndex = c.getColumnIndex(ITEM_ID);
                // Indexes are resolved once before the loop; getColumnIndex returns -1 for an
                // absent column.
                int itemColIndex = c.getColumnIndex(ITEM_BOOK);
                int countItemcColIndex = c.getColumnIndex(ITEM_COUNT_CHAPTER);
                do {
                    // Collect each row
                	Map<String, Object> item = new HashMap<String, Object>();
                	// Values are stored as Integer and String; SimpleAdapter shows them via
                	// toString, and the Button works as a text target because it is a TextView.
                	item.put(ITEM_ID, c.getInt(idColIndex));
                	item.put(ITEM_BOOK, c.getString(itemColIndex));
                	item.put(ITEM_COUNT_CHAPTER, c.getInt(countItemcColIndex));
                	data.add(item);
                } while (c.moveToNext());
            } else
                Log.d(LOG_TAG, "0 rows");
            // The cursor is closed on both paths; with no rows, data stays empty and the list
            // shows nothing.
            c.close();
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String result) {
            // Dismiss the progress dialog
            pDialog.dismiss();
            // Put the loaded books into the ListView
            runOnUiThread(new Runnable() {
                // onPostExecute already runs on the UI thread, so runOnUiThread runs this at once.
                public void run() {

                    // Keys used in the Map
                    String[] from = { ITEM_ID, ITEM_BOOK, ITEM_COUNT_CHAPTER };
                    // The ID of the Element—Resources to which the mapped data
                    int[] to = { R.id.tvId, R.id.btnBook, R.id.tvCount_chapter };

                    // Creating a simple adapter
                    final SimpleAdapter adapter = new SimpleAdapter(CtgrActivity.this, data, R.layout.list_ctgr, from, to)
                    {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // super fills tvId, btnBook and tvCount_chapter from the row's map;
                            // the code below reads those bound texts back.
                            View v = super.getView(position, convertView, parent); //rowView

                            final TextView tvId = v.findViewById(R.id.tvId);
                            final TextView tvCount_chapter = v.findViewById(R.id.tvCount_chapter);
                            final Button btnBook = v.findViewById(R.id.btnBook);
                            TextView tvChapters = v.findViewById(R.id.tvChapters);

                            btnBook.setTypeface(FontTahoma);

                            // For example, a row with count_chapter 50 shows "(capitoli: 50)".
                            tvChapters.setText("(capitoli: " + tvCount_chapter.getText().toString() + ")");

                            // A fresh listener is set on every getView, replacing the one on a
                            // recycled row, so a click always uses the current row's values.
                            btnBook.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    objItems.putExtra("id_book", tvId.getText().toString());
                                    objItems.putExtra("book", btnBook.getText().toString());
                                    objItems.putExtra("count_chapter", tvCount_chapter.getText().toString());
                                    // Sends the saved chapter, or 1 if none is saved, as text;
                                    // num_verse is always "0". For example, book "3" with nothing
                                    // saved sends num_chapter "1".
                                    objItems.putExtra("num_chapter", String.valueOf(loadPageInBook(tvId.getText().toString())));
                                    objItems.putExtra("num_verse", "0");

                                    startActivity(objItems);
                                }
                            });
                            return v;
                        }
                    };

                    // Updating the listView
                    lvCtgrs.setAdapter(adapter);
                }
            });
        }
    }
	
}

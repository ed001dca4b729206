/*
 * Shows the bookmarks saved in a local SQLite database as a list, and lets the user open a
 * bookmark in ItemActivity or delete it. onCreate prepares the layout, fonts and list, opens the
 * database and starts LoadAllBookmarks. That task reads the bookmark rows joined with their books
 * into the shared data list on a background thread, then builds a SimpleAdapter on the UI thread.
 * The scroll listener stores the first visible row in tPos, and each reload scrolls back to that
 * row, so the list keeps its place after a delete.
 */
package by.welveto.prj_bibbia_gdb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AbsListView;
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

public class BookmarkActivity extends Activity {
	
	/**
	 * Tag for every Log.d call in this activity, including the scroll logging.
	 */
	final String LOG_TAG = "LogBookmark";	
	DBHelper dbHelper;
	
	/**
	 * One map per bookmark row, keyed by the ITEM_ constants below; rebuilt from scratch on each
	 * load and read by the adapter.
	 */
	ArrayList<Map<String, Object>> data;
	/**
	 * These keys are both the SQL column names passed to getColumnIndex and the map keys the
	 * adapter binds to views, so renaming one breaks both.
	 */
	final private static String ITEM_ID 			= "id"; 
	final private static String ITEM_TITLE_BOOKMARK	= "title_bookmark";	
	final private static String ITEM_BOOK = "book";
	final private static String ITEM_ID_BOOK = "id_book";
	final private static String ITEM_COUNT_CHAPTER = "count_chapter";	
	final private static String ITEM_NUM_CHAPTER = "num_chapter";
	final private static String ITEM_NUM_VERSE = "num_verse";
	
	/**
	 * Opened once in onCreate and shared by the loader and the delete buttons.
	 */
	SQLiteDatabase db; 
	ListView lvBookmark;
	
	/**
	 * A single intent reused for every open; each click overwrites its extras before starting
	 * ItemActivity.
	 */
	Intent objItems;
	/**
	 * First visible row index, written by onScroll and restored by setSelection after every
	 * reload.
	 */
	int tPos=0;
	
	/**
     * Блок: прогресс
     * */
    private ProgressDialog pDialog;
	
	Typeface FontPlaybill, FontTahoma; 
	TextView tvTitle;
	
	LinearLayout llMain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// скрываем заголовки
		requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		setContentView(R.layout.activity_bookmark);
		llMain = findViewById(R.id.llMain);

		// Применяем отступы к системным панелям (и показу выреза)
		ViewCompat.setOnApplyWindowInsetsListener(llMain, (v, insets) -> {
			// Combines status/navigation bar insets with the display cutout so content is padded
			// clear of both.
			Insets systemInsets = insets.getInsets(
					WindowInsetsCompat.Type.systemBars() |
							WindowInsetsCompat.Type.displayCutout()
			);

			// Отступы по краям
			v.setPadding(
					systemInsets.left,
					systemInsets.top,
					systemInsets.right,
					systemInsets.bottom
			);

			// Consuming the insets stops child views from applying the same padding again.
			return WindowInsetsCompat.CONSUMED;
		});

		// Подготавливаем переменные
		dbHelper = new DBHelper(this);
		
        FontPlaybill  = Typeface.createFromAsset(getAssets(), "fonts/playbill.ttf");
        FontTahoma  = Typeface.createFromAsset(getAssets(), "fonts/tahoma.ttf");
        
        // настроим заголовок
        tvTitle = findViewById(R.id.tvTitle);
  		tvTitle.setTypeface(FontPlaybill);
  		
  		// Список с закладками
        lvBookmark = findViewById(R.id.item_list);
        lvBookmark.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
	            Log.d(LOG_TAG, "scrollState = " + scrollState);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
	            Log.d(LOG_TAG, "scroll: firstVisibleItem = " + firstVisibleItem + ", visibleItemCount"
	                    + visibleItemCount + ", totalItemCount" + totalItemCount);
	            // Remembering this value lets a reload after a delete return to where the user was
	            // looking.
	            tPos=firstVisibleItem;
			}
		});
        
        objItems = new Intent(this, ItemActivity.class);
        
        // we work with the database
        db = dbHelper.getWritableDatabase();        
        
        // вывод данных в фоновом режиме
        new LoadAllBookmarks().execute();
	}
	
	/**
	 * Class that opens the DB and manages DB versions 
	 */
	class DBHelper extends SQLiteOpenHelper {
	    
		public DBHelper(Context context) {
			// Version is fixed at 1, so onUpgrade is never triggered unless this number changes.
			super(context, "dbBibleGDB", null, 1);
		}
	
		/**
		 * Creates no tables; the bookmark and book tables must already be present in this database
		 * for the query to succeed.
		 */
		public void onCreate(SQLiteDatabase db) {}
	
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	}
	
	/************************************************************************** 
	 ******************************* Background loading *************************
	 ***************************************************************************/
	class LoadAllBookmarks extends AsyncTask<String, String, String> {		
		
		/**
		 * Before starting background thread
		 * Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();				
			pDialog = new ProgressDialog(BookmarkActivity.this);
			pDialog.setMessage("Caricamento...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user waits until the rows are loaded and onPostExecute
			// dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}
	
		/**
		 * populate the data in the background thread
		 */
		protected String doInBackground(String... args) {
			// A fresh list each run, so a reload after a delete does not keep the deleted row.
			data = new ArrayList<Map<String, Object>>();
			
			Log.d(LOG_TAG, "--- Show rows for id_testament: ntd_gdb_book  ---");
			// Inner join on bm.id_book = b.id: bookmarks whose book is missing are left out. Rows
			// come newest first by descending id.
			Cursor c = db.rawQuery("SELECT bm.*, b.book, b.count_chapter FROM " 
					+ "ntd_gdb_bookmark bm, ntd_gdb_book b WHERE bm.id_book=b.id "
					+ "ORDER BY id DESC", null);
	
			// moveToFirst is false on an empty result, which leaves data empty and gives an empty
			// list.
			if (c.moveToFirst()) {
				// определяем номера столбцов по имени в выборке
	        	int idColIndex 					= c.getColumnIndex(ITEM_ID);
	        	int idColTitleBookmark			= c.getColumnIndex(ITEM_TITLE_BOOKMARK);
	        	int idColBook 					= c.getColumnIndex(ITEM_BOOK);
	        	int idColIdBook 				= c.getColumnIndex(ITEM_ID_BOOK);
	        	int idColCountChapter 			= c.getColumnIndex(ITEM_COUNT_CHAPTER);
	        	int idColNumChapter				= c.getColumnIndex(ITEM_NUM_CHAPTER);
	        	int idColNumVerse 				= c.getColumnIndex(ITEM_NUM_VERSE);
							       				
				 do {					
					Map<String, Object> m = new HashMap<String, Object>();					
					m.put(ITEM_ID, c.getInt(idColIndex));					
					m.put(ITEM_TITLE_BOOKMARK, c.getString(idColTitleBookmark));
					m.put(ITEM_BOOK, c.getString(idColBook));					
					m.put(ITEM_ID_BOOK, c.getInt(idColIdBook));					
					m.put(ITEM_COUNT_CHAPTER, c.getInt(idColCountChapter));					
					m.put(ITEM_NUM_CHAPTER, c.getInt(idColNumChapter));					
					m.put(ITEM_NUM_VERSE, c.getInt(idColNumVerse));					 
					 
					data.add(m);		    	            
				} while (c.moveToNext());
	        } else Log.d(LOG_TAG, "0 rows");
			// Closed on both branches before returning to the UI thread.
			c.close();
			
			return null;
		}
	
		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String result) {
			// dismiss the dialog after loading the bookmarks
			pDialog.dismiss();
			
			// обновляем UI форму в отображении запущенного потока
			runOnUiThread(new Runnable() {
				public void run() {
					// The from and to arrays pair up by position, e.g. ITEM_TITLE_BOOKMARK is
					// shown as the text of btnBookmark and ITEM_ID as the text of tvId.
					String[] from = new String[] { ITEM_ID, ITEM_TITLE_BOOKMARK, ITEM_BOOK, ITEM_ID_BOOK, 
							ITEM_COUNT_CHAPTER, ITEM_NUM_CHAPTER, ITEM_NUM_VERSE };
					int[] to = new int[] { 
							R.id.tvId,
							R.id.btnBookmark,
							R.id.tvBook,
							R.id.tvId_book, 
							R.id.tvCount_chapter, 
							R.id.tvNum_chapter, 
							R.id.tvNum_verse };
					
				    // создание адаптера
					SimpleAdapter sAdapt = new SimpleAdapter(BookmarkActivity.this, data, R.layout.list_bookmark, from, to) {
						
						public View getView(int position, View inView, ViewGroup parent) {
							// The base adapter has already filled the texts, so the listeners
							// below can read row values back from the views.
							View v = super.getView(position, inView, parent);

							TextView tvId 					= v.findViewById(R.id.tvId);
							TextView tvId_book 				= v.findViewById(R.id.tvId_book);
							TextView tvBook 				= v.findViewById(R.id.tvBook); 
							TextView tvCount_chapter 		= v.findViewById(R.id.tvCount_chapter);
							TextView tvNum_chapter 			= v.findViewById(R.id.tvNum_chapter);
							TextView tvNum_verse 			= v.findViewById(R.id.tvNum_verse);
							
							Button btnBookmark = v.findViewById(R.id.btnBookmark);
							Button btnDel = v.findViewById(R.id.btnDel);
							
							btnBookmark.setTypeface(FontTahoma);
							
							btnBookmark.setOnClickListener(new View.OnClickListener() {								
								@Override
								public void onClick(View v) {
									// All extras are sent as strings taken from view texts, e.g. a
									// chapter stored as 3 arrives as "3".
									objItems.putExtra(ITEM_ID_BOOK, tvId_book.getText().toString());
									objItems.putExtra(ITEM_BOOK, tvBook.getText().toString());
									objItems.putExtra(ITEM_COUNT_CHAPTER, tvCount_chapter.getText().toString());
									objItems.putExtra(ITEM_NUM_CHAPTER, tvNum_chapter.getText().toString());
									objItems.putExtra(ITEM_NUM_VERSE, tvNum_verse.getText().toString());
									
									startActivity(objItems);
									
									// The result tells the caller to close along with this screen;
									// setResult must run before finish for it to be delivered.
									Intent resultIntent = new Intent();
									resultIntent.putExtra("close_for_items", "1"); //передаваемые данные
									// запускаем callback
		                			setResult(Activity.RESULT_OK, resultIntent);
		                			
									finish();
								}
							});
							
							btnDel.setOnClickListener(new View.OnClickListener() {								
								@Override
								public void onClick(View v) {
									// The id comes from tvId's text: a bookmark with id 12 shows
									// "12", so the delete matches id = "12".
									db.delete("ntd_gdb_bookmark", "id=?",
											new String[] { tvId.getText().toString() });
									
									// вывод данных в фоновом режиме
							        new LoadAllBookmarks().execute();																		
								}
							});
							
							return v;
						}
					};
					// присоединяем адаптер к листу
					lvBookmark.setAdapter(sAdapt);
					// Restores the scroll position saved in tPos, e.g. row 5 stays at the top
					// after a row above it is deleted.
					lvBookmark.setSelection(tPos);
				}
				});
			}
	    }
}

/*
 * Start screen that counts each launch in private preferences, opens the local SQLite database
 * through the nested DBHelper, logs every book row, then styles and wires four buttons. DBHelper
 * builds and seeds five tables only when the database file is first created. The two testament
 * buttons reuse one Intent: they stamp it with a title and a testament id of "1" or "2". They
 * route it to PolicyActivity while the saved read-policy value is 0 and to CtgrActivity otherwise.
 * The other two buttons open the store listing and a privacy page, and the helper's connection
 * stays open from onCreate to onDestroy.
 */
package by.welveto.prj_bibbia_gdb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class PreviewActivity extends Activity implements View.OnClickListener {
	/**
	 * Tag shared by this activity and the nested DBHelper for every debug log line, so all output
	 * can be filtered under one name.
	 */
	final String LOG_TAG = "LogPreview";
	
	// Объект для работы с БД
	DBHelper dbHelper;
	/**
	 * Writable connection opened once in onCreate and used only for the book query there; it is
	 * released when dbHelper is closed in onDestroy.
	 */
	SQLiteDatabase db;
	
    // Файл настроек
   	public static final String APP_PREFERENCES = "00x00888gdb_settings";
   	/**
   	 * Reassigned in loadReadPolicy as well as in onCreate; both calls ask for the same file name
   	 * and MODE_PRIVATE, so both refer to the same preferences.
   	 */
   	SharedPreferences sPref;
    
	/**
	 * Built once per activity instance and reused by both testament buttons. putExtra replaces a
	 * value under the same key, so pressing the other button later overwrites "title" and
	 * "id_testament" rather than adding to them.
	 */
	Intent objBook;
	Intent intentPolicy;
	
	/**
	 * Loaded from the app's assets in onCreate; only the Playbill face is applied to any view in
	 * this class.
	 */
	Typeface FontPlaybill;
	Typeface FontTahoma;

	/**
	 * Looked up in onCreate, which also sets this activity as the listener of all four buttons;
	 * onClick tells them apart by view id.
	 */
	Button btnOldT;
	Button btnNewT;
	Button btnPP;
	Button btnNS;

	TextView tvTitle;
	TextView tvLogo;
	TextView tvConnect;

	TextView tvElka;
	TextView tv18;

	FrameLayout llMain;

    // Константа - ключ для сохранения информаци об использовании приложения
   	final String SAVED_READ_POLICY = "saved_read_policy";
	
	/**
	 * Runs the whole setup in a fixed order: window feature, layout, insets, launch counter,
	 * database, fonts and listeners. Every view lookup must come after setContentView, or
	 * findViewById returns null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature, called next, must run before setContentView; the platform throws
		// if a window feature is requested after content has been added.
		super.onCreate(savedInstanceState);

		// Hide the title bar from the application
		requestWindowFeature(Window.FEATURE_NO_TITLE);	

		setContentView(R.layout.activity_preview);
		
		// The root layout receives the system-bar padding below, so its children are laid out
		// inside the safe area.
		llMain = findViewById(R.id.llMain);
		
		// Проверка на отступы от краев устройства
		ViewCompat.setOnApplyWindowInsetsListener(llMain, (v, windowInsets) -> {
			// The status/navigation bar mask and the display-cutout mask are OR-ed into one query,
			// so the result covers whichever of the two reaches further on each side.
			Insets systemBars = windowInsets.getInsets(
					WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			// Consuming the insets stops them being dispatched further down the view tree, so
			// child views do not pad themselves a second time.
			return WindowInsetsCompat.CONSUMED;
		});
		
    	// Увеличиваем счётчик запусков приложения в настройках
 		sPref = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
 		// Read-increment-write of the launch counter: the key is absent on the first launch, so
 		// the default 0 becomes 1, and the next launch stores 2.
 		SharedPreferences.Editor sEditor = sPref.edit();
 		int count_start_app = sPref.getInt("count_start_app", 0);
 		count_start_app += 1;
 		sEditor.putInt("count_start_app", count_start_app);
 		// commit writes synchronously and returns only after the value is saved, so the new count
 		// is stored before the rest of onCreate runs.
 		sEditor.commit();
		
		// The target class set here is replaced by setClass in onClick before every startActivity,
		// so it never decides the destination on its own.
		objBook = new Intent(PreviewActivity.this, CtgrActivity.class);
		
		// Создаем объект для создания и управления версиями БД
		dbHelper = new DBHelper(this);
		
		// Подключаемся к БД
		db = dbHelper.getWritableDatabase();	

		
		// All-null arguments select every column and row of the book table, in no requested order.
		// On a fresh install, the getWritableDatabase call just before this has already run
		// DBHelper.onCreate, so 66 rows come back.
		Cursor c = db.query("ntd_gdb_book", null, null, null, null, null, null);

		// ставим позицию курсора на первую строку выборки
		// если в выборке нет строк, вернется false
		if (c.moveToFirst()) {

			// определяем номера столбцов по имени в выборке
			int idColIndex = c.getColumnIndex("id");
			// getColumnIndex returns -1 for a name absent from the result; all five names here
			// exist in the table DBHelper creates.
			int idTestamentColIndex = c.getColumnIndex("id_testament");
			int idSelectionColIndex = c.getColumnIndex("id_selection");
			int bookColIndex = c.getColumnIndex("book");
			int countChapterColIndex = c.getColumnIndex("count_chapter");

			// do-while is safe here because moveToFirst has already confirmed at least one row;
			// moveToNext returns false after the last one and ends the loop.
			do {
				// получаем значения по номерам столбцов и пишем все в лог
				Log.d(LOG_TAG,
						"Id = " + c.getInt(idColIndex) + 
						", id_testament = " + c.getInt(idTestamentColIndex) + 
						", id_selection = " + c.getInt(idSelectionColIndex) + 
						", book = " + c.getString(bookColIndex) + 
						", count_chapter = " + c.getInt(countChapterColIndex));
				// переход на следующую строку
				// а если следующей нет (текущая - последняя), то false - выходим из цикла
			} while (c.moveToNext());
		} else
			Log.d(LOG_TAG, "0 rows");
		// Closes only the cursor. The database connection stays open until onDestroy.
		c.close();

		// createFromAsset reads the font from the APK's assets folder on each call; the faces are
		// kept in fields so they are loaded once per activity.
		FontPlaybill = Typeface.createFromAsset(getAssets(), "fonts/playbill.ttf");
		FontTahoma = Typeface.createFromAsset(getAssets(), "fonts/tahoma.ttf");
		
		btnOldT = findViewById(R.id.btnOldT);
		btnNewT = findViewById(R.id.btnNewT);
		btnPP = findViewById(R.id.btnPP);
		btnNS = findViewById(R.id.btnNS);
		
		btnOldT.setOnClickListener(this);
		btnNewT.setOnClickListener(this);
		btnPP.setOnClickListener(this);
		btnNS.setOnClickListener(this);
		
		tvTitle = findViewById(R.id.tvTitle);
		
		tvLogo = findViewById(R.id.tvLogo);

		// The title and the two testament buttons use the Playbill face; the other two buttons
		// keep the font from the layout.
		tvTitle.setTypeface(FontPlaybill);

		btnOldT.setTypeface(FontPlaybill);
		btnNewT.setTypeface(FontPlaybill);
	}
	
	// Метод загрузки информаци об использовании приложения из настроек
	protected int loadReadPolicy() 
	{
		// Reads the flag fresh on every click rather than caching it, so a value saved by another
		// screen is seen the next time a testament button is pressed.
		sPref = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
		// The default 0 is returned when the key has never been written, which is what sends a
		// fresh install to PolicyActivity first.
		return sPref.getInt(SAVED_READ_POLICY, 0);
	}

	/**
	 * One listener serves all four buttons; a click on any other view matches no case and does
	 * nothing.
	 */
	@Override
	public void onClick(View view) {
		// по id определеяем кнопку, вызвавшую этот обработчик
		switch (view.getId()) {
		case R.id.btnOldT:
			objBook.putExtra("title", getString(R.string.old_t));
			// The testament id is sent as a String, not an int, so the receiving screen must read
			// it with getStringExtra. The values "1" and "2" match the id_testament column seeded
			// in DBHelper.
			objBook.putExtra("id_testament", "1");
			// Until the policy has been read, the policy screen comes first and passes the extras on.
			objBook.setClass(this, loadReadPolicy() == 0 ? PolicyActivity.class : CtgrActivity.class);
			startActivity(objBook);
			break;
		case R.id.btnNewT:			
			// Same steps as the Old Testament case, with "2" as the testament id.
			objBook.putExtra("title", getString(R.string.new_t));
			objBook.putExtra("id_testament", "2");
			objBook.setClass(this, loadReadPolicy() == 0 ? PolicyActivity.class : CtgrActivity.class);
			startActivity(objBook);
			break;
		case R.id.btnNS:
			final String appPackageName = getPackageName(); // package name of the app
			// The market: scheme is handled by an installed app store, which opens the listing for
			// this app's own package name.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
			// NO_HISTORY keeps the store screen out of this app's back stack once the user leaves
			// it. NEW_DOCUMENT together with MULTIPLE_TASK opens it as a separate task, even if
			// one is already open.
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			try {
				startActivity(browserIntent);
			} catch (ActivityNotFoundException e) {
				// No store app: the same listing opens in the browser.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
			}
	        break;
		case R.id.btnPP:
			// Opens the policy page in whatever app handles web links; unlike the store case, this
			// call is not wrapped in a try block.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy"));
			startActivity(intent);
			break;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The connection opened in onCreate is released with the screen.
		dbHelper.close();
	}
	
	// класс по созданию и управлению БД
	class DBHelper extends SQLiteOpenHelper {

		/**
		 * Passes the database file name, a null cursor factory for the default cursors, and schema
		 * version 1. SQLiteOpenHelper compares that version with the one stored in the file to
		 * decide whether to call onCreate or onUpgrade.
		 */
		public DBHelper(Context context) {
			// конструктор суперкласса
			super(context, "dbBibleGDB", null, 1);
		}

		/**
		 * Called once, from the first getWritableDatabase on a device without the file.
		 * SQLiteOpenHelper runs it inside a transaction, so if any statement throws, the whole
		 * schema and seed data are rolled back and creation is attempted again on the next open.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(LOG_TAG, "--- onCreate database: dbBibleGDB ---");

			//-------------------- ntd_gdb_testament --------------------------------
			// создаем таблицу с полями
			Log.d(LOG_TAG, "--- onCreate table: ntd_gdb_testament ---");
			// AUTOINCREMENT keys are given explicit values in the seed inserts. SQLite records the
			// largest one used, so a later insert without an id continues from the next number;
			// for the book table that would be 67.
			db.execSQL("CREATE TABLE ntd_gdb_testament ("
					+ "id integer primary key autoincrement,"
					+ "testament text"
					+ ");");

			Log.d(LOG_TAG, "--- Insert in table: ntd_gdb_testament ---");
			// добавление записей
			db.execSQL("INSERT INTO ntd_gdb_testament (id, testament) VALUES (1, 'Vecchio Testamento');");
			db.execSQL("INSERT INTO ntd_gdb_testament (id, testament) VALUES (2, 'Nuovo Testamento');");
			
			//-------------------- ntd_gdb_selection --------------------------------
			Log.d(LOG_TAG, "--- onCreate table: ntd_gdb_selection ---");
			// Seeded with a single row, id 1, which every book row references through
			// id_selection.
			db.execSQL("CREATE TABLE ntd_gdb_selection ("
					+ "id integer primary key autoincrement,"
					+ "selection text"
					+ ");");

			Log.d(LOG_TAG, "--- Insert in table: ntd_gdb_selection ---");
			// добавление записей
			db.execSQL("INSERT INTO ntd_gdb_selection (id, selection) VALUES (1, '---');");
			
			//-------------------- ntd_gdb_book --------------------------------
			Log.d(LOG_TAG, "--- onCreate table: ntd_gdb_book ---");
			// Each book row links to a testament through id_testament and to a selection through
			// id_selection, and records its number of chapters in count_chapter. No foreign key
			// constraints are declared, so SQLite does not check these links.
			db.execSQL("CREATE TABLE ntd_gdb_book ("
					+ "id integer primary key autoincrement,"
					+ "id_testament integer,"
					+ "id_selection integer,"
					+ "book text,"
					+ "link text,"
					+ "count_chapter integer"
					+ ");");

			Log.d(LOG_TAG, "--- Insert in table: ntd_gdb_book ---");
			// добавление записей
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (1, 1, 1, 'Genesi', '', 50);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (2, 1, 1, 'Esodo', '', 40);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (3, 1, 1, 'Levitico', '', 27);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (4, 1, 1, 'Numeri', '', 36);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (5, 1, 1, 'Deuteronomio', '', 34);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (6, 1, 1, 'Giosué', '', 24);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (7, 1, 1, 'Giudici', '', 21);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (8, 1, 1, 'Rut', '', 4);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (9, 1, 1, '1 Samuele', '', 31);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (10, 1, 1, '2 Samuele', '', 24);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (11, 1, 1, '1 Re', '', 22);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (12, 1, 1, '2 Re', '', 25);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (13, 1, 1, '1 Cronache', '', 29);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (14, 1, 1, '2 Cronache', '', 36);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (15, 1, 1, 'Esdra', '', 10);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (16, 1, 1, 'Neemia', '', 13);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (17, 1, 1, 'Ester', '', 10);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (18, 1, 1, 'Giobbe', '', 42);");
			// The largest count_chapter value in the seed data is 150, on this row.
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (19, 1, 1, 'Salmi', '', 150);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (20, 1, 1, 'Proverbi', '', 31);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (21, 1, 1, 'Ecclesiaste', '', 12);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (22, 1, 1, 'Cantico dei Cantici', '', 8);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (23, 1, 1, 'Isaia', '', 66);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (24, 1, 1, 'Geremia', '', 52);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (25, 1, 1, 'Lamentazioni', '', 5);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (26, 1, 1, 'Ezechiele', '', 48);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (27, 1, 1, 'Daniele', '', 12);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (28, 1, 1, 'Osea', '', 14);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (29, 1, 1, 'Gioele', '', 3);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (30, 1, 1, 'Amos', '', 9);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (31, 1, 1, 'Abdia', '', 1);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (32, 1, 1, 'Giona', '', 4);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (33, 1, 1, 'Michea', '', 7);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (34, 1, 1, 'Nahum', '', 3);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (35, 1, 1, 'Abacuc', '', 3);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (36, 1, 1, 'Sofonia', '', 3);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (37, 1, 1, 'Aggeo', '', 2);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (38, 1, 1, 'Zaccaria', '', 14);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (39, 1, 1, 'Malachia', '', 4);");

			// Rows 40 to 66 carry id_testament 2, the value the New Testament button sends. That
			// gives 39 plus 27, or 66 book rows in total.
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (40, 2, 1, 'Matteo', '', 28);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (41, 2, 1, 'Marco', '', 16);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (42, 2, 1, 'Luca', '', 24);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (43, 2, 1, 'Giovanni', '', 21);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (44, 2, 1, 'Atti', '', 28);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (45, 2, 1, 'Romani', '', 16);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (46, 2, 1, '1 Corinzi', '', 16);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (47, 2, 1, '2 Corinzi', '', 13);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (48, 2, 1, 'Galati', '', 6);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (49, 2, 1, 'Efesini', '', 6);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (50, 2, 1, 'Filippesi', '', 4);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (51, 2, 1, 'Colossesi', '', 4);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (52, 2, 1, '1 Tessalonicesi', '', 5);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (53, 2, 1, '2 Tessalonicesi', '', 3);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (54, 2, 1, '1 Timoteo', '', 6);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (55, 2, 1, '2 Timoteo', '', 4);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (56, 2, 1, 'Tito', '', 3);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (57, 2, 1, 'Filemone', '', 1);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (58, 2, 1, 'Ebrei', '', 13);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (59, 2, 1, 'Giacomo', '', 5);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (60, 2, 1, '1 Pietro', '', 5);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (61, 2, 1, '2 Pietro', '', 3);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (62, 2, 1, '1 Giovanni', '', 5);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (63, 2, 1, '2 Giovanni', '', 1);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (64, 2, 1, '3 Giovanni', '', 1);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (65, 2, 1, 'Giuda', '', 1);");
			db.execSQL("INSERT INTO ntd_gdb_book (id, id_testament, id_selection, book, link, count_chapter) VALUES (66, 2, 1, 'Apocalisse', '', 22);");
			
			//-------------------- ntd_gdb_verse --------------------------------
			Log.d(LOG_TAG, "--- onCreate table: ntd_gdb_verse ---");
			// Created empty. Each verse is addressed by id_book, num_chapter and num_verse, which
			// line up with the book table's id and count_chapter range.
			db.execSQL("CREATE TABLE ntd_gdb_verse ("
					+ "id integer primary key autoincrement,"
					+ "id_book integer,"
					+ "num_chapter integer,"
					+ "num_verse integer,"
					+ "verse text"
					+ ");");
			
			//-------------------- ntd_gdb_bookmark --------------------------------
			Log.d(LOG_TAG, "--- onCreate table: ntd_gdb_bookmark ---");
			// Created empty. A bookmark uses the same three-part book, chapter and verse address
			// as the verse table, plus a title.
			db.execSQL("CREATE TABLE ntd_gdb_bookmark ("
					+ "id integer primary key autoincrement,"
					+ "title_bookmark text,"
					+ "id_book integer,"
					+ "num_chapter integer,"
					+ "num_verse integer"
					+ ");");
		}

		/**
		 * Runs only when the version passed to the constructor is higher than the one stored in
		 * the file. Because onCreate runs only for a new file, changes to the seed data reach only
		 * devices that create the database fresh.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}

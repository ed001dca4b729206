/*
 * Shows one chapter of a book as a list of selectable verses read from a bundled XML resource. It
 * also handles chapter paging, text size, copying, sending and bookmarking selected verses, and a
 * one-time purchase that hides a banner. onCreate reads the book, chapter, chapter count and
 * target verse from the launching intent, then starts LoadBibleChapter. That task rebuilds data in
 * the background and, in onPostExecute, resets arrClick, the action buttons and the list adapter.
 * Paging, resizing, copy, send and save all rerun the task, which clears the selection. Billing
 * runs alongside: billingCreate connects, queryDetails fetches the product, and checkINAPP picks
 * showAds or buyComplete.
 */
package by.welveto.prj_bibbia_gdb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.MediationManager;
import com.cleversolutions.ads.android.CASBannerView;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Serves as the click listener for every toolbar button. Verse buttons get their own listeners
 * from the list adapter built in LoadBibleChapter.
 */
public class ItemActivity extends Activity implements View.OnClickListener {
    /**
     * onActivityResult uses these request codes to tell a bookmark result from a search result.
     * Both are handled the same way.
     */
    final int REQUEST_CODE_BOOKMARKS = 1;
    final int REQUEST_CODE_SEARCH = 2;

    SharedPreferences sPref;
    final String SAVED_SIZE_TEXT = "saved_size_text";
    /**
     * Current verse text size in sp, applied to each verse button in getView. setSizeText only
     * accepts values from 16 to 30.
     */
    int tSize;

    /**
     * Also assigns sPref, which onCreate reads later for the start counter. That is why this must
     * run before the review check at the end of onCreate. The default of 16 is the lower bound
     * that setSizeText accepts.
     */
    protected int loadSizeText() {
        sPref = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        return sPref.getInt(SAVED_SIZE_TEXT,16);
    }

    /**
     * commit() writes synchronously on the calling thread, so the new size is stored before the
     * reload starts.
     */
    protected void saveSizeText(int tSize) {
        sPref = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(SAVED_SIZE_TEXT, tSize);
        ed.commit();
    }

    public static final String APP_PREFERENCES = "00x00888gdb_settings";
    /**
     * The book id string itself is the preference key and the chapter number is the value, so each
     * book keeps its own last page. It shares one preferences file with the text size.
     */
    public void savePageInBook(String idBook, int page) {
        SharedPreferences mySharedPreferences = getSharedPreferences(APP_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt(idBook, page);
        editor.commit();
    }

    Typeface FontPlaybill;
    Typeface FontTahoma;

    TextView tvHint;
    TextView tvTitle;
    EditText ePage;
    TextView tvMaxPage;
    Button btnPageNext;
    Button btnPageBack;
    Button btnInc;
    Button btnDec;
    TextView tvSize;
    Button btnSearch;
    Button btnCopy;
    Button btnSend;
    Button btnSave;
    Button btnArchiv;

    ListView lvItems;
    /**
     * Rows of the current chapter, one map per verse with the string keys id, id_book,
     * num_chapter, num_verse and verse. doInBackground replaces the whole list on each load.
     */
    ArrayList<Map<String, Object>> data;
    /**
     * One selection flag per row of data, indexed by list position. onPostExecute recreates it
     * after every load, so the length always matches the adapter's list.
     */
    Boolean[] arrClick;
    /**
     * Index of the first visible row. The scroll listener keeps it current, the volume keys step
     * it, and onPostExecute uses it to restore the position after a reload.
     */
    int tPos = 0;
    /**
     * 1-based verse number from the intent. It is used only while intnFlag is true, which lasts
     * for the first load only, because every reload path in this class clears intnFlag first.
     */
    int intnPos = 0;
    Boolean intnFlag = false;
    /**
     * Makes only the very first volume-down press at the top move by one row instead of two.
     */
    Boolean firstScroll = true;

    String idBook;
    String book;
    String page;
    String max_page;

    DBHelper dbHelper;
    SQLiteDatabase db;

    Intent objItems;
    Intent objSearch;
    Intent objBookmark;

    LinearLayout llMain;

    Animation anim = null;

    private ProgressDialog pDialog;

    /**
     * Asks the review API for review info asynchronously and launches the flow as soon as it
     * arrives. A failed request is simply dropped, so no review is shown that time.
     */
    void getReviewInfo() {
        reviewManager = ReviewManagerFactory.create(getApplicationContext());

        Task<ReviewInfo> task = reviewManager.requestReviewFlow();
        task.addOnCompleteListener(task1 -> {
            if (task1.isSuccessful()) {
                reviewInfo = task1.getResult();
                startReviewFlow();
            }
        });
    }

    ReviewInfo reviewInfo = null;
    ReviewManager reviewManager;

    /**
     * Does nothing while reviewInfo is null, which is the case whenever getReviewInfo's request
     * failed or has not finished.
     */
    public void startReviewFlow() {
        if (reviewInfo != null) {
            Task<Void> flow = reviewManager.launchReviewFlow(ItemActivity.this, reviewInfo);
            flow.addOnCompleteListener(task -> {
                // The flow has finished. The API does not indicate whether the user
                // reviewed or not, or even whether the review dialog was shown. Thus, no
                // matter the result, we continue our app flow.
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, otherwise the window
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_item);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        llMain = findViewById(R.id.llMain);
        // Pads the root layout by the system bar and display cutout insets. Returning CONSUMED
        // keeps child views from applying the same insets again.
        ViewCompat.setOnApplyWindowInsetsListener(llMain, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        // The hint text is cleared when this animation ends, so the messages set by copy and save
        // disappear once it has played.
        anim = AnimationUtils.loadAnimation(this, R.anim.csds_alpha);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.d("MY", "animation start");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("MY", "animation end");
                tvHint.setText("");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.d("MY", "animation repeat");
            }
        });

        btnAds = findViewById(R.id.btnAds);
        btnAds.setOnClickListener(this);
        bannerViewCAS = findViewById(R.id.bannerView);
        // The banner stays hidden until checkINAPP finds no matching purchase and calls showAds.
        bannerViewCAS.setVisibility(View.GONE);

        // Billing callbacks arrive later and may come off the UI thread, which is why showAds and
        // buyComplete post their view changes with runOnUiThread.
        billingCreate();

        FontPlaybill = Typeface.createFromAsset(getAssets(), "fonts/playbill.ttf");
        FontTahoma = Typeface.createFromAsset(getAssets(), "fonts/tahoma.ttf");

        tvTitle = findViewById(R.id.tvTitle);
        tvHint = findViewById(R.id.tvHint);
        tvTitle.setTypeface(FontPlaybill);
        tvHint.setTypeface(FontTahoma);

        tvMaxPage = findViewById(R.id.tvMaxPage);
        ePage = findViewById(R.id.ePage);
        ePage.setTypeface(FontTahoma);
        tvMaxPage.setTypeface(FontTahoma);

        // Enter on the page field jumps straight to the typed chapter with a delta of 0. An empty
        // field is just restored to the current page.
        ePage.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // The key is consumed only when a jump happens. After restoring an empty
                    // field, false lets Enter pass on.
                    if (ePage.getText().length() > 0) {
                        setPage(Integer.valueOf(ePage.getText().toString()), 0);
                        return true;
                    } else {
                        ePage.setText(page);
                    }

                }
                return false;
            }
        });

        btnInc = findViewById(R.id.btnInc);
        tvSize = findViewById(R.id.tvSize);
        btnDec = findViewById(R.id.btnDec);
        btnInc.setOnClickListener(this);
        btnDec.setOnClickListener(this);

        btnSearch = findViewById(R.id.btnSearch);
        btnCopy = findViewById(R.id.btnCopy);
        btnSend = findViewById(R.id.btnSend);
        btnSave = findViewById(R.id.btnSave);
        btnArchiv = findViewById(R.id.btnArchiv);
        btnSearch.setOnClickListener(this);
        btnCopy.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnArchiv.setOnClickListener(this);

        btnPageNext = findViewById(R.id.btnPageNext);
        btnPageBack = findViewById(R.id.btnPageBack);
        btnPageNext.setOnClickListener(this);
        btnPageBack.setOnClickListener(this);

        // All extras arrive as strings. num_verse is parsed to an int, and 0 means no verse should
        // be scrolled to.
        objItems = getIntent();

        idBook = objItems.getStringExtra("id_book");
        book = objItems.getStringExtra("book");
        page = objItems.getStringExtra("num_chapter");
        max_page = objItems.getStringExtra("count_chapter");

        // For example, num_verse "5" sets intnPos to 5 and intnFlag to true, and the first
        // onPostExecute then selects row 4, the fifth verse.
        intnPos = Integer.valueOf(objItems.getStringExtra("num_verse"));
        if (intnPos != 0) {
            intnFlag = true;
        }

        tvTitle.setText(book);
        tvMaxPage.setText(max_page);
        ePage.setText(page);

        lvItems = findViewById(R.id.item_list);

        tSize = loadSizeText();
        tvSize.setText(String.valueOf(tSize));

        // Keeps tPos equal to the first visible row, so a reload can return near the same place
        // and the volume keys step from the visible position.
        lvItems.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d("LogsItem", "scrollState = " + scrollState);
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d("LogsItem", "scroll: firstVisibleItem = " + firstVisibleItem + ", visibleItemCount" + visibleItemCount + ", totalItemCount" + totalItemCount);
                tPos = firstVisibleItem;
            }
        });

        // The database holds only book names and bookmarks; verse text comes from XML resources.
        // Because DBHelper's onCreate and onUpgrade are empty, the tables queried here must
        // already exist in that database file.
        dbHelper = new DBHelper(this);
        db = dbHelper.getWritableDatabase();
        data = new ArrayList<Map<String, Object>>();
        // First load of the chapter. It also creates arrClick, which the click handlers and
        // setPage need.
        new LoadBibleChapter().execute();

        // sPref here is the one loadSizeText assigned earlier. A missing counter reads as 0, so a
        // review is requested then, and again whenever the counter is a multiple of 3.
        if (sPref.getInt("count_start_app", 0) % 3 == 0) {
            //отображаем окно рекомендации при определённом условии
            getReviewInfo();
        }
    }

    // Buy comps  ----------------------------------
    private static final String TAG = "BillingLifecycle";

    CASBannerView bannerViewCAS;
    MediationManager manager;

    List<ProductDetails> myProductDetailsList;
    BillingClient myBillingClient;
    BillingResult myBillingResult;
    Button btnAds;

    /**
     * Builds the client with a purchase listener that handles only the first purchase, and only
     * when the result is OK and the list is non-empty. Pending one-time purchases must be enabled
     * before build().
     */
    void billingCreate() {
        Log.d(TAG, "billingCreate: On create...");
        myBillingClient = BillingClient
                .newBuilder(ItemActivity.this)
                .setListener(new PurchasesUpdatedListener() {

                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult,
                                                   List<Purchase> purchases) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
                            handlePurchase(purchases.get(0));
                        }
                    }
                })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .build();
        // A newly built client is not connected yet, so in practice this always starts the
        // connection.
        if (!myBillingClient.isReady()) {
            billingConnection();
        }
    }

    /**
     * When setup succeeds, the product query runs next. On a disconnect it only logs the event and
     * does not reconnect here.
     */
    void billingConnection() {
        Log.d(TAG, "billingConnection: Start connection...");
        myBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponse = billingResult.getResponseCode();
                Log.d(TAG, "onBillingSetupFinished: " + billingResponse + " " + billingResult.getDebugMessage());
                if (billingResponse == BillingClient.BillingResponseCode.OK) {
                    queryDetailsParams();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected: Repeat connection...");
            }
        });
    }

    /**
     * Queries exactly one in-app product, whose id comes from the sku_id string resource.
     */
    void queryDetailsParams() {
        Log.d(TAG, "queryDetailsParams: Get queryDetailsParams...");
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(getResources().getString(R.string.sku_id))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        queryDetails(QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build());
    }

    /**
     * The query is sent even when the client is not ready; that case is only logged. Only an OK
     * response with at least one product stores the list and runs checkINAPP. In every other case
     * neither showAds nor buyComplete runs, so the banner stays hidden.
     */
    void queryDetails(QueryProductDetailsParams queryProductDetailsParams) {
        Log.d(TAG, "queryDetails: Get myProductDetailsList...");
        if (!myBillingClient.isReady()) {
            Log.e(TAG, "queryDetails: myBillingClient is not ready...");
        }
        myBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         QueryProductDetailsResult productDetailsQueryResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            List<ProductDetails> productDetailsList = productDetailsQueryResult.getProductDetailsList();
                            if (!productDetailsList.isEmpty()) {
                                Log.e(TAG, "onProductDetailsResponse: Set myProductDetailsList...");
                                myProductDetailsList = productDetailsList;
                                Log.e(TAG, "onProductDetailsResponse: productID = " + myProductDetailsList.get(0).getProductId());
                                checkINAPP();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Needs myProductDetailsList from queryDetails. Until the list is set, get(0) throws and the
     * catch drops the exception, so the tap has no visible effect.
     */
    void buy() {
        Log.e(TAG, "buy: Show buy window...");
        try {
            ProductDetails productDetails = myProductDetailsList.get(0);
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            myBillingResult = myBillingClient.launchBillingFlow(ItemActivity.this, billingFlowParams);
        } catch (Exception ignored) {
        }
    }

    /**
     * Acknowledges only purchases in the PURCHASED state that have not been acknowledged yet, and
     * hides the ads after the acknowledgement returns OK. Pending or already acknowledged
     * purchases do not reach buyComplete on this path.
     */
    void handlePurchase(Purchase purchase) {
        Log.d(TAG, "handlePurchase: acknowledgePurchase...");
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                myBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        Log.v("Onresposne", "Onresposne purchased " + billingResult.getResponseCode());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            buyComplete();
                        }
                    }
                });
            }
        }
    }

    /**
     * Looks only at the first owned in-app purchase and checks whether it includes the first
     * queried product id. A purchased match calls buyComplete; any other outcome, including an
     * empty list, calls showAds. Nothing happens if the client is not ready.
     */
    void checkINAPP() {
        Log.d(TAG, "checkINAPP: Start checkINAPP...");
        if (myBillingClient.isReady()) {
            Log.d(TAG, "checkINAPP: myBillingClient.isReady()...");
            myBillingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    (billingResult, list) -> {
                        if (!(list == null) && !list.isEmpty() && list.get(0).getProducts().contains(myProductDetailsList.get(0).getProductId())) {
                            if (list.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                Log.d(TAG, "checkINAPP: INAPP purchased...");
                                buyComplete();
                            } else {
                                Log.d(TAG, "checkINAPP: INAPP was not bought...");
                                showAds();
                            }
                        } else {
                            Log.d(TAG, "checkINAPP: INAPP was not bought...");
                            showAds();
                        }
                    }
            );
        }
    }

    /**
     * True whenever the system reports an active network. It does not test whether a remote host
     * can actually be reached.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Posted to the UI thread because checkINAPP calls it from a billing callback.
     */
    void showAds() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerViewCAS.setCasId("YOUR_CAS_ID");
                bannerViewCAS.setSize(AdSize.BANNER);
                bannerViewCAS.setAutoloadEnabled(true);
                bannerViewCAS.load();
                bannerViewCAS.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hides the banner before destroying it. Any exception thrown while posting the runnable is
     * only logged.
     */
    void buyComplete() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "buyComplete: Complete...");
                    bannerViewCAS.setVisibility(View.GONE);
                    bannerViewCAS.destroy();
                    Log.d(TAG, "buyComplete: adView.setVisibility(View.GONE) and adView.destroy()... ");
                }
            });

        } catch (Exception e) {
            Log.d(TAG, "buyComplete Exception: ..." + e.toString());
        }
    }
    // Buy comps  ----------------------------------

    protected void setPage(int p, int dp) {
        // The new chapter is the number typed in the field plus dp. Only 1 to max_page is
        // accepted. For example, with max_page 50 and a field of 50, Next gives 51, so the field
        // is reset to the current page and nothing loads.
        p = p + dp;
        if (p > Integer.valueOf(max_page) || p <= 0) {
            ePage.setText(page);
        } else {
            page = String.valueOf(p);
            ePage.setText(page);
            savePageInBook(idBook, p);
            // Clears the current selection and starts the new chapter at the top. Clearing
            // intnFlag keeps the intent's verse from being reused on this load.
            Arrays.fill(arrClick, false);
            tPos = 0;
            intnFlag = false;
            new LoadBibleChapter().execute();
        }

    }

    /**
     * Accepts sizes from 16 to 30. For example, with tSize 30, Inc gives 31, so the shown value
     * stays 30 and nothing is saved or reloaded.
     */
    protected void setSizeText(int sizeText, int dSizeText) {
        sizeText = sizeText + dSizeText;
        if (sizeText < 16 || sizeText > 30) {
            tvSize.setText(String.valueOf(tSize));
        } else {
            tSize = sizeText;
            tvSize.setText(String.valueOf(sizeText));
            saveSizeText(tSize);
            intnFlag = false;
            new LoadBibleChapter().execute();
        }
    }

    /**
     * ACTION_SENDTO with an sms: URI opens a messaging app, and the message text goes in the
     * sms_body extra.
     */
    protected void composeSmsMessage(String message, Uri smsUri) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
        intent.putExtra("sms_body", message);
        startActivity(intent);
    }

    /**
     * Looks up the book name once, from row 0's id_book, because all rows of a chapter come from
     * one resource. Each selected row then adds a line of the form "name chapter:verse text". The
     * result is empty when nothing is selected, and the name is "No name" when the lookup finds no
     * row.
     */
    protected String createMessage() {
        String connectString = "SELECT book FROM ntd_gdb_book" + " WHERE id=" + data.get(0).get("id_book").toString();
        Cursor bookCursor = db.rawQuery(connectString, null);
        String bookName = "No name";
        if (bookCursor.moveToFirst()) {
            int title = bookCursor.getColumnIndex("book");
            bookName = bookCursor.getString(title);
        }

        String messageText = "";
        for (int i = 0; i < arrClick.length; i++) {
            if (arrClick[i]) {
                messageText = messageText
                        + bookName + " " + data.get(i).get("num_chapter").toString() + ":"
                        + data.get(i).get("num_verse").toString() + " "
                        + data.get(i).get("verse").toString() + "\n";
            }
        }
        bookCursor.close();
        return messageText;
    }

    @Override
    public void onClick(View v) {
        String connectString;
        Cursor bookCursor;
        switch (v.getId()) {
            case R.id.btnAds:
                //buy!!!
                if (isOnline()) {
                    buy();
                } else {
                    Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnInc:
                setSizeText(tSize, 1);
                break;
            case R.id.btnDec:
                setSizeText(tSize, -1);
                break;
            // Next and Back count from the field's text, not from page, so an edited but
            // unconfirmed number is used as the base. For example, typing 10 and pressing Next
            // loads chapter 11.
            case R.id.btnPageNext:
                if (ePage.getText().length() > 0) {
                    setPage(Integer.valueOf(ePage.getText().toString()), 1);
                } else {
                    ePage.setText(page);
                }


                break;
            case R.id.btnPageBack:
                if (ePage.getText().length() > 0) {
                    setPage(Integer.valueOf(ePage.getText().toString()), -1);
                } else {
                    ePage.setText(page);
                }


                break;
            case R.id.btnArchiv:
                objBookmark = new Intent(this, BookmarkActivity.class);
                startActivityForResult(objBookmark, REQUEST_CODE_BOOKMARKS);
                break;
            // Opens search for the current book and, at the same time, sets this activity's own
            // result, marked close_for_search "1", for the activity that started it.
            case R.id.btnSearch:
                objSearch = new Intent(this, SearchActivity.class);
                objSearch.putExtra("id_testament", "");
                objSearch.putExtra("id_book", idBook);
                objSearch.putExtra("title", book);
                startActivityForResult(objSearch, REQUEST_CODE_SEARCH);
                Intent intentResult = new Intent();
                intentResult.putExtra("close_for_search", "1");
                setResult(RESULT_OK, intentResult);
                break;
            // The reload after copying clears every selection and grays the copy, send and save
            // buttons again.
            case R.id.btnCopy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", createMessage());
                clipboard.setPrimaryClip(clip);
                intnFlag = false;
                tvHint.setText("versi copiati");
                tvHint.startAnimation(anim);
                new LoadBibleChapter().execute();
                break;
            // The reload starts right after the messaging app opens, so the selection is already
            // cleared when the user comes back.
            case R.id.btnSend:
                intnFlag = false;
                composeSmsMessage(createMessage(), Uri.parse("sms:"));
                new LoadBibleChapter().execute();
                break;
            case R.id.btnSave:
                // only the first selected verse is saved as a bookmark
                for (int i = 0; i < arrClick.length; i++) {
                    if (arrClick[i]) {
                        // Runs one name lookup per iteration, but the break further down stops the
                        // loop after the first selected row.
                        connectString = "SELECT book FROM ntd_gdb_book" + " WHERE id=" + data.get(i).get("id_book").toString();
                        bookCursor = db.rawQuery(connectString, null);
                        String bookName = null;
                        if (bookCursor.moveToFirst()) {
                            int title = bookCursor.getColumnIndex("book");
                            bookName = bookCursor.getString(title);
                        }
                        bookCursor.close();

                        if (!(bookName == null)) {
                            // The bookmark title is bound as a parameter, while the book, chapter
                            // and verse values from the row are joined into the SQL text. No
                            // bookmark is saved if the book name lookup finds nothing, but the
                            // hint and the reload still run.
                            db.execSQL("INSERT INTO ntd_gdb_bookmark (title_bookmark, id_book, num_chapter, num_verse) VALUES (?,"
                                    + data.get(i).get("id_book").toString()
                                    + "," + data.get(i).get("num_chapter").toString()
                                    + "," + data.get(i).get("num_verse").toString() + ")",
                                    new Object[]{bookName + " " + data.get(i).get("num_chapter").toString() + ":"
                                            + data.get(i).get("num_verse").toString()});
                        }
                        intnFlag = false;
                        tvHint.setText("segnalibro");
                        tvHint.startAnimation(anim);
                        new LoadBibleChapter().execute();
                        break;
                    }

                }

                break;
        }
    }

    /**
     * Both request codes finish this activity when the child returns close_for_items "1". Any
     * other value keeps this screen open. The data parameter here is the returned intent, not the
     * verse list field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_BOOKMARKS:
                    if (Integer.valueOf(data.getStringExtra("close_for_items")) == 1) {
                        finish();
                    }
                    break;
                case REQUEST_CODE_SEARCH:
                    if (Integer.valueOf(data.getStringExtra("close_for_items")) == 1) {
                        finish();
                    }
                    break;
            }
        }
    }

    /**
     * Consumes the volume keys on key-up as well as key-down, so the system volume never changes
     * while this screen is shown.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Volume up selects tPos and only then decrements it, so the first press may select the row
     * that is already first. Volume down moves to row 1 on the very first press at the top, then
     * two rows per press; for example, tPos 4 selects row 6. The scroll listener then resets tPos
     * to the row actually shown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                lvItems.setSelection(tPos--);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (tPos == 0 && firstScroll) {
                    tPos++;
                    firstScroll = false;
                } else {
                    tPos = tPos + 2;
                }

                lvItems.setSelection(tPos);

                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection opened in onCreate is released with the screen; no load reads it.
        dbHelper.close();
    }

    /**
     * Opens the database file "dbBibleGDB" at version 1. Its empty callbacks mean it never creates
     * or migrates tables.
     */
    class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context) {
            // конструктор суперкласса
            super(context, "dbBibleGDB", null, 1);
        }

        public void onCreate(SQLiteDatabase db) {
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * onPreExecute shows a progress dialog that cannot be cancelled. doInBackground fills a new
     * data list from the chapter's XML resource. onPostExecute, on the UI thread, resets the
     * selection state and the buttons and installs a new adapter.
     */
    class LoadBibleChapter extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ItemActivity.this);
            pDialog.setMessage("Caricamento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... strings)
        {
            // A fresh list: the adapter shown meanwhile keeps the old one until onPostExecute.
            data = new ArrayList<Map<String, Object>>();

            // Keeps the text of the most recent TEXT event and assigns it when a matching field
            // tag closes; each closing verse tag then emits a row. arrData is reused between
            // verses, so a verse that lacks a field takes that field's value from the previous
            // verse.
            XmlPullParser xpp = null;
            try {
                xpp = prepareXpp(idBook, page);
                String[] arrData = new String[5];
                String bufTag = null;
                String _tag_id = "id";
                String _tag_id_book = "id_book";
                String _tag_num_chapter = "num_chapter";
                String _tag_num_verse = "num_verse";
                String _tag_text_verse = "text_verse";
                String _tag_verse = "verse";
                while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {

                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG:
                            break;
                        case XmlPullParser.TEXT:
                            bufTag = xpp.getText();
                            break;
                        case XmlPullParser.END_TAG:
                            if (xpp.getName().equals(_tag_id)) {
                                arrData[0] = bufTag;
                            }
                            if (xpp.getName().equals(_tag_id_book)) {
                                arrData[1] = bufTag;
                            }
                            if (xpp.getName().equals(_tag_num_chapter)) {
                                arrData[2] = bufTag;
                            }
                            if (xpp.getName().equals(_tag_num_verse)) {
                                arrData[3] = bufTag;
                            }
                            // The text_verse field is stored under the map key "verse", which the
                            // adapter binds to tvVerse.
                            if (xpp.getName().equals(_tag_text_verse)) {
                                arrData[4] = bufTag;
                            }
                            if (xpp.getName().equals(_tag_verse)) {
                                Log.d("LogsItem", "DATA: " + arrData[0] + "," + arrData[1] + "," + arrData[2] + ",'" + arrData[3] + ",'" + arrData[4]);
                                Map<String, Object> m = new HashMap<String, Object>();
                                m.put("id", arrData[0]);
                                m.put("id_book", arrData[1]); // id_book
                                m.put("num_chapter", arrData[2]); // num_chapter
                                m.put("num_verse", arrData[3]); // num_verse
                                m.put("verse", arrData[4]); // verse
                                data.add(m);
                            }
                            break;
                        default:
                            break;
                    }
                    // next() moves to the following event. A parse or IO exception ends the loop
                    // early, and the rows collected so far are kept.
                    xpp.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ((XmlResourceParser) xpp).close();
            return null;
        }

        public XmlPullParser prepareXpp(String idBook, String chapter) {
            // The chapter resource is named from book and chapter, e.g. idBook "3" and chapter "12"
            // give bgdb_3_12. Every chapter from 1 to max_page must exist as such an XML resource.
            return getResources().getXml(getResources().getIdentifier("bgdb_" + idBook + "_" + chapter, "xml", getPackageName()));
        }

        @Override
        protected void onPostExecute(String result) {
            // One selection flag per row of the new data, even when parsing stopped early on an
            // exception. It is replaced here, with the adapter, so the old list never reads a
            // shorter one, and every selection is cleared on each reload.
            arrClick = new Boolean[data.size()];
            Arrays.fill(arrClick, false);
            // The selection is empty after a reload, so copy, send and save start grayed and
            // disabled.
            pDialog.dismiss();
            btnCopy.setBackgroundResource(getResources().getIdentifier("img_btn_copy_gray", "drawable", getPackageName()));
            btnCopy.setEnabled(false);
            btnSend.setBackgroundResource(getResources().getIdentifier("img_btn_send_gray", "drawable", getPackageName()));
            btnSend.setEnabled(false);
            btnSave.setBackgroundResource(getResources().getIdentifier("img_btn_save_gray", "drawable", getPackageName()));
            btnSave.setEnabled(false);

            // onPostExecute already runs on the UI thread, so runOnUiThread executes this block
            // right away.
            runOnUiThread(new Runnable() {
                public void run() {

                    final String[] from = new String[]{"id", "id_book", "num_chapter", "num_verse", "verse"};
                    final int[] to = new int[]{R.id.tvId, R.id.tvId_book, R.id.tvNum_chapter, R.id.tvNum_verse, R.id.tvVerse};

                    // SimpleAdapter binds the five row keys to the row's text views. getView then
                    // builds the visible verse button from the bound verse number and text.
                    SimpleAdapter adapter = new SimpleAdapter(ItemActivity.this, data, R.layout.list_item,
                            from, to) {
                        @Override
                        public View getView(final int position, View convertView, ViewGroup parent) {
                            ViewGroup row = (ViewGroup) super.getView(position, convertView, parent);
                            TextView tvNum_verse = row.findViewById(R.id.tvNum_verse);
                            TextView tvVerse = row.findViewById(R.id.tvVerse);
                            final Button btnVerse = row.findViewById(R.id.btnVerse);

                            // For example, verse number 3 becomes a bold "3" followed by the verse
                            // text. The verse text is parsed as HTML as well.
                            btnVerse.setText(Html.fromHtml("<b>" + tvNum_verse.getText().toString() + "</b> " + tvVerse.getText().toString()));
                            // Tagging the button with its position means the click handler flips
                            // the flag of the row it shows now, even when a recycled row is reused
                            // for a different position.
                            btnVerse.setTag(position);
                            if (arrClick[position]) {
                                btnVerse.setBackgroundColor(getResources().getColor(R.color.white));
                            } else {
                                btnVerse.setBackgroundResource(getResources().getIdentifier("img_btn_none", "drawable", getPackageName()));
                            }
                            btnVerse.setTextSize(tSize);
                            btnVerse.setTypeface(FontTahoma);

                            // Flips this row's flag and recolors the button, then scans all flags.
                            // Copy, send and save are enabled exactly when at least one verse is
                            // selected.
                            btnVerse.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if (arrClick[(int) v.getTag()]) {
                                        btnVerse.setBackgroundResource(getResources().getIdentifier("img_btn_none", "drawable", getPackageName()));
                                        arrClick[(int) v.getTag()] = false;
                                    } else {
                                        btnVerse.setBackgroundColor(getResources().getColor(R.color.white));
                                        arrClick[(int) v.getTag()] = true;
                                    }

                                    Boolean anySelected = false;
                                    for (int i = 0; i < arrClick.length; i++) {
                                        if (arrClick[i]) {
                                            anySelected = true;
                                            break;
                                        }
                                    }
                                    if (anySelected) {
                                        btnCopy.setBackgroundResource(getResources().getIdentifier("btn_copy_selector", "drawable", getPackageName()));
                                        btnCopy.setEnabled(true);
                                        btnSend.setBackgroundResource(getResources().getIdentifier("btn_send_selector", "drawable", getPackageName()));
                                        btnSend.setEnabled(true);
                                        btnSave.setBackgroundResource(getResources().getIdentifier("btn_save_selector", "drawable", getPackageName()));
                                        btnSave.setEnabled(true);
                                    } else {
                                        btnCopy.setBackgroundResource(getResources().getIdentifier("img_btn_copy_gray", "drawable", getPackageName()));
                                        btnCopy.setEnabled(false);
                                        btnSend.setBackgroundResource(getResources().getIdentifier("img_btn_send_gray", "drawable", getPackageName()));
                                        btnSend.setEnabled(false);
                                        btnSave.setBackgroundResource(getResources().getIdentifier("img_btn_save_gray", "drawable", getPackageName()));
                                        btnSave.setEnabled(false);
                                    }
                                }
                            });
                            return row;
                        }

                    };

                    lvItems.setAdapter(adapter);

                    // On the first load the target verse's zero-based row is intnPos minus 1; for
                    // example, verse 5 gives row 4. On later loads a non-zero tPos is moved one
                    // row down, so a resize with row 10 first selects row 11. A tPos of 0 stays at
                    // the top.
                    if (intnFlag) {
                        intnPos--;
                        tPos = intnPos;
                    } else if (tPos != 0) {
                        tPos++;
                    }
                    lvItems.setSelection(tPos);
                }
            });
        }
    }
}

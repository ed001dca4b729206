/*
 * Shows a policy screen with two buttons. The first opens the privacy policy page in a browser
 * through an ACTION_VIEW intent. The second records acceptance in shared preferences, starts the
 * book list with the title and id_testament extras this screen received, and finishes so that
 * going back does not return here.
 */
package by.welveto.prj_bibbia_gdb;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class PolicyActivity extends Activity implements View.OnClickListener {

    /**
     * Key whose int value 1 marks the policy as accepted; only the continue button writes it.
     */
    final String SAVED_READ_POLICY = "saved_read_policy";
    SharedPreferences sPref;
    public static final String APP_PREFERENCES = "00x00888gdb_settings";
    Button btnRead, btnContinue;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_policy);

        btnRead = findViewById(R.id.btnRead);
        btnContinue = findViewById(R.id.btnContinue);
        btnRead.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
    }

    protected void saveReadPolicy(int status) {
        sPref = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);

        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(SAVED_READ_POLICY, status);
        // commit writes synchronously, so the flag is stored before the next activity starts.
        ed.commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnRead) {
            Uri uriUrl = Uri.parse("https://policy.example/privacy");
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            startActivity(launchBrowser);
        } else if (id == R.id.btnContinue) {
            saveReadPolicy(1);
            Intent objIntent = getIntent();
            Intent intCtgr = new Intent(this, CtgrActivity.class);
            // Both extras are passed through unchanged, as CtgrActivity reads them for its header
            // and its query.
            intCtgr.putExtra("title", objIntent.getStringExtra("title"));
            intCtgr.putExtra("id_testament", objIntent.getStringExtra("id_testament"));
            startActivity(intCtgr);
            finish();
        }
    }
}

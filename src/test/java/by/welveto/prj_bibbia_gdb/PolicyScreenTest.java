/*
 * Checks the policy screen that the first testament tap shows. Reading it opens an https page and
 * records nothing. Continue stores 1 under saved_read_policy, finishes the screen and opens the
 * New Testament book list.
 */
package by.welveto.prj_bibbia_gdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;

public class PolicyScreenTest extends AppTestBase {

    int policyRead(Context context) {
        return context.getSharedPreferences(PolicyActivity.APP_PREFERENCES, Context.MODE_PRIVATE)
                .getInt("saved_read_policy", 0);
    }

    @Test
    public void readOpensThePageAndContinueRecordsItAndOpensTheBooks() throws Exception {
        PolicyActivity policy = click(launch(), R.id.btnNewT);

        policy.findViewById(R.id.btnRead).performClick();
        Intent page = shadowOf(policy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https", page.getData().getScheme());
        assertEquals(0, policyRead(policy));

        CtgrActivity books = click(policy, R.id.btnContinue);
        assertEquals(1, policyRead(policy));
        assertTrue(policy.isFinishing());
        assertEquals("Nuovo Testamento", books.getIntent().getStringExtra("title"));
        assertEquals("2", books.idTestament);
    }
}

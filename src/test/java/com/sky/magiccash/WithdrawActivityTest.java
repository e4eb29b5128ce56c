/*
 * Robolectric tests for WithdrawActivity: the UPI or bank method switch, the order of its input
 * checks, balances for a signed-in user, and the bottom buttons. withdraw() seeds the local
 * winning balance, builds the screen and drains the looper so any user-document read has landed.
 * withdrawClicked turns each Withdraw click into one string, either the toast or the text of a
 * newly shown dialog, so each check compares directly.
 */
package com.sky.magiccash;

import static com.sky.magiccash.TestSupport.prefs;
import static com.sky.magiccash.TestSupport.signIn;
import static com.sky.magiccash.TestSupport.started;
import static com.sky.magiccash.TestSupport.texts;
import static com.sky.magiccash.TestSupport.userDocument;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static WithdrawActivity withdraw(int winning) {
        prefs().edit().putInt("winningBalance", winning).apply();
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        TestSupport.idle();
        return withdraw;
    }

    private static void enter(WithdrawActivity withdraw, int field, String text) {
        ((EditText) withdraw.findViewById(field)).setText(text);
    }

    /** Withdraw clicked: the toast it shows, or the notice dialog's text. */
    private static String withdrawClicked(WithdrawActivity withdraw) {
        // The dialog from before the click is remembered and the toasts are cleared, so an older
        // dialog or toast is never taken for this click's answer.
        Dialog before = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        withdraw.findViewById(R.id.btnWithdraw).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        // Dialog texts are joined with | so that contains can look for a single line.
        if (notice != null && notice != before) return String.join("|", texts(notice.getWindow().getDecorView()));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void methodSwitchShowsTheBankForm() {
        WithdrawActivity withdraw = withdraw(0);
        EditText first = withdraw.findViewById(R.id.etFirstField);
        View ifsc = withdraw.findViewById(R.id.etIfscCode);

        // Bank mode changes the first field's hint, shows the IFSC field and swaps the two card
        // backgrounds. UPI mode restores the hint and hides IFSC.
        withdraw.findViewById(R.id.cardBank).performClick();
        assertEquals("Enter Account Number", first.getHint().toString());
        assertEquals(View.VISIBLE, ifsc.getVisibility());
        assertEquals(R.drawable.bg_plan_selected,
                shadowOf(withdraw.findViewById(R.id.cardBank).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_plan_default,
                shadowOf(withdraw.findViewById(R.id.cardUpi).getBackground()).getCreatedFromResId());

        withdraw.findViewById(R.id.cardUpi).performClick();
        assertEquals("Enter UPI ID", first.getHint().toString());
        assertEquals(View.GONE, ifsc.getVisibility());
    }

    @Test
    public void checksRunInOrderAndEndWithTheNotice() {
        WithdrawActivity withdraw = withdraw(450);
        // Each click stops at the first failing check, so the fields are filled one at a time. The
        // order is destination, then IFSC in bank mode, amount present, amount valid, a minimum of
        // 500, then enough winnings. Eleven nines exceed the int range of 2,147,483,647.
        assertEquals("Please enter UPI ID", withdrawClicked(withdraw));

        withdraw.findViewById(R.id.cardBank).performClick();
        assertEquals("Please enter Account Number", withdrawClicked(withdraw));
        enter(withdraw, R.id.etFirstField, "123456789012");
        assertEquals("Please enter IFSC Code", withdrawClicked(withdraw));
        enter(withdraw, R.id.etIfscCode, "SBIN0001234");
        assertEquals("Please enter Amount", withdrawClicked(withdraw));
        enter(withdraw, R.id.etAmount, "99999999999");
        assertEquals("Please enter a valid Amount", withdrawClicked(withdraw));
        enter(withdraw, R.id.etAmount, "300");
        // 300 is below the 500 minimum, which arrives as a dialog rather than a toast; hence
        // contains is used.
        assertTrue(withdrawClicked(withdraw).contains("Minimum Withdraw is 500"));
        enter(withdraw, R.id.etAmount, "500");
        // With 450 won, 500 passes the minimum check but exceeds the balance.
        assertEquals("Insufficient winning balance", withdrawClicked(withdraw));

        // With 600 won, a UPI request for 500 passes every check and ends on the notice dialog,
        // which again mentions the 500 minimum.
        WithdrawActivity rich = withdraw(600);
        enter(rich, R.id.etFirstField, "asha@upi");
        enter(rich, R.id.etAmount, "500");
        assertTrue(withdrawClicked(rich).contains("Minimum Withdraw is 500"));
    }

    @Test
    public void signedInUserSeesTheStoredBalances() throws Exception {
        signIn("asha@example.com", "Asha Rao");
        userDocument().put("walletBalance", 70);
        // The stored balances override the seeded local 0, and the stored winning balance is also
        // written back into preferences.
        userDocument().put("winningBalance", 520);

        WithdrawActivity withdraw = withdraw(0);

        assertEquals("₹70", ((TextView) withdraw.findViewById(R.id.tvWallet)).getText().toString());
        assertEquals("₹520", ((TextView) withdraw.findViewById(R.id.tvWinning)).getText().toString());
        assertEquals(520, prefs().getInt("winningBalance", 0));
    }

    @Test
    public void bottomButtonsGoHomeAndToTheProfile() throws Exception {
        WithdrawActivity withdraw = withdraw(0);

        withdraw.findViewById(R.id.btnHome).performClick();
        Intent home = shadowOf(withdraw).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, so adding any other flag to this
        // Intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());

        withdraw.findViewById(R.id.btnProfile).performClick();
        assertEquals(ProfileActivity.class, started(withdraw));
    }
}

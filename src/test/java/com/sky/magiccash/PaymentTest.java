/*
 * Robolectric tests for the purchase path: Home's More Spin button, a plan in MoreSpinActivity,
 * then ManualPaymentActivity. choosePlan passes each started Intent into the next built activity,
 * so the plan extras arrive exactly as the app sends them. The payment screen reads its UPI ID and
 * QR image URL from settings/manualGateway when created, so tests that need them write that
 * document before building the screen. Other tests cover live UTR validation and the pending
 * request written under manual_payments for the signed-in user.
 */
package com.sky.magiccash;

import static com.sky.magiccash.TestSupport.idle;
import static com.sky.magiccash.TestSupport.signIn;
import static com.sky.magiccash.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** Home's "More Spin", then the plan at this place in the list: the payment screen it opens. */
    private static ManualPaymentActivity choosePlan(int plan) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnMoreSpin).performClick();
        // The Intent that Home started is handed to buildActivity, so MoreSpinActivity runs as if
        // Home had launched it.
        MoreSpinActivity moreSpin = Robolectric.buildActivity(MoreSpinActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ViewGroup plans = moreSpin.findViewById(R.id.planList);
        // The plan buttons are the last PLANS.length children of the list. With 3 plans and, for
        // example, 4 children, plan 1 is child 4 - 3 + 1 = 2.
        plans.getChildAt(plans.getChildCount() - MoreSpinActivity.PLANS.length + plan).performClick();
        ManualPaymentActivity payment = Robolectric.buildActivity(ManualPaymentActivity.class,
                shadowOf(moreSpin).getNextStartedActivity()).setup().get();
        // Draining the looper lets the settings read made at creation reach the screen before any
        // assertion.
        idle();
        return payment;
    }

    /** settings/manualGateway as the admin writes it, with the QR image from a local file. */
    private static void writeGateway() {
        Map<String, Object> gateway = new HashMap<>();
        gateway.put("upiId", "magiccash@upi");
        // A file URI to a drawable in the source tree lets the QR load without network access. The
        // relative path only resolves when tests run from the module directory.
        gateway.put("qrImageUrl", new File("src/main/res/drawable-nodpi/wheel.png").toURI().toString());
        // merge creates the document if it is absent. The document must be written before
        // choosePlan, because a screen already built does not pick up the values.
        FirebaseFirestore.getInstance().collection("settings").document("manualGateway").set(gateway, SetOptions.merge());
    }

    private static void waitForQr(ManualPaymentActivity payment) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, which is about five seconds. Each idle lets work
        // posted back to the main thread apply the image. If the image never arrives, the loop
        // simply ends and the caller's assertion fails.
        for (int i = 0; i < 100 && ((ImageView) payment.findViewById(R.id.ivQrCode)).getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static void type(ManualPaymentActivity payment, String text) {
        ((EditText) payment.findViewById(R.id.etUtrNumber)).setText(text);
    }

    private static CharSequence utrError(ManualPaymentActivity payment) {
        return ((EditText) payment.findViewById(R.id.etUtrNumber)).getError();
    }

    @Test
    public void chosenPlanOpensPaymentWithItsDetails() {
        ManualPaymentActivity payment = choosePlan(1);

        Intent intent = payment.getIntent();
        assertEquals("plan_250", intent.getStringExtra("planId"));
        assertEquals("25 Spins", intent.getStringExtra("planTitle"));
        assertEquals(25, intent.getIntExtra("planSpins", 0));
        assertEquals("₹250", ((TextView) payment.findViewById(R.id.tvAmountHeader)).getText().toString());
    }

    @Test
    public void gatewayShowsTheUpiIdAndLoadsTheQr() throws Exception {
        writeGateway();
        ManualPaymentActivity payment = choosePlan(0);

        assertEquals("magiccash@upi", ((TextView) payment.findViewById(R.id.tvUpiId)).getText().toString());
        // The loading overlay must be hidden once the gateway values have arrived.
        assertEquals(View.GONE, payment.findViewById(R.id.loadingOverlay).getVisibility());
        waitForQr(payment);
        assertNotNull(((ImageView) payment.findViewById(R.id.ivQrCode)).getDrawable());
    }

    @Test
    public void copyUpiIdOnceItHasLoaded() throws Exception {
        ManualPaymentActivity payment = choosePlan(0);
        payment.findViewById(R.id.btnCopyUpi).performClick();
        // With no gateway document the UPI ID is not loaded yet, so copy only shows the loading
        // toast. A new screen is built after the write, because this one had already read the
        // settings.
        assertEquals("UPI ID load ho raha hai...", ShadowToast.getTextOfLatestToast());

        writeGateway();
        payment = choosePlan(0);
        payment.findViewById(R.id.btnCopyUpi).performClick();
        ClipboardManager clipboard = (ClipboardManager) payment.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("magiccash@upi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("✅ UPI ID copied!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveQrOnceItHasLoaded() throws Exception {
        ManualPaymentActivity payment = choosePlan(0);
        payment.findViewById(R.id.btnDownloadQr).performClick();
        // Before the QR has loaded, saving only shows the loading toast.
        assertEquals("QR loading...", ShadowToast.getTextOfLatestToast());

        writeGateway();
        payment = choosePlan(0);
        waitForQr(payment);
        payment.findViewById(R.id.btnDownloadQr).performClick();
        assertEquals("✅ QR saved to Gallery!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void utrIsUpperCasedAndCheckedAsTyped() {
        ManualPaymentActivity payment = choosePlan(0);

        // Text is upper-cased as it is typed, and the error is refreshed on every change. Six
        // characters is too short, a hyphen is not alphanumeric, and twelve digits pass.
        type(payment, "abc123");
        assertEquals("ABC123", ((EditText) payment.findViewById(R.id.etUtrNumber)).getText().toString());
        assertNotNull(utrError(payment));
        type(payment, "ABC-1234567890");
        assertNotNull(utrError(payment));
        type(payment, "412345678901");
        assertNull(utrError(payment));

        // Submitting a five-character UTR sets the error that states the 10 to 22 character rule.
        type(payment, "12345");
        payment.findViewById(R.id.btnSubmitUtr).performClick();
        assertEquals("Valid UTR daalo (10–22 alphanumeric, e.g. 123456789012)", utrError(payment).toString());
    }

    @Test
    public void validUtrIsSubmittedForTheSignedInUser() throws Exception {
        signIn("asha@example.com", "Asha Rao");
        ManualPaymentActivity payment = choosePlan(2);

        type(payment, "412345678901");
        payment.findViewById(R.id.btnSubmitUtr).performClick();
        idle();

        Map<String, Object> request = null;
        // The request's document id is not known here, so the loop accepts any path under
        // manual_payments. Amount 500 and 50 spins come from plan 2, the third row of PLANS.
        for (Map.Entry<String, Map<String, Object>> doc : store().entrySet()) {
            if (doc.getKey().startsWith("manual_payments/")) request = doc.getValue();
        }
        assertEquals("412345678901", request.get("utrNumber"));
        assertEquals("pending", request.get("status"));
        assertEquals(500, request.get("amount"));
        assertEquals("plan_500", request.get("planId"));
        assertEquals(50, request.get("planSpins"));
        assertEquals("Asha Rao", request.get("userName"));
        assertEquals("asha@example.com", request.get("userEmail"));
        assertTrue(request.containsKey("date") && request.containsKey("time") && request.containsKey("createdAt"));
        // After the write, the success banner is shown and the UTR field is disabled against a
        // second entry.
        assertEquals(View.VISIBLE, payment.findViewById(R.id.successBanner).getVisibility());
        assertFalse(payment.findViewById(R.id.etUtrNumber).isEnabled());

        // Play Now must open HomeActivity and finish the payment screen.
        payment.findViewById(R.id.btnPlayNow).performClick();
        Intent home = shadowOf(payment).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(payment.isFinishing());
    }

    @Test
    public void submitWithNobodySignedInAsksToSignInAgain() throws Exception {
        // Nobody is signed in, so submit must show the session toast and write nothing under
        // manual_payments.
        ManualPaymentActivity payment = choosePlan(0);

        type(payment, "412345678901");
        payment.findViewById(R.id.btnSubmitUtr).performClick();
        idle();

        assertEquals("Session expire — dobara login karo", ShadowToast.getTextOfLatestToast());
        assertTrue(store().keySet().stream().noneMatch(path -> path.startsWith("manual_payments/")));
    }
}

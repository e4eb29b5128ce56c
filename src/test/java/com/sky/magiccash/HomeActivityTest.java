/*
 * Robolectric tests for HomeActivity: starting balances, what a spin costs and pays, the
 * low-wallet popup, the delayed permission request and the navigation buttons. Each test clears
 * sign-in and the document store, then seeds preferences or the user document before building the
 * screen, because the screen reads both when it is created. A spin is finished by advancing the
 * main looper 3.5 seconds of virtual time; the win is then read back from preferences.
 */
package com.sky.magiccash;

import static com.sky.magiccash.TestSupport.prefs;
import static com.sky.magiccash.TestSupport.signIn;
import static com.sky.magiccash.TestSupport.started;
import static com.sky.magiccash.TestSupport.store;
import static com.sky.magiccash.TestSupport.texts;
import static com.sky.magiccash.TestSupport.userDocument;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static HomeActivity home() {
        // setup() drives create, start and resume. The idle that follows runs work posted during
        // startup, such as the user-document read, before any assertion looks at the screen.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.idle();
        return home;
    }

    private static HomeActivity home(int wallet, int winning, int spins) {
        // isFirstTime is set false so the seeded values are the ones shown, instead of the
        // first-run ₹55 seen in firstRunGivesFiftyFiveToSpend.
        prefs().edit().putBoolean("isFirstTime", false).putInt("walletBalance", wallet)
                .putInt("winningBalance", winning).putInt("spinCount", spins).apply();
        return home();
    }

    /** Spin, let the wheel stop, and return the winning balance. */
    private static int spin(HomeActivity home) {
        home.findViewById(R.id.btnSpin).performClick();
        // 3500 ms of virtual time lets the wheel stop and the win be stored. A default of -1 makes
        // an unwritten balance fail every range check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        return prefs().getInt("winningBalance", -1);
    }

    private static String shown(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunGivesFiftyFiveToSpend() {
        HomeActivity home = home();

        assertEquals("₹55", shown(home, R.id.tvWallet));
        assertEquals("₹0", shown(home, R.id.tvWinning));
    }

    @Test
    public void signedInBalancesReplaceLocalOnesWhenTheirWalletIsAboveZero() throws Exception {
        signIn("asha@example.com", "Asha Rao");
        // A stored wallet of 0 leaves the local ₹55 on screen. Once the stored wallet is 80, both
        // stored balances replace the local ones.
        userDocument().put("walletBalance", 0);
        assertEquals("₹55", shown(home(), R.id.tvWallet));

        userDocument().put("walletBalance", 80);
        userDocument().put("winningBalance", 230);
        HomeActivity home = home();

        assertEquals("₹80", shown(home, R.id.tvWallet));
        assertEquals("₹230", shown(home, R.id.tvWinning));
    }

    @Test
    public void spinCostsTenAndAddsTheWinToTheSignedInUser() throws Exception {
        signIn("asha@example.com", "Asha Rao");
        HomeActivity home = home();

        int winning = spin(home);

        // A fresh ₹55 wallet minus the ₹10 spin cost leaves ₹45. The first win from nothing must
        // land in 60..140.
        assertEquals("₹45", shown(home, R.id.tvWallet));
        assertTrue(winning >= 60 && winning <= 140);
        assertEquals("₹" + winning, shown(home, R.id.tvWinning));
        // The result dialog must name the same amount that was stored and shown.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("₹" + winning));
        Map<String, Object> user = userDocument();
        assertEquals(45, user.get("walletBalance"));
        assertEquals(winning, user.get("winningBalance"));
        assertEquals(1, user.get("spinCount"));
    }

    @Test
    public void leavingDuringASpinKeepsTheWinForTheNextScreen() {
        // The spin starts and the activity is destroyed before the wheel stops. The next instance
        // must still receive the win, but no result dialog may appear.
        ActivityController<HomeActivity> leaving = Robolectric.buildActivity(HomeActivity.class).setup();
        leaving.get().findViewById(R.id.btnSpin).performClick();
        leaving.pause().stop().destroy();

        HomeActivity home = home();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));

        int winning = prefs().getInt("winningBalance", 0);
        assertTrue(winning >= 60);
        assertEquals("₹" + winning, shown(home, R.id.tvWinning));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void spinCreatesTheUserDocumentWhenItIsMissing() throws Exception {
        signIn("asha@example.com", "Asha Rao");
        // Clearing the store after sign-in removes the user document, so the spin has to create it
        // rather than update it.
        store().clear();

        int winning = spin(home());

        assertEquals(winning, userDocument().get("winningBalance"));
        assertEquals(45, userDocument().get("walletBalance"));
    }

    @Test
    public void spinRulesLeadTheWinningsThroughTheirRanges() {
        HomeActivity home = home(100, 0, 0);
        // These are the cumulative winnings expected after each of six spins starting from 0. The
        // fourth range ends at 399 and the fifth starts at 401, so a total of exactly 400 fails.
        // The sixth range only requires staying between 270 and 499.
        int[][] ranges = {{60, 140}, {140, 240}, {220, 340}, {320, 399}, {401, 499}, {270, 499}};
        for (int[] range : ranges) {
            int winning = spin(home);
            assertTrue(winning + " outside " + range[0] + ".." + range[1], winning >= range[0] && winning <= range[1]);
        }
        // The spin counter in preferences must advance once per spin, even though the same
        // activity instance is reused.
        assertEquals(6, prefs().getInt("spinCount", 0));
    }

    @Test
    public void capsKeepWinningsUnder500AndAtLeast270AfterTheFifthSpin() {
        // Starting at 495, the next win is cut to 499. With 100 won after five spins, the sixth
        // spin lands on exactly 270.
        assertEquals(499, spin(home(100, 495, 0)));
        assertEquals(270, spin(home(100, 100, 5)));
    }

    @Test
    public void tooLittleInTheWalletOffersMoreSpins() throws Exception {
        // ₹5 is below the ₹10 cost, so the click opens the popup and the wallet stays at ₹5.
        HomeActivity home = home(5, 0, 0);
        home.findViewById(R.id.btnSpin).performClick();

        View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(popup).contains("Insufficient Spins!"));
        assertEquals("₹5", shown(home, R.id.tvWallet));

        ArrayList<View> addSpins = new ArrayList<>();
        // findViewsWithText collects every view whose text contains the phrase; the first match is
        // clicked and must open MoreSpinActivity.
        popup.findViewsWithText(addSpins, "Add Spins", View.FIND_VIEWS_WITH_TEXT);
        addSpins.get(0).performClick();
        assertEquals(MoreSpinActivity.class, started(home));
    }

    @Test
    public void notificationPermissionIsAskedThreeSecondsAfterStart() {
        HomeActivity home = home();
        // Nothing is requested at creation. After exactly three seconds of looper time, the first
        // requested permission must be POST_NOTIFICATIONS.
        assertNull(shadowOf(home).getLastRequestedPermission());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        HomeActivity home = home();
        // The two arrays pair by index, and both the withdraw button and the wallet tab lead to
        // WithdrawActivity. started() takes each Intent off the queue, so every click is checked
        // only against the screen it just opened.
        int[] buttons = {R.id.btnMoreSpin, R.id.btnWithdraw, R.id.btnWalletNav, R.id.btnProfile};
        Class<?>[] screens = {MoreSpinActivity.class, WithdrawActivity.class, WithdrawActivity.class, ProfileActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], started(home));
        }
    }
}

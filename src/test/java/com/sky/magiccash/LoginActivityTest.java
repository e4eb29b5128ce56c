/*
 * Robolectric tests for LoginActivity's Google sign-in. Each test goes through TestSupport.login,
 * which answers the account chooser with an Intent carrying email and name extras, or cancels it.
 * The tests check the toast, the hand-off to HomeActivity and the user document stored under users
 * by uid. Local balances are copied into a new document, while a stored document's balances win
 * over local ones on a later sign-in.
 */
package com.sky.magiccash;

import static com.sky.magiccash.TestSupport.login;
import static com.sky.magiccash.TestSupport.prefs;
import static com.sky.magiccash.TestSupport.signIn;
import static com.sky.magiccash.TestSupport.started;
import static com.sky.magiccash.TestSupport.store;
import static com.sky.magiccash.TestSupport.userDocument;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void chosenAccountIsSignedInSavedAndTakenHome() throws Exception {
        // These local balances are set before sign-in and must be copied into the newly created
        // user document.
        prefs().edit().putInt("walletBalance", 35).putInt("winningBalance", 120).apply();

        LoginActivity login = signIn("asha@example.com", "Asha Rao");

        assertEquals("Login Successful", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class, started(login));
        assertTrue(login.isFinishing());
        Map<String, Object> user = userDocument();
        assertEquals("Asha Rao", user.get("name"));
        assertEquals("asha@example.com", user.get("email"));
        // The chooser answer carries no phone, so the stored phone is a dash.
        assertEquals("—", user.get("phone"));
        // Both timestamps are stored as Date values.
        assertTrue(user.get("createdAt") instanceof Date);
        assertTrue(user.get("lastLogin") instanceof Date);
        assertEquals(35, user.get("walletBalance"));
        assertEquals(120, user.get("winningBalance"));
    }

    @Test
    public void signingInOnANewDeviceKeepsTheStoredBalances() throws Exception {
        signIn("asha@example.com", "Asha Rao");
        Map<String, Object> user = userDocument();
        user.put("walletBalance", 300);
        user.put("winningBalance", 200);
        String path = "users/" + FirebaseAuth.getInstance().getCurrentUser().getUid();
        // reset signs out and empties the store. Putting the saved document back at the same path
        // leaves it as the only stored copy, so the second sign-in must keep 300 and 200 instead
        // of overwriting them.
        TestSupport.reset();
        store().put(path, user);

        signIn("asha@example.com", "Asha Rao");

        assertEquals(300, userDocument().get("walletBalance"));
        assertEquals(200, userDocument().get("winningBalance"));
    }

    @Test
    public void cancelledChooserSignsNobodyIn() throws Exception {
        // A null answer is delivered as RESULT_CANCELED, so nobody is signed in and no screen is
        // started.
        LoginActivity login = login(null);

        assertEquals("Google Sign-In Failed", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(started(login));
    }

    @Test
    public void signedInUserGoesStraightHome() throws Exception {
        signIn("asha@example.com", "Asha Rao");

        // With a user already signed in, a fresh LoginActivity must forward to HomeActivity and
        // finish without any click.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(HomeActivity.class, started(login));
        assertTrue(login.isFinishing());
    }
}

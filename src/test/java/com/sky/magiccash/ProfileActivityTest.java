/*
 * Opens the profile screen from Home's profile button, using the Intent that Home started. It
 * checks that the screen shows the name, email and dash phone that sign-in stored in the user
 * document. idle() after building lets the read's success listener fill the views before they are
 * checked.
 */
package com.sky.magiccash;

import static com.sky.magiccash.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void profileShowsTheSignedInUserAsStored() {
        signIn("asha@example.com", "Asha Rao");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnProfile).performClick();

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TestSupport.idle();

        assertEquals("Asha Rao", ((TextView) profile.findViewById(R.id.tvName)).getText().toString());
        assertEquals("asha@example.com", ((TextView) profile.findViewById(R.id.tvEmail)).getText().toString());
        assertEquals("—", ((TextView) profile.findViewById(R.id.tvPhone)).getText().toString());
    }
}

/*
 * Helpers shared by the Robolectric tests. reset and store reach private fields of FirebaseAuth
 * and FirebaseFirestore by reflection: one clears the signed-in user, the other exposes the
 * document map keyed by paths such as users/{uid}. login drives LoginActivity through its chooser
 * result. The remaining helpers wrap the app's preferences file, the main looper, the last started
 * activity and the texts in a view tree.
 */
package com.sky.magiccash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Steps the tests share: the app's sign-in, the stand-ins' store, the main looper, what a screen shows. */
final class TestSupport {

    /** The stand-ins keep their state in static fields, which outlive a test: each test starts signed out with an empty store. */
    static void reset() throws Exception {
        store().clear();
        // getDeclaredField only finds a field declared on FirebaseAuth itself. If that field is
        // renamed, every test fails here with NoSuchFieldException.
        Field user = FirebaseAuth.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        user.set(FirebaseAuth.getInstance(), null);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Map<String, Object>> store() throws Exception {
        Field documents = FirebaseFirestore.class.getDeclaredField("documents");
        documents.setAccessible(true);
        // The field's own map is returned, not a copy, so tests can put, change or clear documents
        // directly, as LoginActivityTest does.
        return (Map<String, Map<String, Object>>) documents.get(FirebaseFirestore.getInstance());
    }

    static Map<String, Object> userDocument() throws Exception {
        // Throws NullPointerException when nobody is signed in, and returns null when the
        // signed-in user has no document.
        return store().get("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    static SharedPreferences prefs() {
        // This must be the same preferences file the app reads; otherwise seeded balances are
        // never seen.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MagicCashPrefs", Context.MODE_PRIVATE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** LoginActivity's "Google login" clicked, and the account chooser answering with this Intent (null: cancelled). */
    static LoginActivity login(Intent chooserAnswer) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.googleLoginBtn).performClick();
        // The chooser Intent is taken off the started queue and answered as if it had returned. A
        // cancelled chooser gets RESULT_CANCELED with null data; otherwise the result is RESULT_OK
        // with the given Intent. The idle that follows lets the sign-in and the document write
        // finish.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(),
                chooserAnswer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, chooserAnswer);
        idle();
        return login;
    }

    static LoginActivity signIn(String email, String name) {
        return login(new Intent().putExtra("email", email).putExtra("name", name));
    }

    /** The activity that this one started last, or null. */
    static Class<?> started(Activity activity) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity also removes the Intent, so each started screen is reported once.
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    /** Every text a view and its children show. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A TextView is recorded before its children are visited. A Button is a TextView, so
        // button labels are included in depth-first order.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

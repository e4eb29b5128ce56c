/*
 * Fills three text views from the signed-in user's Firestore document with one read when the
 * screen is created. If nobody is signed in, or the document does not exist, none of the views are
 * set and they keep whatever the layout gives them.
 */
package com.sky.magiccash;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

public class ProfileActivity extends AppCompatActivity {

    TextView tvName, tvEmail, tvPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        tvName  = findViewById(R.id.tvName);
        tvEmail = findViewById(R.id.tvEmail);
        tvPhone = findViewById(R.id.tvPhone);

        // The profile as LoginActivity stores it in users/{uid}
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            FirebaseFirestore.getInstance().collection("users").document(currentUser.getUid())
                    .get().addOnSuccessListener(doc -> {
                        // The success listener runs asynchronously on the main thread, after
                        // onCreate has returned. The views are therefore set later, which is why
                        // tests drain the looper before reading them.
                        if (doc.exists()) {
                            // getString returns null for a missing field, and TextView shows null
                            // as empty text.
                            tvName.setText(doc.getString("name"));
                            tvEmail.setText(doc.getString("email"));
                            tvPhone.setText(doc.getString("phone"));
                        }
                    });
        }
    }
}

package com.sky.magiccash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {

    FirebaseAuth firebaseAuth;
    FirebaseFirestore db;
    GoogleSignInClient googleSignInClient;
    LinearLayout googleLoginBtn;
    int RC_SIGN_IN = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        googleLoginBtn = findViewById(R.id.googleLoginBtn);
        firebaseAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();

        // Already logged in — skip login
        if (firebaseAuth.getCurrentUser() != null) {
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            finish();
            return;
        }

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        googleLoginBtn.setOnClickListener(v -> {
            Intent signInIntent = googleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) firebaseAuthWithGoogle(account.getIdToken());
            } catch (ApiException e) {
                Toast.makeText(this, "Google Sign-In Failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void firebaseAuthWithGoogle(String idToken) {
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        FirebaseUser gUser = firebaseAuth.getCurrentUser();
                        if (gUser != null) saveUserToFirestore(gUser);
                        Toast.makeText(LoginActivity.this, "Login Successful", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, "Authentication Failed", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // Save the signed-in user's profile and local balances to Firestore
    private void saveUserToFirestore(FirebaseUser firebaseUser) {
        Map<String, Object> user = new HashMap<>();
        user.put("name", firebaseUser.getDisplayName() != null ? firebaseUser.getDisplayName() : "Unknown");
        user.put("email", firebaseUser.getEmail() != null ? firebaseUser.getEmail() : "—");
        user.put("phone", firebaseUser.getPhoneNumber() != null ? firebaseUser.getPhoneNumber() : "—");
        user.put("createdAt", FieldValue.serverTimestamp());
        user.put("lastLogin", FieldValue.serverTimestamp());

        // Also store the locally saved wallet values, when this device has them
        SharedPreferences prefs = getSharedPreferences("MagicCashPrefs", MODE_PRIVATE);
        int wallet = prefs.getInt("walletBalance", 0);
        int winning = prefs.getInt("winningBalance", 0);
        if (prefs.contains("walletBalance")) user.put("walletBalance", wallet);
        if (prefs.contains("winningBalance")) user.put("winningBalance", winning);

        db.collection("users").document(firebaseUser.getUid())
                .set(user, SetOptions.merge())
                .addOnSuccessListener(aVoid -> {
                    // User saved successfully
                })
                .addOnFailureListener(e ->
                        Toast.makeText(getApplicationContext(), "Profile Save Failed", Toast.LENGTH_SHORT).show());
    }
}

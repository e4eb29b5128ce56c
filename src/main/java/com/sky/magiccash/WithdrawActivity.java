/*
 * Shows the user's wallet and winning balances and collects payout details for a withdrawal by UPI
 * or bank account. Balances are first loaded from the "MagicCashPrefs" preferences in onCreate.
 * onResume then refreshes them from the signed-in user's Firestore document and writes them back
 * to the preferences, so the cache follows the server. selectedMethod is shared state: the two
 * cards set it, updateSelectedMethodUI restyles the form from it, and the withdraw handler reads
 * it to decide which fields to require. Validation stops at the first failing check and reports it
 * by toast or dialog.
 */
package com.sky.magiccash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

public class WithdrawActivity extends AppCompatActivity {

    TextView tvWallet, tvWinning;
    EditText etFirstField, etAmount, etIfscCode;
    Button   btnWithdraw;
    LinearLayout cardUpi, cardBank;

    /**
     * Holds either "UPI" or "BANK"; every comparison in the class is against these exact strings.
     */
    String selectedMethod = "UPI";

    SharedPreferences prefs;
    FirebaseFirestore db;
    FirebaseAuth auth;
    int walletBalance;
    int winningBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        tvWallet      = findViewById(R.id.tvWallet);
        tvWinning     = findViewById(R.id.tvWinning);
        etFirstField  = findViewById(R.id.etFirstField);
        etAmount      = findViewById(R.id.etAmount);
        etIfscCode    = findViewById(R.id.etIfscCode);
        btnWithdraw   = findViewById(R.id.btnWithdraw);
        cardUpi       = findViewById(R.id.cardUpi);
        cardBank      = findViewById(R.id.cardBank);

        prefs = getSharedPreferences("MagicCashPrefs", MODE_PRIVATE);
        db = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();

        // Cached values fill the screen immediately; with nothing stored, wallet shows 55 and
        // winning 0 until onResume replaces them.
        walletBalance  = prefs.getInt("walletBalance", 55);
        winningBalance = prefs.getInt("winningBalance", 0);

        updateUI();

        Button btnHome   = findViewById(R.id.btnHome);
        Button btnWallet = findViewById(R.id.btnWalletNav);
        Button btnProfile = findViewById(R.id.btnProfile);

        btnHome.setOnClickListener(v -> {
            Intent i = new Intent(this, HomeActivity.class);
            // CLEAR_TOP brings back an existing HomeActivity in the task and finishes the
            // activities above it, rather than stacking another copy.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        });

        btnWallet.setOnClickListener(v -> {
        });

        btnProfile.setOnClickListener(v ->
                startActivity(new Intent(this, ProfileActivity.class)));

        cardUpi.setOnClickListener(v -> {
            selectedMethod = "UPI";
            updateSelectedMethodUI();
        });

        cardBank.setOnClickListener(v -> {
            selectedMethod = "BANK";
            updateSelectedMethodUI();
        });

        btnWithdraw.setOnClickListener(v -> {
            String firstField = etFirstField.getText().toString().trim();
            String amountStr  = etAmount.getText().toString().trim();

            if (firstField.isEmpty()) {
                Toast.makeText(this, selectedMethod.equals("UPI") ? "Please enter UPI ID" : "Please enter Account Number", Toast.LENGTH_SHORT).show();
                return;
            }

            // The IFSC check runs only for BANK, matching updateSelectedMethodUI, which hides
            // etIfscCode when UPI is selected.
            if (selectedMethod.equals("BANK")) {
                String ifscCode = etIfscCode.getText().toString().trim();
                if (ifscCode.isEmpty()) {
                    Toast.makeText(this, "Please enter IFSC Code", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if (amountStr.isEmpty()) {
                Toast.makeText(this, "Please enter Amount", Toast.LENGTH_SHORT).show();
                return;
            }

            int amount;
            try {
                // parseInt rejects decimals and values beyond int range, so "12.5" or "9999999999"
                // reach the catch; a negative such as "-5" parses and then fails the minimum check
                // below.
                amount = Integer.parseInt(amountStr);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Please enter a valid Amount", Toast.LENGTH_SHORT).show();
                return;
            }
            // Checks run in order, e.g. with winningBalance 600: "300" shows the minimum dialog,
            // "800" shows the insufficient-balance toast, and "550" passes both.
            if (amount < 500) {
                showMinimumWithdrawPopup();
                return;
            }

            // Only winningBalance limits the amount; walletBalance is not consulted here.
            if (amount > winningBalance) {
                Toast.makeText(this, "Insufficient winning balance", Toast.LENGTH_SHORT).show();
                return;
            }


            showMinimumWithdrawPopup();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseUser currentUser = auth.getCurrentUser();
        if (currentUser != null) {
            // The Firestore read is asynchronous, so the fields and UI keep their earlier values
            // until the success callback runs; if the document does not exist, nothing changes.
            db.collection("users").document(currentUser.getUid())
                .get().addOnSuccessListener(documentSnapshot -> {
                    if (documentSnapshot.exists()) {
                        // A missing field becomes 0; getLong is called once to test and once to
                        // read, and intValue keeps only the low 32 bits of the stored long.
                        walletBalance = documentSnapshot.getLong("walletBalance") != null ? documentSnapshot.getLong("walletBalance").intValue() : 0;
                        winningBalance = documentSnapshot.getLong("winningBalance") != null ? documentSnapshot.getLong("winningBalance").intValue() : 0;
                        
                        SharedPreferences.Editor e = prefs.edit();
                        e.putInt("walletBalance", walletBalance);
                        e.putInt("winningBalance", winningBalance);
                        e.apply();
                        updateUI();
                    }
                });
        } else {
            // When signed out, the screen relies solely on the cached preferences, using the same
            // defaults as onCreate.
            walletBalance = prefs.getInt("walletBalance", 55);
            winningBalance = prefs.getInt("winningBalance", 0);
            updateUI();
        }
    }


    private void updateUI() {
        tvWallet.setText("₹" + walletBalance);
        tvWinning.setText("₹" + winningBalance);
    }

    /**
     * Toggles which card has the selected background and swaps the first field's hint between UPI
     * ID and account number.
     */
    private void updateSelectedMethodUI() {
        if (selectedMethod.equals("UPI")) {
            cardUpi.setBackgroundResource(R.drawable.bg_plan_selected);
            cardBank.setBackgroundResource(R.drawable.bg_plan_default);
            etFirstField.setHint("Enter UPI ID");
            etIfscCode.setVisibility(View.GONE);
        } else {
            cardUpi.setBackgroundResource(R.drawable.bg_plan_default);
            cardBank.setBackgroundResource(R.drawable.bg_plan_selected);
            etFirstField.setHint("Enter Account Number");
            etIfscCode.setVisibility(View.VISIBLE);
        }
    }

    // ── MINIMUM WITHDRAW DIALOG ──────────────────────────────────
    private void showMinimumWithdrawPopup() {
        // A null positive-button listener means OK just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Notice")
                .setMessage("Minimum Withdraw is 500")
                .setPositiveButton("OK", null)
                .show();
    }

}

package com.sky.magiccash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.onesignal.Continue;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HomeActivity extends AppCompatActivity {

    Button btnMoreSpin, btnWithdraw, btnSpin;
    Button btnHome, btnWalletNav, btnProfile;

    TextView tvWallet, tvWinning;
    ImageView imgWheel;

    int walletBalance, winningBalance, spinCount;
    float currentRotation = 0;
    boolean isSpinning = false;
    ObjectAnimator animator;

    SharedPreferences preferences;

    MediaPlayer spinSound, winSound;

    FirebaseFirestore db;
    FirebaseAuth auth;

    int[] wheelValues = {130, -41, 50, 105, 45, 100, 55, -20, 40, -48, 120, 60};

    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // OneSignal 
        OneSignal.getDebug().setLogLevel(LogLevel.NONE);
        OneSignal.initWithContext(this, ONESIGNAL_APP_ID);
        new Handler().postDelayed(() ->
                OneSignal.getNotifications().requestPermission(true,
                        Continue.with(r -> {
                        })), 3000);


        tvWallet = findViewById(R.id.tvWallet);
        tvWinning = findViewById(R.id.tvWinning);

        btnMoreSpin = findViewById(R.id.btnMoreSpin);
        btnWithdraw = findViewById(R.id.btnWithdraw);
        btnSpin = findViewById(R.id.btnSpin);

        btnHome = findViewById(R.id.btnHome);
        btnWalletNav = findViewById(R.id.btnWalletNav);
        btnProfile = findViewById(R.id.btnProfile);

        imgWheel = findViewById(R.id.imgWheel);

        preferences = getSharedPreferences("MagicCashPrefs", MODE_PRIVATE);

        spinSound = MediaPlayer.create(this, R.raw.spin_sound);
        winSound = MediaPlayer.create(this, R.raw.win_sound);

        db = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();

        // FIRST TIME
        if (preferences.getBoolean("isFirstTime", true)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("walletBalance", 55);
            editor.putInt("winningBalance", 0);
            editor.putInt("spinCount", 0);
            editor.putBoolean("isFirstTime", false);
            editor.apply();
        }

        walletBalance = preferences.getInt("walletBalance", 55);
        winningBalance = preferences.getInt("winningBalance", 0);
        spinCount = preferences.getInt("spinCount", 0);
        updateUI();

        btnSpin.setOnClickListener(v -> spinWheel());
        btnMoreSpin.setOnClickListener(v -> startActivity(new Intent(HomeActivity.this, MoreSpinActivity.class)));
        btnWithdraw.setOnClickListener(v -> startActivity(new Intent(HomeActivity.this, WithdrawActivity.class)));
        btnWalletNav.setOnClickListener(v -> startActivity(new Intent(HomeActivity.this, WithdrawActivity.class)));
        btnProfile.setOnClickListener(v -> startActivity(new Intent(HomeActivity.this, ProfileActivity.class)));
    }

    private void spinWheel() {
        if (isSpinning) return;

        if (walletBalance < 10) {
            showInsufficientSpinsPopup();
            return;
        }

        isSpinning = true;

        if (spinSound != null) {
            spinSound.seekTo(0);
            spinSound.start();
        }

        walletBalance -= 10;

        int selectedValue = chooseDemoResult();
        int selectedIndex = getIndexForValue(selectedValue);

        spinCount++;
        updateUI();
        saveBalances();

        float finalAngle = getRotationForIndex(selectedIndex);

        int extraRounds = new Random().nextInt(3) + 5;
        float currentAngle = currentRotation % 360;
        float diff = finalAngle - currentAngle;
        if (diff < 0) diff += 360;
        finalAngle = currentRotation + (extraRounds * 360) + diff;

        animator = ObjectAnimator.ofFloat(imgWheel, View.ROTATION, currentRotation, finalAngle);
        animator.setDuration(3000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();

        float endRotation = finalAngle;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentRotation = endRotation % 360;

                int previousWinning = winningBalance;
                winningBalance += selectedValue;

                if (winningBalance >= 500) winningBalance = 499;
                if (spinCount > 5 && winningBalance < 270) winningBalance = 270;
                if (winningBalance < 0) winningBalance = 0;

                saveBalances();
                updateUI();

                isSpinning = false;
                if (!isDestroyed()) showWinPopup(winningBalance - previousWinning);
            }
        });
    }

    private int chooseDemoResult() {
        List<Integer> suitable = new ArrayList<>();
        int minWinning, maxWinning;

        int upcomingSpinNumber = spinCount + 1;

        if (upcomingSpinNumber == 1) { minWinning = 60; maxWinning = 140; }
        else if (upcomingSpinNumber == 2) { minWinning = 140; maxWinning = 240; }
        else if (upcomingSpinNumber == 3) { minWinning = 220; maxWinning = 340; }
        else if (upcomingSpinNumber == 4) { minWinning = 320; maxWinning = 399; }
        else if (upcomingSpinNumber == 5) { minWinning = 401; maxWinning = 499; }
        else { minWinning = 270; maxWinning = 499; }

        for (int value : wheelValues) {
            int projected = winningBalance + value;
            if (projected >= minWinning && projected <= maxWinning) suitable.add(value);
        }

        if (suitable.isEmpty() && upcomingSpinNumber <= 5) {
            List<Integer> positive = new ArrayList<>();
            for (int value : wheelValues) {
                int projected = winningBalance + value;
                if (value > 0 && projected < 500) positive.add(value);
            }
            if (!positive.isEmpty()) suitable = positive;
        }

        if (upcomingSpinNumber > 5 && winningBalance >= 430) {
            List<Integer> negative = new ArrayList<>();
            for (int v : suitable) {
                if (v < 0) negative.add(v);
            }
            if (!negative.isEmpty()) suitable = negative;
        }

        if (upcomingSpinNumber > 5 && winningBalance <= 300) {
            List<Integer> positive = new ArrayList<>();
            for (int v : suitable) {
                if (v > 0) positive.add(v);
            }
            if (!positive.isEmpty()) suitable = positive;
        }

        if (suitable.isEmpty()) {
            for (int value : wheelValues) {
                int projected = winningBalance + value;
                if (upcomingSpinNumber <= 5) {
                    if (value > 0 && projected < 500) suitable.add(value);
                } else {
                    if (projected >= 270 && projected < 500) suitable.add(value);
                }
            }
        }

        if (suitable.isEmpty()) return 50;

        return suitable.get(new Random().nextInt(suitable.size()));
    }

    private int getIndexForValue(int value) {
        for (int i = 0; i < wheelValues.length; i++) {
            if (wheelValues[i] == value) return i;
        }
        return 0;
    }

    private void updateUI() {
        tvWallet.setText("₹" + walletBalance);
        tvWinning.setText("₹" + winningBalance);
    }

    private void saveBalances() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("walletBalance", walletBalance);
        editor.putInt("winningBalance", winningBalance);
        editor.putInt("spinCount", spinCount);
        editor.apply();

        FirebaseUser currentUser = auth.getCurrentUser();
        if (currentUser != null) {
            Map<String, Object> userData = new HashMap<>();
            userData.put("walletBalance", walletBalance);
            userData.put("winningBalance", winningBalance);
            userData.put("spinCount", spinCount);

            db.collection("users").document(currentUser.getUid())
                    .update(userData)
                    .addOnFailureListener(e -> db.collection("users").document(currentUser.getUid())
                            .set(userData, SetOptions.merge()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseUser currentUser = auth.getCurrentUser();
        if (currentUser != null) {
            db.collection("users").document(currentUser.getUid())
                    .get()
                    .addOnSuccessListener(doc -> {
                        if (doc.exists() && doc.getLong("walletBalance") != null
                                && doc.getLong("walletBalance") > 0) {
                            walletBalance = doc.getLong("walletBalance").intValue();
                            winningBalance = doc.getLong("winningBalance") != null ? doc.getLong("winningBalance").intValue() : 0;
                            spinCount = doc.getLong("spinCount") != null ? doc.getLong("spinCount").intValue() : 0;
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt("walletBalance", walletBalance);
                            editor.putInt("winningBalance", winningBalance);
                            editor.putInt("spinCount", spinCount);
                            editor.apply();
                            updateUI();
                        }
                    });
        } else {
            walletBalance = preferences.getInt("walletBalance", 55);
            winningBalance = preferences.getInt("winningBalance", 0);
            spinCount = preferences.getInt("spinCount", 0);
            updateUI();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isSpinning) animator.end();
        if (spinSound != null) spinSound.release();
        if (winSound != null) winSound.release();
    }

    // ---------- CUSTOM WIN POPUP ----------
    private void showWinPopup(int amount) {
        if (winSound != null) {
            winSound.seekTo(0);
            winSound.start();
        }

        Dialog dialog = new Dialog(HomeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        android.widget.LinearLayout root = new android.widget.LinearLayout(this);
        root.setOrientation(android.widget.LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.TRANSPARENT);

        android.widget.FrameLayout card = new android.widget.FrameLayout(this);
        android.graphics.drawable.GradientDrawable bgDrawable = new android.graphics.drawable.GradientDrawable();
        bgDrawable.setColor(0xFFE8650A);
        bgDrawable.setCornerRadius(48f);
        card.setBackground(bgDrawable);
        card.setPadding(60, 60, 60, 60);

        android.widget.LinearLayout content = new android.widget.LinearLayout(this);
        content.setOrientation(android.widget.LinearLayout.VERTICAL);
        content.setGravity(android.view.Gravity.CENTER);

        TextView emoji = new TextView(this);
        emoji.setText("🎉");
        emoji.setTextSize(48);
        emoji.setGravity(android.view.Gravity.CENTER);

        TextView title = new TextView(this);
        title.setText("Congrats! You Won");
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        title.setTypeface(null, Typeface.BOLD);
        title.setGravity(android.view.Gravity.CENTER);
        android.widget.LinearLayout.LayoutParams tp =
                new android.widget.LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        tp.setMargins(0, 16, 0, 4);
        title.setLayoutParams(tp);

        TextView sub = new TextView(this);
        sub.setText("Amount added to your Winnings");
        sub.setTextColor(0xCCFFFFFF);
        sub.setTextSize(13);
        sub.setGravity(android.view.Gravity.CENTER);

        TextView amt = new TextView(this);
        amt.setText("₹" + amount);
        amt.setTextColor(Color.WHITE);
        amt.setTextSize(46);
        amt.setTypeface(null, Typeface.BOLD);
        amt.setGravity(android.view.Gravity.CENTER);
        android.widget.LinearLayout.LayoutParams ap =
                new android.widget.LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        ap.setMargins(0, 8, 0, 24);
        amt.setLayoutParams(ap);

        Button btn = new Button(this);
        btn.setText("Spin Again");
        btn.setTextColor(0xFFE8650A);
        btn.setTextSize(16);
        btn.setTypeface(null, Typeface.BOLD);
        android.graphics.drawable.GradientDrawable btnBg = new android.graphics.drawable.GradientDrawable();
        btnBg.setColor(Color.WHITE);
        btnBg.setCornerRadius(80f);
        btn.setBackground(btnBg);
        android.widget.LinearLayout.LayoutParams bp =
                new android.widget.LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 130);
        btn.setLayoutParams(bp);
        btn.setOnClickListener(v -> dialog.dismiss());

        content.addView(emoji);
        content.addView(title);
        content.addView(sub);
        content.addView(amt);
        content.addView(btn);

        card.addView(content);
        root.addView(card);

        dialog.setContentView(root);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout((int)(screenWidth * 0.82), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    // ---------- INSUFFICIENT SPINS POPUP ----------
    private void showInsufficientSpinsPopup() {
        Dialog dialog = new Dialog(HomeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        // ─── Card ───
        android.widget.FrameLayout card = new android.widget.FrameLayout(this);
        android.graphics.drawable.GradientDrawable cardBg = new android.graphics.drawable.GradientDrawable();
        cardBg.setColor(0xFFE8650A);
        cardBg.setCornerRadius(48f);
        card.setBackground(cardBg);
        card.setPadding(60, 60, 60, 60);

        android.widget.LinearLayout content = new android.widget.LinearLayout(this);
        content.setOrientation(android.widget.LinearLayout.VERTICAL);
        content.setGravity(android.view.Gravity.CENTER);

        // ─── Emoji ───
        TextView emoji = new TextView(this);
        emoji.setText("⚠️");
        emoji.setTextSize(48);
        emoji.setGravity(android.view.Gravity.CENTER);

        // ─── Title ───
        TextView title = new TextView(this);
        title.setText("Insufficient Spins!");
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        title.setTypeface(null, Typeface.BOLD);
        title.setGravity(android.view.Gravity.CENTER);
        android.widget.LinearLayout.LayoutParams tp =
                new android.widget.LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        tp.setMargins(0, 16, 0, 8);
        title.setLayoutParams(tp);

        // ─── Message ───
        TextView msg = new TextView(this);
        msg.setText("You don't have enough money to spin the lucky wheel. Add money to continue playing!");
        msg.setTextColor(0xCCFFFFFF);
        msg.setTextSize(13);
        msg.setGravity(android.view.Gravity.CENTER);
        msg.setLineSpacing(4f, 1f);
        android.widget.LinearLayout.LayoutParams mp =
                new android.widget.LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        mp.setMargins(0, 0, 0, 28);
        msg.setLayoutParams(mp);

        // ─── Add Money Button ───
        Button addBtn = new Button(this);
        addBtn.setText("Add Spins");
        addBtn.setTextColor(0xFFE8650A);
        addBtn.setTextSize(16);
        addBtn.setTypeface(null, Typeface.BOLD);
        android.graphics.drawable.GradientDrawable addBtnBg = new android.graphics.drawable.GradientDrawable();
        addBtnBg.setColor(Color.WHITE);
        addBtnBg.setCornerRadius(80f);
        addBtn.setBackground(addBtnBg);
        android.widget.LinearLayout.LayoutParams abp =
                new android.widget.LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 130);
        addBtn.setLayoutParams(abp);
        addBtn.setOnClickListener(v -> {
            dialog.dismiss();
            // Open the More Spin page
            startActivity(new Intent(
                    HomeActivity.this, MoreSpinActivity.class));
        });

        content.addView(emoji);
        content.addView(title);
        content.addView(msg);
        content.addView(addBtn);

        card.addView(content);
        dialog.setContentView(card);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout((int)(screenWidth * 0.82), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    // ---------- WHEEL ROTATION ----------
    private float getRotationForIndex(int index) {
        float rotation = 360 - (index * (360f / wheelValues.length));
        if (rotation >= 360) rotation -= 360;
        return rotation;
    }
}

/*
 * Lets a signed-in user pay for a chosen plan by UPI outside the app and then report the UTR of
 * that transfer for manual checking. onCreate reads the plan from the launching Intent, starts two
 * Firestore reads (the UPI ID and QR image URL, and the email settings), and wires the buttons.
 * Those reads fill shared fields that the copy, download and notify paths check before acting.
 * Submitting a valid UTR writes a "pending" document to manual_payments. Only after that write
 * succeeds is the admin email sent in the background and the success banner shown, which locks the
 * input.
 */
package com.sky.magiccash;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class ManualPaymentActivity extends AppCompatActivity {

    /**
     * Accepts only 10 to 22 letters or digits, anchored at both ends so spaces and symbols fail:
     * "123456789012" (12 digits) matches, while "12345" (5 characters) and "ABC-1234567" do not.
     * CASE_INSENSITIVE lets lowercase pass even though both callers upper-case first.
     */
    private static final Pattern UTR_PATTERN =
            Pattern.compile("^[A-Z0-9]{10,22}$", Pattern.CASE_INSENSITIVE);

    // ── Views ──────────────────────────────────────────────────────
    TextView    tvAmountHeader, tvUpiId;
    ImageView   ivQrCode;
    Button      btnDownloadQr, btnCopyUpi, btnSubmitUtr, btnPlayNow;
    EditText    etUtrNumber;
    View        loadingOverlay;
    LinearLayout successBanner;
    ScrollView  scrollView;

    // ── State ──────────────────────────────────────────────────────
    FirebaseFirestore db;
    FirebaseAuth      auth;
    /**
     * Filled from Intent extras in onCreate. Missing String extras are reset to "", so the
     * Firestore map and email params never hold null. Missing int extras stay 0.
     */
    String planId = "", planTitle = "";
    int    planPrice  = 0;
    int    planSpins  = 0;
    /**
     * Both stay "" until the settings/manualGateway read returns non-empty values. The copy button
     * treats "" as not yet loaded.
     */
    String gatewayUpiId  = "";
    String gatewayQrUrl  = "";
    /**
     * Filled from settings/emailConfig. sendEmailNotification sends nothing while any of the first
     * three is still "".
     */
    String ejServiceId   = "";
    String ejTemplateId  = "";
    String ejPublicKey   = "";
    String adminEmail    = "";
    /**
     * Set by Glide when the QR image is decoded and cleared when Glide releases it. The download
     * button refuses to save while it is null.
     */
    Bitmap qrBitmap      = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_payment);

        // Bind views
        tvAmountHeader = findViewById(R.id.tvAmountHeader);
        tvUpiId        = findViewById(R.id.tvUpiId);
        ivQrCode       = findViewById(R.id.ivQrCode);
        btnDownloadQr  = findViewById(R.id.btnDownloadQr);
        btnCopyUpi     = findViewById(R.id.btnCopyUpi);
        btnSubmitUtr   = findViewById(R.id.btnSubmitUtr);
        etUtrNumber    = findViewById(R.id.etUtrNumber);
        loadingOverlay = findViewById(R.id.loadingOverlay);
        successBanner  = findViewById(R.id.successBanner);
        btnPlayNow     = findViewById(R.id.btnPlayNow);
        scrollView     = findViewById(R.id.scrollView);

        db   = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();

        // Read intent data
        planId    = getIntent().getStringExtra("planId");
        planTitle = getIntent().getStringExtra("planTitle");
        // A missing extra gives 0, so the header would read "₹0" and the request would record
        // amount 0.
        planPrice = getIntent().getIntExtra("planPrice", 0);
        planSpins = getIntent().getIntExtra("planSpins", 0);
        if (planId == null)    planId    = "";
        if (planTitle == null) planTitle = "";

        tvAmountHeader.setText("₹" + planPrice);

        // Load gateway config from Firestore
        loadGatewayData();

        // ── UTR input — auto uppercase ────────────────────────────
        etUtrNumber.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                String upper = s.toString().toUpperCase();
                if (!s.toString().equals(upper)) {
                    // setText would call afterTextChanged again, so the listener is detached
                    // around it to avoid recursion. The cursor is then moved to the end because
                    // setText resets it.
                    etUtrNumber.removeTextChangedListener(this);
                    etUtrNumber.setText(upper);
                    etUtrNumber.setSelection(upper.length());
                    etUtrNumber.addTextChangedListener(this);
                }
                // Live validation feedback
                if (!upper.isEmpty() && !isValidUtr(upper)) {
                    etUtrNumber.setError("UTR 10–22 alphanumeric hona chahiye");
                } else {
                    // Reached both for valid input and for an empty field, so an empty box shows
                    // no error until Submit is pressed.
                    etUtrNumber.setError(null);
                }
            }
        });

        // ── Copy UPI ──────────────────────────────────────────────
        btnCopyUpi.setOnClickListener(v -> {
            // The same message appears whether the gateway read is still pending, has failed, or
            // returned no upiId, since all three leave the field "".
            if (gatewayUpiId.isEmpty()) {
                Toast.makeText(this, "UPI ID load ho raha hai...", Toast.LENGTH_SHORT).show();
                return;
            }
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("UPI ID", gatewayUpiId));
            Toast.makeText(this, "✅ UPI ID copied!", Toast.LENGTH_SHORT).show();
            btnCopyUpi.setText("✅ Copied!");
            // Restores the label after 2000 ms. The runnable is posted through the button's own
            // message queue.
            btnCopyUpi.postDelayed(() -> btnCopyUpi.setText("📋 Copy UPI ID"), 2000);
        });

        // ── Download QR ───────────────────────────────────────────
        btnDownloadQr.setOnClickListener(v -> {
            if (qrBitmap == null) {
                Toast.makeText(this, "QR loading...", Toast.LENGTH_SHORT).show();
                return;
            }
            saveQrToGallery(qrBitmap);
        });

        // ── Submit UTR ────────────────────────────────────────────
        btnSubmitUtr.setOnClickListener(v -> {
            // Trimmed and upper-cased here because the pattern rejects surrounding spaces: "
            // abc1234567 " becomes "ABC1234567" (10 characters) and passes.
            String utr = etUtrNumber.getText().toString().trim().toUpperCase();
            if (!isValidUtr(utr)) {
                etUtrNumber.setError("Valid UTR daalo (10–22 alphanumeric, e.g. 123456789012)");
                etUtrNumber.requestFocus();
                return;
            }
            submitPaymentRequest(utr);
        });

        // ── Play Now ──────────────────────────────────────────────
        btnPlayNow.setOnClickListener(v -> {
            Intent intent = new Intent(this, HomeActivity.class);
            // CLEAR_TOP with SINGLE_TOP returns to an existing HomeActivity in the back stack and
            // closes the activities above it, instead of stacking a new copy. finish() closes this
            // screen either way.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        });
    }

    // ── Firestore se gateway aur email config load karna ──────────
    private void loadGatewayData() {
        // Only the gateway read toggles the overlay. The email-config read runs in parallel
        // without it, so the overlay can disappear before the email settings arrive.
        showLoading(true);

        // 1. Gateway config
        db.collection("settings").document("manualGateway")
                .get()
                .addOnSuccessListener(doc -> {
                    showLoading(false);
                    // A missing document or empty fields leave the defaults at "" and the UPI
                    // TextView unchanged, with no message shown.
                    if (doc.exists()) {
                        String upiId = doc.getString("upiId");
                        String qrUrl = doc.getString("qrImageUrl");
                        if (upiId != null && !upiId.isEmpty()) {
                            gatewayUpiId = upiId;
                            tvUpiId.setText(upiId);
                        }
                        if (qrUrl != null && !qrUrl.isEmpty()) {
                            gatewayQrUrl = qrUrl;
                            // This is the only call to loadQrImage, so qrBitmap can be set only
                            // after a non-empty qrImageUrl has been read.
                            loadQrImage(qrUrl);
                        }
                    }
                })
                .addOnFailureListener(e -> {
                    showLoading(false);
                    Toast.makeText(this, "Gateway load failed", Toast.LENGTH_SHORT).show();
                });

        // 2. EmailJS config
        db.collection("settings").document("emailConfig")
                .get()
                .addOnSuccessListener(doc -> {
                    if (doc.exists()) {
                        // Each field falls back to "" when absent. There is no failure listener,
                        // so a failed read also leaves all four empty, and no email is sent.
                        ejServiceId  = doc.getString("serviceId")  != null ? doc.getString("serviceId")  : "";
                        ejTemplateId = doc.getString("templateId") != null ? doc.getString("templateId") : "";
                        ejPublicKey  = doc.getString("publicKey")  != null ? doc.getString("publicKey")  : "";
                        adminEmail   = doc.getString("adminEmail") != null ? doc.getString("adminEmail") : "";
                    }
                });
    }

    // ── URL se QR image load karna ────────────────────────────────
    private void loadQrImage(String url) {
        // Glide.with(this) ties the request to this activity's lifecycle. CustomTarget receives
        // the decoded bitmap instead of letting Glide set the view directly.
        Glide.with(this)
                .asBitmap()
                .load(url)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                                                @Nullable Transition<? super Bitmap> transition) {
                        qrBitmap = resource;
                        ivQrCode.setImageBitmap(resource);
                    }
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // After Glide clears the target the bitmap must not be used, so the
                        // reference is dropped and the download button goes back to its loading
                        // message.
                        qrBitmap = null;
                    }
                });
    }

    // ── UTR validate ──────────────────────────────────────────────
    private boolean isValidUtr(String utr) {
        // null and "" return false before the regex runs.
        if (utr == null || utr.isEmpty()) return false;
        return UTR_PATTERN.matcher(utr).matches();
    }

    // ── Firestore mein payment request submit karna ───────────────
    private void submitPaymentRequest(String utr) {
        // A null user means no signed-in session. Nothing is written and the button stays enabled.
        FirebaseUser user = auth.getCurrentUser();
        if (user == null) {
            Toast.makeText(this, "Session expire — dobara login karo", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled before the asynchronous write so repeated taps cannot add duplicate documents.
        // It is re-enabled only on failure, because success hides it.
        btnSubmitUtr.setEnabled(false);
        btnSubmitUtr.setText("⏳ Submitting...");

        // Date/time format
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // Both strings are formatted from separate Date instances in the device's locale and time
        // zone. createdAt separately gets the server's timestamp when the write lands.
        String time = new SimpleDateFormat("HH:mm:ss",    Locale.getDefault()).format(new Date());

        String userName  = user.getDisplayName() != null ? user.getDisplayName() : "Unknown";
        String userEmail = user.getEmail()       != null ? user.getEmail()       : "";

        // These keys make up the manual_payments document, and status always starts as "pending".
        Map<String, Object> data = new HashMap<>();
        data.put("userId",    user.getUid());
        data.put("userName",  userName);
        data.put("userEmail", userEmail);
        data.put("amount",    planPrice);
        data.put("planId",    planId);
        data.put("planTitle", planTitle);
        data.put("planSpins", planSpins);
        data.put("utrNumber", utr);
        data.put("status",    "pending");
        data.put("date",      date);
        data.put("time",      time);
        data.put("createdAt", FieldValue.serverTimestamp());

        db.collection("manual_payments").add(data)
                .addOnSuccessListener(ref -> {
                    // Admin ko email notify karo
                    sendEmailNotification(userName, userEmail, utr);
                    // The email is fire-and-forget: the banner appears whether or not any email is
                    // sent or delivered.
                    showSuccessBanner();
                })
                .addOnFailureListener(e -> {
                    btnSubmitUtr.setEnabled(true);
                    btnSubmitUtr.setText("✅ Submit UTR & Confirm Payment");
                    Toast.makeText(this, "Submit failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
    }

    // ── Success banner dikhana ────────────────────────────────────
    private void showSuccessBanner() {
        // Scroll to bottom
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
        // The scroll above is posted, so it runs after this method returns, once the banner has
        // been made visible.
        successBanner.setVisibility(View.VISIBLE);
        // Slide in animation
        Animation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        // The Y offset moves from 1f to 0f relative to the banner itself, so it slides up from one
        // banner-height below over 400 ms. fillAfter keeps the final position.
        slide.setDuration(400);
        slide.setFillAfter(true);
        successBanner.startAnimation(slide);
        // Disable UTR input after submission
        etUtrNumber.setEnabled(false);
        // After a successful submit, this screen instance cannot edit or resubmit the UTR.
        btnSubmitUtr.setVisibility(View.GONE);
    }

    // ── EmailJS se admin ko notify ────────────────────────────────
    private void sendEmailNotification(String userName, String userEmail, String utrNumber) {
        // A missing key skips the email silently. adminEmail is not checked, so a request can
        // still go out with an empty to_email.
        if (ejServiceId.isEmpty() || ejTemplateId.isEmpty() || ejPublicKey.isEmpty()) return;

        // This thread only builds the request. enqueue runs the call on OkHttp's own threads, so
        // neither callback runs on the UI thread.
        new Thread(() -> {
            try {
                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();

                // EmailJS template_params — admin ko email ka content
                org.json.JSONObject params = new org.json.JSONObject();
                params.put("to_email",   adminEmail);
                params.put("user_name",  userName);
                params.put("user_email", userEmail);
                params.put("utr_number", utrNumber);
                // planPrice and planTitle are read from the background thread. They were set once
                // in onCreate and are not changed afterwards.
                params.put("amount",     "₹" + planPrice);
                params.put("plan",       planTitle);
                params.put("time",       new SimpleDateFormat(
                        "dd MMM yyyy, HH:mm:ss", Locale.getDefault()).format(new Date()));

                // The request body carries the service ID, the template ID, the public key under
                // user_id, and the template_params object nested inside.
                org.json.JSONObject body = new org.json.JSONObject();
                body.put("service_id",  ejServiceId);
                body.put("template_id", ejTemplateId);
                body.put("user_id",     ejPublicKey);
                body.put("template_params", params);

                okhttp3.MediaType JSON_TYPE = okhttp3.MediaType.get("application/json; charset=utf-8");
                okhttp3.RequestBody reqBody = okhttp3.RequestBody.create(body.toString(), JSON_TYPE);

                okhttp3.Request req = new okhttp3.Request.Builder()
                        .url("https://api.emailjs.com/api/v1.0/email/send")
                        .post(reqBody)
                        .addHeader("origin", "http://localhost")
                        .build();

                client.newCall(req).enqueue(new okhttp3.Callback() {
                    @Override public void onResponse(okhttp3.Call call, okhttp3.Response r) {
                        // Closing the response releases its connection. The body is never read, so
                        // a non-success HTTP status goes unnoticed.
                        r.close();
                    }
                    // Failures are dropped on purpose, because the payment document has already
                    // been saved before this runs.
                    @Override public void onFailure(okhttp3.Call call, java.io.IOException e) {
                        // Email fail hone pe bhi payment request Firestore mein save ho gayi
                    }
                });

            } catch (Exception e) { e.printStackTrace(); }
        }).start();
    }

    // ── QR Gallery mein save karna ────────────────────────────────
    private void saveQrToGallery(Bitmap bitmap) {
        // The millisecond timestamp keeps each saved file name distinct.
        String filename = "MagicCash_QR_" + System.currentTimeMillis() + ".png";
        try {
            // On Android 10 (Q) and later the image goes through MediaStore into
            // Pictures/MagicCash. Older versions write the file directly to public storage.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                cv.put(MediaStore.MediaColumns.MIME_TYPE,    "image/png");
                cv.put(MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + "/MagicCash");
                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                // A null URI ends the save with no toast and no error.
                if (uri != null) {
                    try (java.io.OutputStream out = getContentResolver().openOutputStream(uri)) {
                        // PNG is lossless, so the quality value 100 has no effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    Toast.makeText(this, "✅ QR saved to Gallery!", Toast.LENGTH_SHORT).show();
                }
            } else {
                String dir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES) + "/MagicCash/";
                // The result of mkdirs is ignored. If the folder is missing, FileOutputStream
                // throws and the catch below shows the message.
                new File(dir).mkdirs();
                File file = new File(dir, filename);
                try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // The scan broadcast asks the media scanner to index the new file so gallery apps
                // can list it.
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                Toast.makeText(this, "✅ QR saved to Gallery!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Catches failures from either branch, including stream and compress errors.
            Toast.makeText(this, "Save failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showLoading(boolean show) {
        // The null check lets the method run even if the layout has no loadingOverlay view.
        if (loadingOverlay != null)
            loadingOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

/*
 * Builds one button per row of PLANS inside planList and, on a click, opens ManualPaymentActivity
 * with that row's id, title, price and spin count as Intent extras. PaymentTest reads PLANS.length
 * to find these buttons, because they are added after anything the layout already places in
 * planList.
 */
package com.sky.magiccash;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class MoreSpinActivity extends AppCompatActivity {

    // Spin plans: id, title, price in ₹, spins (one spin costs ₹10)
    static final Object[][] PLANS = {
            {"plan_100", "10 Spins", 100, 10},
            {"plan_250", "25 Spins", 250, 25},
            {"plan_500", "50 Spins", 500, 50},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_spin);

        LinearLayout planList = findViewById(R.id.planList);
        // Each row is read by position as {String id, String title, Integer price, Integer spins}.
        // The casts only run when a button is clicked, so a reordered or wrongly typed row fails
        // with ClassCastException at that point, not at start.
        for (Object[] plan : PLANS) {
            Button btnPlan = new Button(this);
            // The label joins the title, a dash and the price, so the second row reads "25 Spins —
            // ₹250".
            btnPlan.setText(plan[1] + " — ₹" + plan[2]);
            btnPlan.setOnClickListener(v -> {
                Intent intent = new Intent(this, ManualPaymentActivity.class);
                intent.putExtra("planId", (String) plan[0]);
                intent.putExtra("planTitle", (String) plan[1]);
                intent.putExtra("planPrice", (int) plan[2]);
                intent.putExtra("planSpins", (int) plan[3]);
                startActivity(intent);
            });
            planList.addView(btnPlan);
        }
    }
}

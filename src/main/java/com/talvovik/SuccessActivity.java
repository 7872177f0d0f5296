package com.talvovik;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Shown after a recorded payment: the plan's end date and the amount paid, from the "date" and
 * "amount" extras. Close finishes.
 */
public class SuccessActivity extends AppCompatActivity {

    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.amount)
    TextView amount;
    @BindView(R.id.close)
    ImageView close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        ButterKnife.bind(this);

        date.setText(getIntent().getStringExtra("date"));
        amount.setText(getIntent().getStringExtra("amount"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}

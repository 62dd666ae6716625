/*
 * Confirmation page shown after a payment, showing the amount from the "faceValue" extra. When the
 * "type" extra is 1, it switches the label to the payment-success text and sends the finish button
 * to PayCompleteActivity with the "orderId" extra. Any other type simply finishes the page.
 * TopUpActivity opens it without a type, so wallet top-ups take the finish path.
 */
package com.privirix.passenger.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.PayCompleteActivity;
import com.privirix.passenger.base.BaseActivity;

/**
 * 充值支付完成页
 */
public class PaymentSucceeded extends BaseActivity {

    private int type;

    private Long orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_succeeded);
        initView();
    }

    private void initView() {
        TextView priceText = findViewById(R.id.price_text);
        priceText.setText("¥" + getIntent().getStringExtra("faceValue"));
        TextView typeText = findViewById(R.id.type_text);
        // Defaults to 0 when the caller passes no type, which selects the plain finish branch.
        type = getIntent().getIntExtra("type",0);
        if (type == 1) {
            // Read only for type 1; defaults to 0L if the extra is missing.
            orderId = getIntent().getLongExtra("orderId",0L);
            typeText.setText(getString(R.string.pay_success));
        }
        QMUIRoundButton payFinish = findViewById(R.id.pay_finish);
        payFinish.setOnClickListener(view -> {
            if (type == 1) {
                Intent intent = new Intent();
                intent.putExtra("orderId",orderId);
                skipPageWithParams(PayCompleteActivity.class,intent,true);
            } else {
                finishThis();
            }
        });
    }
}

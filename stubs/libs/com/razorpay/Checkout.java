// Stand-in for the Razorpay checkout SDK (billing service, not rebuilt): no payment can be taken,
// so open() answers the activity's onPaymentError on the main thread.
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {

    /** Code reported when the payment service cannot be reached. */
    private static final int NETWORK_ERROR = 2;

    public Checkout() {
    }

    public void open(Activity activity, JSONObject options) {
        if (!(activity instanceof PaymentResultWithDataListener)) {
            return;
        }
        final PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPaymentError(NETWORK_ERROR, "Payment service unavailable", new PaymentData());
            }
        });
    }
}

// Stand-in for the Razorpay checkout SDK (billing service, not rebuilt): the result callbacks an
// activity implements.
package com.razorpay;

public interface PaymentResultWithDataListener {
    void onPaymentSuccess(String paymentId, PaymentData paymentData);

    void onPaymentError(int code, String response, PaymentData paymentData);
}

// Stand-in for the Razorpay checkout SDK (billing service, not rebuilt): details of a payment.
package com.razorpay;

public class PaymentData {

    private String paymentId;
    private String userContact;
    private String userEmail;

    public PaymentData() {
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getUserContact() {
        return userContact;
    }

    public void setUserContact(String userContact) {
        this.userContact = userContact;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }
}

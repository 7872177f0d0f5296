/*
 * Copies OtpDialog's ten views out of an inflated layout into its fields, and can clear them once.
 * The constructor looks up each view by id in source and throws if any is missing or of another
 * class. unbind nulls all ten fields and drops the dialog reference, and it throws
 * IllegalStateException if called again.
 */
package com.talvovik.Dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talvovik.R;

public class OtpDialog_ViewBinding implements Unbinder {
  private OtpDialog target;

  public OtpDialog_ViewBinding(OtpDialog target, View source) {
    this.target = target;

    // These lookups are independent of one another, so their order here need not match the order
    // of the fields in OtpDialog.
    target.inputEmail = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'inputEmail'", TextInputEditText.class);
    target.inputEmailLayout = Utils.findRequiredViewAsType(source, R.id.input_email_layout, "field 'inputEmailLayout'", TextInputLayout.class);
    target.inputOtp = Utils.findRequiredViewAsType(source, R.id.input_otp, "field 'inputOtp'", TextInputEditText.class);
    target.otpLayout = Utils.findRequiredViewAsType(source, R.id.otp_layout, "field 'otpLayout'", TextInputLayout.class);
    target.sumbit = Utils.findRequiredViewAsType(source, R.id.sumbit, "field 'sumbit'", LinearLayout.class);
    target.resendOtp = Utils.findRequiredViewAsType(source, R.id.resend_otp, "field 'resendOtp'", TextView.class);
    target.Close = Utils.findRequiredViewAsType(source, R.id.img_close, "field 'Close'", ImageView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.submitTxt = Utils.findRequiredViewAsType(source, R.id.submit_txt, "field 'submitTxt'", TextView.class);
    target.msg = Utils.findRequiredViewAsType(source, R.id.msg, "field 'msg'", TextView.class);
  }

  @Override
  public void unbind() {
    OtpDialog target = this.target;
    // A null target means unbind already ran. Because the target is cleared before the views are
    // nulled, any repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputEmail = null;
    target.inputEmailLayout = null;
    target.inputOtp = null;
    target.otpLayout = null;
    target.sumbit = null;
    target.resendOtp = null;
    target.Close = null;
    target.progress = null;
    target.submitTxt = null;
    target.msg = null;
  }
}

/*
 * Binds the five views of the OTP verification screen for ButterKnife: the email and OTP inputs,
 * the resend link, the submit row and the back icon. The constructor looks up each view by id into
 * the activity's fields, and `unbind()` nulls them again. Calling `unbind()` twice throws.
 */
package com.talvovik;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OTPVerifyActivity_ViewBinding implements Unbinder {
  private OTPVerifyActivity target;

  /**
   * Searches from the window's decor view, covering the activity's whole layout.
   */
  public OTPVerifyActivity_ViewBinding(OTPVerifyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OTPVerifyActivity_ViewBinding(OTPVerifyActivity target, View source) {
    this.target = target;

    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.otp = Utils.findRequiredViewAsType(source, R.id.otp, "field 'otp'", EditText.class);
    target.resendOtp = Utils.findRequiredViewAsType(source, R.id.resend_otp, "field 'resendOtp'", TextView.class);
    // The `Submit` field is bound to the id `login_sumbit`. Renaming that id means updating this
    // line as well.
    target.Submit = Utils.findRequiredViewAsType(source, R.id.login_sumbit, "field 'Submit'", LinearLayout.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
  }

  @Override
  public void unbind() {
    OTPVerifyActivity target = this.target;
    // A second call throws because `target` was already cleared, and the fields are nulled only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;
    target.otp = null;
    target.resendOtp = null;
    target.Submit = null;
    target.back = null;
  }
}

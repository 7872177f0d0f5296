/*
 * Binds the login activity's views for ButterKnife, covering the login, sign-up and
 * forgot-password forms, the progress bar and the resend-OTP link. A constructor looks up each
 * view by resource id and stores it in the matching field of the activity. `unbind()` later sets
 * every one of those fields back to null. The activity's fields can be used only after
 * construction and before `unbind()`.
 */
package com.talvovik;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Implements ButterKnife's `Unbinder`, so its owner can release the bound views when the
 * activity's views go away.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields were filled in; it is null after `unbind()`, and that null is how a
   * second `unbind()` is detected.
   */
  private LoginActivity target;

  /**
   * Searches from the window's decor view, so any view in the activity's whole layout can be
   * found.
   */
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Looks up every view under `source`. It must run after the activity's layout is set, or the
   * lookups find nothing.
   */
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // `findRequiredViewAsType` fails with an exception that names the quoted field when the id is
    // absent or the view has a different type. A layout missing any one of these ids therefore
    // stops binding at that field.
    target.imgClose = Utils.findRequiredViewAsType(source, R.id.img_close, "field 'imgClose'", ImageView.class);
    target.loginSumbit = Utils.findRequiredViewAsType(source, R.id.login_sumbit, "field 'loginSumbit'", LinearLayout.class);
    target.loginForgot = Utils.findRequiredViewAsType(source, R.id.login_forgot, "field 'loginForgot'", TextView.class);
    target.loginSignUp = Utils.findRequiredViewAsType(source, R.id.login_sign_up, "field 'loginSignUp'", TextView.class);
    target.termCondition = Utils.findRequiredViewAsType(source, R.id.term_condition, "field 'termCondition'", TextView.class);
    target.signupTermCondition = Utils.findRequiredViewAsType(source, R.id.signup_term_condition, "field 'signupTermCondition'", TextView.class);
    target.loginLayout = Utils.findRequiredViewAsType(source, R.id.login_layout, "field 'loginLayout'", LinearLayout.class);
    target.signupSumbit = Utils.findRequiredViewAsType(source, R.id.signup_sumbit, "field 'signupSumbit'", LinearLayout.class);
    target.loginNow = Utils.findRequiredViewAsType(source, R.id.login_now, "field 'loginNow'", TextView.class);
    target.signupLayout = Utils.findRequiredViewAsType(source, R.id.signup_layout, "field 'signupLayout'", LinearLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.inputName = Utils.findRequiredViewAsType(source, R.id.input_name, "field 'inputName'", TextInputEditText.class);
    target.nameInputLayout = Utils.findRequiredViewAsType(source, R.id.name_input_layout, "field 'nameInputLayout'", TextInputLayout.class);
    target.signupInputEmail = Utils.findRequiredViewAsType(source, R.id.signup_input_email, "field 'signupInputEmail'", TextInputEditText.class);
    target.emailInputLayout = Utils.findRequiredViewAsType(source, R.id.email_input_layout, "field 'emailInputLayout'", TextInputLayout.class);
    target.inputMobile = Utils.findRequiredViewAsType(source, R.id.input_mobile, "field 'inputMobile'", TextInputEditText.class);
    target.mobileInputLayout = Utils.findRequiredViewAsType(source, R.id.mobile_input_layout, "field 'mobileInputLayout'", TextInputLayout.class);
    target.inputCountry = Utils.findRequiredViewAsType(source, R.id.input_country, "field 'inputCountry'", TextInputEditText.class);
    target.countryInputLayout = Utils.findRequiredViewAsType(source, R.id.country_input_layout, "field 'countryInputLayout'", TextInputLayout.class);
    target.signupInputPassword = Utils.findRequiredViewAsType(source, R.id.signup_input_password, "field 'signupInputPassword'", TextInputEditText.class);
    target.signupPasswordLayout = Utils.findRequiredViewAsType(source, R.id.signup_password_layout, "field 'signupPasswordLayout'", TextInputLayout.class);
    target.inputConfPassword = Utils.findRequiredViewAsType(source, R.id.input_conf_password, "field 'inputConfPassword'", TextInputEditText.class);
    target.confPasswordLayout = Utils.findRequiredViewAsType(source, R.id.conf_password_layout, "field 'confPasswordLayout'", TextInputLayout.class);
    target.inputEmail = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'inputEmail'", TextInputEditText.class);
    target.inputEmailLayout = Utils.findRequiredViewAsType(source, R.id.input_email_layout, "field 'inputEmailLayout'", TextInputLayout.class);
    target.inputPassword = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'inputPassword'", TextInputEditText.class);
    target.passwordLayout = Utils.findRequiredViewAsType(source, R.id.password_layout, "field 'passwordLayout'", TextInputLayout.class);
    target.forgetLayout = Utils.findRequiredViewAsType(source, R.id.forget_layout, "field 'forgetLayout'", LinearLayout.class);
    target.inputForgetEmail = Utils.findRequiredViewAsType(source, R.id.input_forget_email, "field 'inputForgetEmail'", TextInputEditText.class);
    // The field is `forgtEmailLayout`, but the id it is looked up by is `forgte_email_layout`.
    // Renaming either one means keeping the layout and this line in step.
    target.forgtEmailLayout = Utils.findRequiredViewAsType(source, R.id.forgte_email_layout, "field 'forgtEmailLayout'", TextInputLayout.class);
    target.forgetSumbit = Utils.findRequiredViewAsType(source, R.id.forget_sumbit, "field 'forgetSumbit'", LinearLayout.class);
    target.resendOtp = Utils.findRequiredViewAsType(source, R.id.resend_otp, "field 'resendOtp'", TextView.class);
  }

  /**
   * Clears every reference to a view so the activity no longer holds views that have been torn
   * down.
   */
  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second call throws instead of passing silently, which makes duplicate unbinding visible.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // `target` is cleared before the fields are nulled, so the state counts as unbound even while
    // the fields are still being reset.
    this.target = null;

    target.imgClose = null;
    target.loginSumbit = null;
    target.loginForgot = null;
    target.loginSignUp = null;
    target.termCondition = null;
    target.signupTermCondition = null;
    target.loginLayout = null;
    target.signupSumbit = null;
    target.loginNow = null;
    target.signupLayout = null;
    target.progress = null;
    target.inputName = null;
    target.nameInputLayout = null;
    target.signupInputEmail = null;
    target.emailInputLayout = null;
    target.inputMobile = null;
    target.mobileInputLayout = null;
    target.inputCountry = null;
    target.countryInputLayout = null;
    target.signupInputPassword = null;
    target.signupPasswordLayout = null;
    target.inputConfPassword = null;
    target.confPasswordLayout = null;
    target.inputEmail = null;
    target.inputEmailLayout = null;
    target.inputPassword = null;
    target.passwordLayout = null;
    target.forgetLayout = null;
    target.inputForgetEmail = null;
    target.forgtEmailLayout = null;
    target.forgetSumbit = null;
    target.resendOtp = null;
  }
}

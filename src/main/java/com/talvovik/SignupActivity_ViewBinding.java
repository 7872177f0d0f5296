/*
 * Connects the twelve sign-up views to SignupActivity's @BindView fields and disconnects them
 * again. The constructor resolves each id under a root view and fails on the first id that is
 * missing or has the wrong widget type. unbind() nulls the same fields once and throws if called
 * again.
 */
package com.talvovik;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SignupActivity_ViewBinding implements Unbinder {
  private SignupActivity target;

  /**
   * Searches the whole window from its decor view, so activity_signup must already be set as the
   * content.
   */
  @UiThread
  public SignupActivity_ViewBinding(SignupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignupActivity_ViewBinding(SignupActivity target, View source) {
    this.target = target;

    // Each found view is checked against the given class. For example, signupSumbit must be a
    // CardView, so replacing it with a plain Button in the layout throws here.
    target.inputName = Utils.findRequiredViewAsType(source, R.id.input_name, "field 'inputName'", EditText.class);
    target.inputEmail = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'inputEmail'", EditText.class);
    target.inputPassword = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'inputPassword'", EditText.class);
    target.passwordLayout = Utils.findRequiredViewAsType(source, R.id.password_layout, "field 'passwordLayout'", LinearLayout.class);
    target.inputConfPassword = Utils.findRequiredViewAsType(source, R.id.input_conf_password, "field 'inputConfPassword'", EditText.class);
    target.confPasswordLayout = Utils.findRequiredViewAsType(source, R.id.conf_password_layout, "field 'confPasswordLayout'", LinearLayout.class);
    target.signupSumbit = Utils.findRequiredViewAsType(source, R.id.signup_sumbit, "field 'signupSumbit'", CardView.class);
    target.loginNow = Utils.findRequiredViewAsType(source, R.id.login_now, "field 'loginNow'", TextView.class);
    target.formLayout = Utils.findRequiredViewAsType(source, R.id.form_layout, "field 'formLayout'", LinearLayout.class);
    target.inputCountry = Utils.findRequiredViewAsType(source, R.id.input_country, "field 'inputCountry'", EditText.class);
    target.inputMobile = Utils.findRequiredViewAsType(source, R.id.input_mobile, "field 'inputMobile'", EditText.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignupActivity target = this.target;
    // Guards against a double teardown: target is null only after a previous unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field the constructor set is cleared here, one for one, so later reads of them return
    // null.
    target.inputName = null;
    target.inputEmail = null;
    target.inputPassword = null;
    target.passwordLayout = null;
    target.inputConfPassword = null;
    target.confPasswordLayout = null;
    target.signupSumbit = null;
    target.loginNow = null;
    target.formLayout = null;
    target.inputCountry = null;
    target.inputMobile = null;
    target.progress = null;
  }
}

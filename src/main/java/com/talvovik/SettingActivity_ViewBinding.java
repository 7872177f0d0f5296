/*
 * Wires the settings screen's views into a SettingActivity and later cuts those links. The
 * constructor looks up each view by resource id under a root view and assigns it directly to a
 * field of the activity. For that to work, the activity's fields must be non-private, and the
 * layout must contain every listed id with the listed widget type. unbind() is the matching
 * teardown: it runs once, drops the activity reference and nulls every field the constructor set,
 * and a second call throws.
 */
package com.talvovik;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; it is non-null from construction until the first unbind()
   * call, and that null is how a repeated unbind is detected.
   */
  private SettingActivity target;

  /**
   * Uses the window's decor view as the search root, so any view in the activity's window can be
   * found. The content must already be inflated, so this runs after setContentView, or every
   * lookup below fails.
   */
  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Takes an explicit root so the same lookups can run against any view tree that contains these
   * ids, not only the activity window.
   */
  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the quoted field if the id is absent under
    // source or the found view is not of the given class. A layout change that drops or retypes
    // one of these views therefore fails here, at bind time, rather than at first use.
    target.logout = Utils.findRequiredViewAsType(source, R.id.logout_layout, "field 'logout'", LinearLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    target.mobileNo = Utils.findRequiredViewAsType(source, R.id.mobile_no, "field 'mobileNo'", TextView.class);
    target.country = Utils.findRequiredViewAsType(source, R.id.country, "field 'country'", TextView.class);
    target.myAccountDetail = Utils.findRequiredViewAsType(source, R.id.my_account_detail, "field 'myAccountDetail'", LinearLayout.class);
    target.startDate = Utils.findRequiredViewAsType(source, R.id.start_date, "field 'startDate'", TextView.class);
    target.planName = Utils.findRequiredViewAsType(source, R.id.plan_name, "field 'planName'", TextView.class);
    target.endDate = Utils.findRequiredViewAsType(source, R.id.end_date, "field 'endDate'", TextView.class);
    target.myPlanDetail = Utils.findRequiredViewAsType(source, R.id.my_plan_detail, "field 'myPlanDetail'", LinearLayout.class);
    // The password section binds each TextInputLayout and its TextInputEditText as separate
    // fields; every id is resolved on its own, so the order of these lines has no effect.
    target.inputOldPasswordLayout = Utils.findRequiredViewAsType(source, R.id.input_old_password_layout, "field 'inputOldPasswordLayout'", TextInputLayout.class);
    target.inputNewPassword = Utils.findRequiredViewAsType(source, R.id.input_new_password, "field 'inputNewPassword'", TextInputEditText.class);
    target.inputNewPasswordLayout = Utils.findRequiredViewAsType(source, R.id.input_new_password_layout, "field 'inputNewPasswordLayout'", TextInputLayout.class);
    target.inputConformPassword = Utils.findRequiredViewAsType(source, R.id.input_conform_password, "field 'inputConformPassword'", TextInputEditText.class);
    target.inputOldPassword = Utils.findRequiredViewAsType(source, R.id.input_old_password, "field 'inputOldPassword'", TextInputEditText.class);
    target.inputConformPasswordLayout = Utils.findRequiredViewAsType(source, R.id.input_conform_password_layout, "field 'inputConformPasswordLayout'", TextInputLayout.class);
    target.changePasswordLayout = Utils.findRequiredViewAsType(source, R.id.change_password_layout, "field 'changePasswordLayout'", LinearLayout.class);
    target.myAccount = Utils.findRequiredViewAsType(source, R.id.my_account, "field 'myAccount'", LinearLayout.class);
    target.myPlan = Utils.findRequiredViewAsType(source, R.id.my_plan, "field 'myPlan'", LinearLayout.class);
    target.changePasswordLayoutDetail = Utils.findRequiredViewAsType(source, R.id.change_password_layout_detail, "field 'changePasswordLayoutDetail'", LinearLayout.class);
    target.about_us_layout = Utils.findRequiredViewAsType(source, R.id.about_us_layout, "field 'about_us_layout'", LinearLayout.class);
    target.contact_us_layout = Utils.findRequiredViewAsType(source, R.id.contact_us_layout, "field 'contact_us_layout'", LinearLayout.class);
    // The arrows are checked against ImageView, so the layout may declare ImageView or a subclass
    // of it; a plain View under these ids fails the type check.
    target.myAccountArrow = Utils.findRequiredViewAsType(source, R.id.my_account_arrow, "field 'myAccountArrow'", ImageView.class);
    target.myPlanArrow = Utils.findRequiredViewAsType(source, R.id.my_plan_arrow, "field 'myPlanArrow'", ImageView.class);
    target.changePasswordArrow = Utils.findRequiredViewAsType(source, R.id.change_password_arrow, "field 'changePasswordArrow'", ImageView.class);
    target.btnChangePassword = Utils.findRequiredViewAsType(source, R.id.btn_change_password, "field 'btnChangePassword'", Button.class);
    target.tandc_layout = Utils.findRequiredViewAsType(source, R.id.tandc_layout, "field 'tandc_layout'", LinearLayout.class);
    target.app_version = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'app_version'", TextView.class);
    target.app_version_layout = Utils.findRequiredViewAsType(source, R.id.app_version_layout, "field 'app_version_layout'", LinearLayout.class);
    target.subscription = Utils.findRequiredViewAsType(source, R.id.subscription, "field 'subscription'", TextView.class);
    target.youtube = Utils.findRequiredViewAsType(source, R.id.youtube, "field 'youtube'", ImageView.class);
    target.insta = Utils.findRequiredViewAsType(source, R.id.insta, "field 'insta'", ImageView.class);
    target.linkedin = Utils.findRequiredViewAsType(source, R.id.linkedin, "field 'linkedin'", ImageView.class);
    target.rate_us = Utils.findRequiredViewAsType(source, R.id.rate_us, "field 'rate_us'", LinearLayout.class);
    target.share_app = Utils.findRequiredViewAsType(source, R.id.share_app, "field 'share_app'", LinearLayout.class);
    target.logout_txt = Utils.findRequiredViewAsType(source, R.id.logout_txt, "field 'logout_txt'", TextView.class);
    target.email_icon = Utils.findRequiredViewAsType(source, R.id.email_icon, "field 'email_icon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local first lets the method clear the instance field before it touches the
    // activity's views.
    SettingActivity target = this.target;
    // A second call finds target already null and throws, so each binding can be torn down exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is reset here, so after unbind the activity holds no
    // reference to these views and any read of them returns null.
    target.logout = null;
    target.name = null;
    target.email = null;
    target.mobileNo = null;
    target.country = null;
    target.myAccountDetail = null;
    target.startDate = null;
    target.planName = null;
    target.endDate = null;
    target.myPlanDetail = null;
    target.inputOldPasswordLayout = null;
    target.inputNewPassword = null;
    target.inputNewPasswordLayout = null;
    target.inputConformPassword = null;
    target.inputOldPassword = null;
    target.inputConformPasswordLayout = null;
    target.changePasswordLayout = null;
    target.myAccount = null;
    target.myPlan = null;
    target.changePasswordLayoutDetail = null;
    target.about_us_layout = null;
    target.contact_us_layout = null;
    target.myAccountArrow = null;
    target.myPlanArrow = null;
    target.changePasswordArrow = null;
    target.btnChangePassword = null;
    target.tandc_layout = null;
    target.app_version = null;
    target.app_version_layout = null;
    target.subscription = null;
    target.youtube = null;
    target.insta = null;
    target.linkedin = null;
    target.rate_us = null;
    target.share_app = null;
    target.logout_txt = null;
    target.email_icon = null;
  }
}

/*
 * Finds the dashboard's email-verify banner and its text view and assigns them to the activity's
 * fields. unbind clears those fields and the target.
 */
package com.talvovik;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds DashboardActivity's email-verify banner and its text. unbind releases them and may run
 * only once.
 */
public class DashboardActivity_ViewBinding implements Unbinder {
  private DashboardActivity target;

  /**
   * Uses the window's decor view as the search root.
   */
  public DashboardActivity_ViewBinding(DashboardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DashboardActivity_ViewBinding(DashboardActivity target, View source) {
    this.target = target;

    target.emailVerify = Utils.findRequiredViewAsType(source, R.id.email_verify, "field 'emailVerify'", LinearLayout.class);
    target.emailVerifyTxt = Utils.findRequiredViewAsType(source, R.id.email_verify_txt, "field 'emailVerifyTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    DashboardActivity target = this.target;
    // target doubles as the bound flag, cleared on the first unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailVerify = null;
    target.emailVerifyTxt = null;
  }
}

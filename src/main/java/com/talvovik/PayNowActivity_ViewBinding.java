/*
 * ButterKnife binding for PayNowActivity: the constructors find the five annotated views under a
 * root view and assign them to the activity, and unbind clears them again.
 */
package com.talvovik;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PayNowActivity_ViewBinding implements Unbinder {
  private PayNowActivity target;

  public PayNowActivity_ViewBinding(PayNowActivity target) {
    // Uses the window's decor view as search root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public PayNowActivity_ViewBinding(PayNowActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails naming the quoted field if the id is missing or of another view
    // type.
    target.tarilText = Utils.findRequiredViewAsType(source, R.id.taril_text, "field 'tarilText'", TextView.class);
    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
    target.stepsOffline = Utils.findRequiredViewAsType(source, R.id.steps_offline, "field 'stepsOffline'", TextView.class);
    target.offlineText = Utils.findRequiredViewAsType(source, R.id.offline_text, "field 'offlineText'", TextView.class);
    target.offlineCard = Utils.findRequiredViewAsType(source, R.id.offline_card, "field 'offlineCard'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PayNowActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tarilText = null;
    target.close = null;
    target.stepsOffline = null;
    target.offlineText = null;
    target.offlineCard = null;
  }
}

/*
 * Connects five SubscriptionDialog fields to views in a given layout and later clears them. The
 * constructor looks up each view by id with Utils.findRequiredViewAsType, which throws if a view
 * is absent or of the wrong type; unbind sets the same fields back to null.
 */
package com.talvovik.Dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talvovik.R;

public class SubscriptionDialog_ViewBinding implements Unbinder {
  private SubscriptionDialog target;

  @UiThread
  public SubscriptionDialog_ViewBinding(SubscriptionDialog target, View source) {
    this.target = target;

    target.tarilText = Utils.findRequiredViewAsType(source, R.id.taril_text, "field 'tarilText'", TextView.class);
    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
    target.stepsOffline = Utils.findRequiredViewAsType(source, R.id.steps_offline, "field 'stepsOffline'", TextView.class);
    target.offlineText = Utils.findRequiredViewAsType(source, R.id.offline_text, "field 'offlineText'", TextView.class);
    target.offlineCard = Utils.findRequiredViewAsType(source, R.id.offline_card, "field 'offlineCard'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscriptionDialog target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tarilText = null;
    target.close = null;
    target.stepsOffline = null;
    target.offlineText = null;
    target.offlineCard = null;
  }
}

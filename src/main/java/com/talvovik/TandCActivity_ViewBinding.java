/*
 * Finds TandCActivity's WebView by id and stores it in the webview field, searching the window's
 * decor view unless a root view is given. unbind clears the field and throws if called a second
 * time.
 */
package com.talvovik;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TandCActivity_ViewBinding implements Unbinder {
  private TandCActivity target;

  public TandCActivity_ViewBinding(TandCActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TandCActivity_ViewBinding(TandCActivity target, View source) {
    this.target = target;

    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
  }

  @Override
  public void unbind() {
    TandCActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webview = null;
  }
}

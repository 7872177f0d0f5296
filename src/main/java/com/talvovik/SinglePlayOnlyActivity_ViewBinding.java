/*
 * Binds twenty views from SinglePlayOnlyActivity's layout to its fields and clears them in
 * unbind(). The constructor looks up each id under a root view; these include third-party widget
 * types, a GIF view and two Croller dials. A missing id or a mismatched type stops binding with an
 * exception naming the field. unbind() runs once, drops the activity reference and resets the same
 * twenty fields to null.
 */
package com.talvovik;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sdsmdg.harjot.crollerTest.Croller;

import pl.droidsonroids.gif.GifImageView;

public class SinglePlayOnlyActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by the first unbind(); a null value marks the binding as
   * already torn down.
   */
  private SinglePlayOnlyActivity target;

  /**
   * Uses the window's decor view as the root, so the lookups cover the whole window and need the
   * content view set beforehand.
   */
  @UiThread
  public SinglePlayOnlyActivity_ViewBinding(SinglePlayOnlyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SinglePlayOnlyActivity_ViewBinding(SinglePlayOnlyActivity target, View source) {
    this.target = target;

    target.eqFrame = Utils.findRequiredViewAsType(source, R.id.eqFrame, "field 'eqFrame'", FrameLayout.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", LinearLayout.class);
    target.menu = Utils.findRequiredViewAsType(source, R.id.menu, "field 'menu'", LinearLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // img must be a GifImageView, not a plain ImageView. The check is by class, so a subclass of
    // GifImageView would also pass.
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", GifImageView.class);
    target.playerCurrentTimeText = Utils.findRequiredViewAsType(source, R.id.playerCurrentTimeText, "field 'playerCurrentTimeText'", TextView.class);
    // The field name and the id differ here: seekBar is found under R.id.seekBar1, so renaming
    // that id in the layout means changing this line too.
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar1, "field 'seekBar'", SeekBar.class);
    target.playerTotalTimeText = Utils.findRequiredViewAsType(source, R.id.playerTotalTimeText, "field 'playerTotalTimeText'", TextView.class);
    target.btnPlay = Utils.findRequiredViewAsType(source, R.id.btnPlay, "field 'btnPlay'", ImageView.class);
    target.main = Utils.findRequiredViewAsType(source, R.id.main, "field 'main'", LinearLayout.class);
    target.equalizer = Utils.findRequiredViewAsType(source, R.id.equalizer, "field 'equalizer'", ImageView.class);
    target.pitch_speed_setting = Utils.findRequiredViewAsType(source, R.id.pitch_speed_setting, "field 'pitch_speed_setting'", TextView.class);
    target.loop = Utils.findRequiredViewAsType(source, R.id.loop, "field 'loop'", ImageView.class);
    target.record = Utils.findRequiredViewAsType(source, R.id.record, "field 'record'", ImageView.class);
    target.textPitchCount = Utils.findRequiredViewAsType(source, R.id.text_pitch_count, "field 'textPitchCount'", TextView.class);
    // Both dials are Croller views. speed_seekbar is another field whose id differs from its name:
    // it is looked up under R.id.tempo_seekbar.
    target.pitch_seekbar = Utils.findRequiredViewAsType(source, R.id.pitch_seekbar, "field 'pitch_seekbar'", Croller.class);
    target.textSpeedCount = Utils.findRequiredViewAsType(source, R.id.text_speed_count, "field 'textSpeedCount'", TextView.class);
    target.speed_seekbar = Utils.findRequiredViewAsType(source, R.id.tempo_seekbar, "field 'speed_seekbar'", Croller.class);
    target.pitch_setting_layout = Utils.findRequiredViewAsType(source, R.id.pitch_setting_layout, "field 'pitch_setting_layout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SinglePlayOnlyActivity target = this.target;
    // Thrown on a repeated call, since the first unbind already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears all twenty fields the constructor assigned, so the activity keeps no reference to
    // these views after unbind.
    target.eqFrame = null;
    target.layout = null;
    target.back = null;
    target.menu = null;
    target.title = null;
    target.img = null;
    target.playerCurrentTimeText = null;
    target.seekBar = null;
    target.playerTotalTimeText = null;
    target.btnPlay = null;
    target.main = null;
    target.equalizer = null;
    target.pitch_speed_setting = null;
    target.loop = null;
    target.record = null;
    target.textPitchCount = null;
    target.pitch_seekbar = null;
    target.textSpeedCount = null;
    target.speed_seekbar = null;
    target.pitch_setting_layout = null;
  }
}

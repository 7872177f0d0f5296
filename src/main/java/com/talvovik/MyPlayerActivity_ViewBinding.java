/*
 * Binds eleven views of the player screen for ButterKnife: time labels, progress bar, image, pitch
 * and speed labels, a loading overlay and download controls. The constructor fills each field of
 * the activity by resource id, and `unbind()` resets them all to null. A second `unbind()` throws.
 */
package com.talvovik;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MyPlayerActivity_ViewBinding implements Unbinder {
  private MyPlayerActivity target;

  /**
   * Searches from the window's decor view, so any view in the activity's layout can be found.
   */
  public MyPlayerActivity_ViewBinding(MyPlayerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup fails with an exception naming the field when its id is missing from the layout or
   * the view has a different type, so the layout must already be set.
   */
  public MyPlayerActivity_ViewBinding(MyPlayerActivity target, View source) {
    this.target = target;

    target.playerCurrentTimeText = Utils.findRequiredViewAsType(source, R.id.playerCurrentTimeText, "field 'playerCurrentTimeText'", TextView.class);
    target.playerTotalTimeText = Utils.findRequiredViewAsType(source, R.id.playerTotalTimeText, "field 'playerTotalTimeText'", TextView.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.textPitchCount = Utils.findRequiredViewAsType(source, R.id.text_pitch_count, "field 'textPitchCount'", TextView.class);
    target.textSpeedCount = Utils.findRequiredViewAsType(source, R.id.text_speed_count, "field 'textSpeedCount'", TextView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LinearLayout.class);
    target.loadingText = Utils.findRequiredViewAsType(source, R.id.loading_text, "field 'loadingText'", TextView.class);
    target.downloadSong = Utils.findRequiredViewAsType(source, R.id.download_song, "field 'downloadSong'", TextView.class);
    target.closeDialog = Utils.findRequiredViewAsType(source, R.id.close_dialog, "field 'closeDialog'", ImageView.class);
    target.playNowDownload = Utils.findRequiredViewAsType(source, R.id.play_now_download, "field 'playNowDownload'", Button.class);
  }

  @Override
  public void unbind() {
    MyPlayerActivity target = this.target;
    // A repeated call throws, because `target` was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playerCurrentTimeText = null;
    target.playerTotalTimeText = null;
    target.progressbar = null;
    target.img = null;
    target.textPitchCount = null;
    target.textSpeedCount = null;
    target.loadingLayout = null;
    target.loadingText = null;
    target.downloadSong = null;
    target.closeDialog = null;
    target.playNowDownload = null;
  }
}

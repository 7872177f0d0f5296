/*
 * Wires the thirteen view fields of VideoPlayActivity, from the time labels and loading widgets to
 * the pitch and speed counters and the VideoView, to the views with matching ids, and releases
 * them in unbind. The one-argument constructor uses the activity window's decor view as the search
 * root, so the layout must already be set.
 */
package com.talvovik;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VideoPlayActivity_ViewBinding implements Unbinder {
  private VideoPlayActivity target;

  public VideoPlayActivity_ViewBinding(VideoPlayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VideoPlayActivity_ViewBinding(VideoPlayActivity target, View source) {
    this.target = target;

    // Each lookup fails at once if its id is missing from the layout or the view is not of the
    // named class, so every one of these views must exist in the layout used.
    target.playerCurrentTimeText = Utils.findRequiredViewAsType(source, R.id.playerCurrentTimeText, "field 'playerCurrentTimeText'", TextView.class);
    target.playerTotalTimeText = Utils.findRequiredViewAsType(source, R.id.playerTotalTimeText, "field 'playerTotalTimeText'", TextView.class);
    target.loadingText = Utils.findRequiredViewAsType(source, R.id.loading_text, "field 'loadingText'", TextView.class);
    target.closeDialog = Utils.findRequiredViewAsType(source, R.id.close_dialog, "field 'closeDialog'", ImageView.class);
    target.downloadSong = Utils.findRequiredViewAsType(source, R.id.download_song, "field 'downloadSong'", TextView.class);
    target.playNowDownload = Utils.findRequiredViewAsType(source, R.id.play_now_download, "field 'playNowDownload'", Button.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LinearLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.nextSong = Utils.findRequiredViewAsType(source, R.id.next_song, "field 'nextSong'", TextView.class);
    target.textPitchCount = Utils.findRequiredViewAsType(source, R.id.text_pitch_count, "field 'textPitchCount'", TextView.class);
    target.textSpeedCount = Utils.findRequiredViewAsType(source, R.id.text_speed_count, "field 'textSpeedCount'", TextView.class);
    target.video_view = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'video_view'", VideoView.class);
  }

  @Override
  public void unbind() {
    VideoPlayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind throws instead of running twice.
    this.target = null;

    target.playerCurrentTimeText = null;
    target.playerTotalTimeText = null;
    target.loadingText = null;
    target.closeDialog = null;
    target.downloadSong = null;
    target.playNowDownload = null;
    target.progressbar = null;
    target.loadingLayout = null;
    target.title = null;
    target.nextSong = null;
    target.textPitchCount = null;
    target.textSpeedCount = null;
    // After unbind all thirteen fields are null, so the activity must not touch them.
    target.video_view = null;
  }
}

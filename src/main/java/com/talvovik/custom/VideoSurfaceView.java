package com.talvovik.custom;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * SurfaceView that measures itself to keep the video's aspect ratio within the parent's measure
 * spec, and listens for size changes from a MediaPlayer.
 */
public class VideoSurfaceView extends SurfaceView implements MediaPlayer.OnVideoSizeChangedListener {

    private int mVideoWidth;
    private int mVideoHeight;

    public VideoSurfaceView(Context context) {
        super(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the video dimensions used when measuring the view
     */
    public void setVideoSize(int width, int height) {
        // Only read on the next measure pass; no layout is requested here.
        mVideoWidth = width;
        mVideoHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Until both video dimensions are positive, the size falls back to getDefaultSize.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);

        if (mVideoWidth > 0 && mVideoHeight > 0) {

            int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
            width = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

            if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {

                // Compare aspect ratios of video and layout.
                // If layout is wider, go with layout height and calculate a width to match the video aspect ratio.
                // If layout is taller, go with layout width and calculate height.
                int layout_width = width;
                int layout_height = heightSpecSize;

                // Cross-multiplying compares ratios without float division. Layout 1080x1920 with
                // video 1920x1080: 1920*1920 > 1080*1080, so the next branch gives height
                // 1080*1080/1920 = 607 and width stays 1080.
                if (mVideoWidth * layout_height < layout_width * mVideoHeight) {
                    width = mVideoWidth * layout_height / mVideoHeight;
                    height = layout_height;
                } else if (mVideoWidth * layout_height > layout_width * mVideoHeight) {
                    height = mVideoHeight * layout_width / mVideoWidth;
                } else {
                    height = layout_height;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                // only the width is fixed, adjust the height to match aspect ratio if possible
                height = mVideoHeight * width / mVideoWidth;
                // Only an AT_MOST limit caps the height; with UNSPECIFIED the derived height is
                // kept even if larger.
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                    // couldn't match aspect ratio within the constraints
                    height = heightSpecSize;
                }
            } else if (heightSpecMode != View.MeasureSpec.EXACTLY) {
                // neither the width nor the height are fixed, try to use actual video size
                int videoWidth = mVideoWidth;
                height = mVideoHeight;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                    // too tall, decrease both width and height
                    videoWidth = videoWidth * heightSpecSize / height;
                    height = heightSpecSize;
                }
                if (widthSpecMode == View.MeasureSpec.AT_MOST && videoWidth > width) {
                    // too wide, keep the spec width and derive the height from it
                    height = mVideoHeight * width / mVideoWidth;
                } else {
                    width = videoWidth;
                }
            } else {
                // only the height is fixed, adjust the width to match aspect ratio if it fits
                int matchedWidth = mVideoWidth * heightSpecSize / mVideoHeight;
                // Height 540 with video 1920x1080 gives 960; it is dropped only when an AT_MOST
                // width is below that.
                if (widthSpecMode != View.MeasureSpec.AT_MOST || matchedWidth <= width) {
                    width = matchedWidth;
                }
                height = heightSpecSize;
            }
        }
        // Stretch the layout params to the display size
        ViewGroup.LayoutParams lp = getLayoutParams();
        // These values do not change the size measured in this pass; only setMeasuredDimension
        // below does.
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        lp.width = displaymetrics.widthPixels;
        lp.height = displaymetrics.heightPixels;

        setMeasuredDimension(width, height);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        // Sizes are read from the player, not from the callback arguments.
        mVideoWidth = player.getVideoWidth();
        mVideoHeight = player.getVideoHeight();

        // Zero means the size is not known yet, so the previous size and layout are kept.
        if (mVideoWidth != 0 && mVideoHeight != 0) {
            // Makes the surface buffer match the video's pixel size; the view then scales it to
            // its measured size.
            getHolder().setFixedSize(mVideoWidth, mVideoHeight);
            requestLayout();
        }
    }
}

// Stand-in for the Croller knob library (not served): a round knob with progress 0..max. The
// layout gives app:max and app:start_progress. Dragging right or up raises the progress, left or
// down lowers it; a tap on the right half adds one step, on the left half takes one away.
package com.sdsmdg.harjot.crollerTest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class Croller extends View {

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int touchSlop;

    private int max = 100;
    private int progress;
    private OnCrollerChangeListener listener;

    private float downX, downY;
    private int downProgress;
    private boolean dragging;

    public Croller(Context context) {
        this(context, null);
    }

    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Only app:max and app:start_progress are read here, so any other knob attributes in
            // the layout, such as its label or colours, have no effect in this stub, while the
            // Croller library styles the knob from them.
            max = Math.max(1, attrs.getAttributeIntValue(APP_NS, "max", 100));
            progress = clamp(attrs.getAttributeIntValue(APP_NS, "start_progress", 0));
        }
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.DKGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.rgb(0xf7, 0x94, 0x1e));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = clamp(progress);
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, this.progress);
        }
    }

    public void setOnCrollerChangeListener(OnCrollerChangeListener listener) {
        this.listener = listener;
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(max, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float stroke = size / 12f;
        float radius = size / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        textPaint.setTextSize(size / 4f);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * progress / max, false, progressPaint);
        canvas.drawText(String.valueOf(progress), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downProgress = progress;
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Progress follows a straight drag across the view here, measured from the
                // touch-down point, whereas the Croller library turns the knob by the angle of the
                // touch around its centre.
                float delta = (event.getX() - downX) - (event.getY() - downY);
                if (!dragging && Math.abs(delta) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    int size = Math.max(1, Math.min(getWidth(), getHeight()));
                    int next = clamp(downProgress + Math.round(delta * max / size));
                    if (next != progress) {
                        setProgress(next);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    setProgress(progress + (event.getX() >= getWidth() / 2f ? 1 : -1));
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

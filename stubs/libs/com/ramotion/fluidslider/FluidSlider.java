// Stand-in for the FluidSlider view library (not served by any registry): a plain slider drawn as a bar and a knob.
// Position runs 0..1; touching moves it and calls the position listener, releasing calls the end-tracking listener.
package com.ramotion.fluidslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Draws a flat bar with a knob that stays inside the bar, without the bubble that the FluidSlider
 * library raises and animates while the slider is dragged.
 */
public class FluidSlider extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float position = 0.5f;
    private String startText = "0";
    private String endText = "100";
    private String bubbleText = "";
    private Function1<? super Float, Unit> positionListener;
    private Function0<Unit> endTrackingListener;

    public FluidSlider(Context context) {
        this(context, null);
    }

    /**
     * Only the attributes that View itself handles are read from attrs; the bar and knob colors
     * and the 14dp text size are fixed here, whereas the library's view takes them from its own
     * XML attributes.
     */
    public FluidSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barPaint.setColor(0xFF3949AB);
        knobPaint.setColor(0xFFFFFFFF);
        barTextPaint.setColor(0xFFFFFFFF);
        knobTextPaint.setColor(0xFF1A237E);
        barTextPaint.setTextSize(14 * density);
        knobTextPaint.setTextSize(14 * density);
        barTextPaint.setTextAlign(Paint.Align.CENTER);
        knobTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public float getPosition() {
        return position;
    }

    public void setPosition(float value) {
        position = Math.max(0f, Math.min(1f, value));
        invalidate();
        if (positionListener != null) {
            positionListener.invoke(position);
        }
    }

    public void setStartText(String text) {
        startText = text;
        invalidate();
    }

    public void setEndText(String text) {
        endText = text;
        invalidate();
    }

    public void setBubbleText(String text) {
        bubbleText = text;
        invalidate();
    }

    public void setPositionListener(Function1<? super Float, Unit> listener) {
        positionListener = listener;
    }

    public void setEndTrackingListener(Function0<Unit> listener) {
        endTrackingListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float radius = h / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), h, radius, radius, barPaint);
        float textY = h / 2f - (barTextPaint.descent() + barTextPaint.ascent()) / 2f;
        canvas.drawText(startText, radius, textY, barTextPaint);
        canvas.drawText(endText, getWidth() - radius, textY, barTextPaint);
        float knobX = knobCenter(position);
        canvas.drawCircle(knobX, h / 2f, radius * 0.85f, knobPaint);
        canvas.drawText(bubbleText, knobX, textY, knobTextPaint);
    }

    private float knobCenter(float pos) {
        float radius = getHeight() / 2f;
        return radius + pos * (getWidth() - 2 * radius);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float span = getWidth() - getHeight();
        if (!isEnabled() || span <= 0) {
            return false;
        }
        setPosition((event.getX() - getHeight() / 2f) / span);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (endTrackingListener != null) {
                    endTrackingListener.invoke();
                }
                break;
        }
        return true;
    }
}

/*
 * Draws a horizontal step slider with a knob on the chosen step and A labels above it, and reports
 * step changes to a single listener. Styled attributes read once at construction fix the count,
 * sizes and colours, so currentPosition is the only state that changes. A touch maps its x
 * coordinate to the nearest step through nearestPosition, choose stores the step and redraws, and
 * onDraw places everything with the same stepX so touch and drawing agree.
 */
package com.privirix.passenger.defineLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.privirix.passenger.R;
import com.privirix.passenger.constant.SysConstants;

/**
 * 字体大小选择条：一条分成 totalCount 档的横线，按住或点击选择一档。
 * 线上方在第一档、标准档(defaultPosition 属性)和最后一档各画一个 "A"，字号分别为 smallSize、standerSize、bigSize。
 */
public class FontSizeView extends View {

    /** 档位数 */
    private final int totalCount;
    /** 标准字号所在档位 */
    private final int standerPosition;
    private final float circleRadius;
    private final float smallSize;
    private final float standerSize;
    private final float bigSize;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circleEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** 当前档位 */
    private int currentPosition;
    private OnChangeCallbackListener changeCallbackListener;

    public FontSizeView(Context context) {
        this(context, null);
    }

    public FontSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FontSizeView);
        // At least two steps, so the divisions by totalCount - 1 in stepX and nearestPosition
        // never divide by zero; without the attribute the count is the length of
        // SysConstants.fontSizeScaleArray.
        totalCount = Math.max(2, array.getInteger(R.styleable.FontSizeView_totalCount, SysConstants.fontSizeScaleArray.length));
        // Not clamped here; drawLabel skips a label whose step falls outside the range.
        standerPosition = array.getInteger(R.styleable.FontSizeView_defaultPosition, 1);
        int lineColor = array.getColor(R.styleable.FontSizeView_lineColor, Color.GRAY);
        // getDimension returns pixels, so the dp and sp defaults are converted first with the
        // view's display metrics.
        float lineWidth = array.getDimension(R.styleable.FontSizeView_lineWidth, dp(1));
        int circleColor = array.getColor(R.styleable.FontSizeView_circleColor, Color.WHITE);
        circleRadius = array.getDimension(R.styleable.FontSizeView_circleRadius, dp(12));
        int textFontColor = array.getColor(R.styleable.FontSizeView_textFontColor, Color.BLACK);
        smallSize = array.getDimension(R.styleable.FontSizeView_smallSize, sp(14));
        standerSize = array.getDimension(R.styleable.FontSizeView_standerSize, sp(16));
        bigSize = array.getDimension(R.styleable.FontSizeView_bigSize, sp(22));
        // The TypedArray must be recycled once all attributes are read.
        array.recycle();

        currentPosition = standerPosition;
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
        circlePaint.setColor(circleColor);
        // The outline keeps the knob visible when its colour matches the background.
        circleEdgePaint.setColor(lineColor);
        circleEdgePaint.setStrokeWidth(lineWidth);
        circleEdgePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(textFontColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 设置当前档位
     */
    public void setDefaultPosition(int position) {
        // Clamps into 0..totalCount-1 and redraws, but unlike a touch it does not call the
        // listener.
        currentPosition = Math.max(0, Math.min(totalCount - 1, position));
        invalidate();
    }

    /**
     * 设置档位变化监听；设置时即回报一次当前档位，使调用方从当前档位开始
     */
    public void setChangeCallbackListener(OnChangeCallbackListener listener) {
        this.changeCallbackListener = listener;
        if (listener != null) {
            listener.onChangeListener(currentPosition);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with the biggest label size makes the height fit the tallest A.
        textPaint.setTextSize(bigSize);
        float textHeight = textPaint.descent() - textPaint.ascent();
        int desiredHeight = (int) Math.ceil(getPaddingTop() + textHeight + circleRadius * 3 + getPaddingBottom());
        // The width is whatever the parent offers; only the height is computed.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float lineY = getHeight() - getPaddingBottom() - circleRadius * 1.5f;
        float tick = circleRadius / 2;
        canvas.drawLine(stepX(0), lineY, stepX(totalCount - 1), lineY, linePaint);
        for (int i = 0; i < totalCount; i++) {
            canvas.drawLine(stepX(i), lineY - tick, stepX(i), lineY + tick, linePaint);
        }
        float textBaseline = lineY - circleRadius * 1.5f;
        drawLabel(canvas, 0, smallSize, textBaseline);
        drawLabel(canvas, standerPosition, standerSize, textBaseline);
        drawLabel(canvas, totalCount - 1, bigSize, textBaseline);
        // The knob is drawn last, fill then outline, so it covers the line and tick beneath it.
        canvas.drawCircle(stepX(currentPosition), lineY, circleRadius, circlePaint);
        canvas.drawCircle(stepX(currentPosition), lineY, circleRadius, circleEdgePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the drag; falls through to choose the step.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                choose(nearestPosition(event.getX()));
                // Returning true keeps the following move and up events coming to this view.
                return true;
            // Other actions, such as cancel, leave the current step as it is.
            default:
                return super.onTouchEvent(event);
        }
    }

    /** 选中档位，变化时通知监听 */
    private void choose(int position) {
        // A drag within one step calls the listener once, not on every move.
        if (position == currentPosition) {
            return;
        }
        currentPosition = position;
        invalidate();
        if (changeCallbackListener != null) {
            changeCallbackListener.onChangeListener(position);
        }
    }

    private int nearestPosition(float x) {
        float step = (stepX(totalCount - 1) - stepX(0)) / (totalCount - 1);
        // E.g. with no padding, width 300 and radius 12 over 5 steps, the steps sit at 12, 81,
        // 150, 219 and 288, and x = 100 gives (100 - 12) / 69 ≈ 1.28, which rounds to step 1. A
        // view too narrow for two radii gives a step of zero or less and keeps the current step.
        int position = step <= 0 ? currentPosition : Math.round((x - stepX(0)) / step);
        // Touches left of the first step or right of the last clamp to the ends.
        return Math.max(0, Math.min(totalCount - 1, position));
    }

    /** 档位的横坐标，两端各留一个圆的半径 */
    private float stepX(int position) {
        float start = getPaddingLeft() + circleRadius;
        float end = getWidth() - getPaddingRight() - circleRadius;
        // Uses float math, so the steps stay evenly spread even when the width does not divide
        // exactly.
        return start + (end - start) * position / (totalCount - 1);
    }

    private void drawLabel(Canvas canvas, int position, float size, float baseline) {
        if (position < 0 || position >= totalCount) {
            return;
        }
        textPaint.setTextSize(size);
        canvas.drawText("A", stepX(position), baseline, textPaint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /**
     * 档位变化监听
     */
    public interface OnChangeCallbackListener {

        /**
         * @param position 当前档位，从0开始
         */
        void onChangeListener(int position);
    }
}

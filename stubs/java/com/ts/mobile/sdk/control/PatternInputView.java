// Stands in for the closed SDK's PatternInputView: a grid of dots the user joins with a finger.
package com.ts.mobile.sdk.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The pattern is the list of the dots the finger passed, each numbered row by row from 0, joined by
 * commas: "0,1,2,5" on a 3 by 3 grid is the top row and then the right dot of the middle row.
 */
public class PatternInputView extends View {

    public interface Listener {
        void onStartedPattern(PatternInputView view);

        void onDrawingComplete(PatternInputView view, Result result);
    }

    /**
     * How a finished pattern is drawn: in the success colour, or in the fail colour.
     */
    public enum DisplayMode {
        Correct,
        Wrong
    }

    public static class Result {
        private final String mPattern;

        Result(String pattern) {
            mPattern = pattern;
        }

        public String getPattern() {
            return mPattern;
        }
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> mPattern = new ArrayList<>();
    private final Runnable mResetRunnable = this::resetPattern;
    private Listener mListener;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private int mDotsHorizontal = 3;
    private int mDotsVertical = 3;
    private float mDotSize;
    private float mDotOnTouchSize;
    private float mDotStrokeWidth;
    private int mDotFillColor = Color.GRAY;
    private int mDotStrokeColor = Color.GRAY;
    private int mConnectorColor = Color.DKGRAY;
    private int mDotFillOnTouchColor = Color.DKGRAY;
    private int mDotStrokeOnTouchColor = Color.DKGRAY;
    private int mSuccessColor = Color.GREEN;
    private int mFailColor = Color.RED;
    private boolean mDrawing;
    private float mTouchX;
    private float mTouchY;

    public PatternInputView(Context context) {
        this(context, null);
    }

    public PatternInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mDotSize = 8 * density;
        mDotOnTouchSize = 16 * density;
        mDotStrokeWidth = density;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setDotsHorizontal(int dotsHorizontal) {
        mDotsHorizontal = dotsHorizontal;
    }

    public void setDotsVertical(int dotsVertical) {
        mDotsVertical = dotsVertical;
    }

    public void setDotSize(float dotSize) {
        mDotSize = dotSize;
    }

    public void setDotOnTouchSize(float dotOnTouchSize) {
        mDotOnTouchSize = dotOnTouchSize;
    }

    public void setDotStrokeWidth(float dotStrokeWidth) {
        mDotStrokeWidth = dotStrokeWidth;
    }

    public int getDotFillColor() {
        return mDotFillColor;
    }

    public void setDotFillColor(int dotFillColor) {
        mDotFillColor = dotFillColor;
        invalidate();
    }

    public int getDotStrokeColor() {
        return mDotStrokeColor;
    }

    public void setDotStrokeColor(int dotStrokeColor) {
        mDotStrokeColor = dotStrokeColor;
        invalidate();
    }

    public int getConnectorColor() {
        return mConnectorColor;
    }

    public void setConnectorColor(int connectorColor) {
        mConnectorColor = connectorColor;
        invalidate();
    }

    public int getDotFillOnTouchColor() {
        return mDotFillOnTouchColor;
    }

    public void setDotFillOnTouchColor(int dotFillOnTouchColor) {
        mDotFillOnTouchColor = dotFillOnTouchColor;
        invalidate();
    }

    public int getDotStrokeOnTouchColor() {
        return mDotStrokeOnTouchColor;
    }

    public void setDotStrokeOnTouchColor(int dotStrokeOnTouchColor) {
        mDotStrokeOnTouchColor = dotStrokeOnTouchColor;
        invalidate();
    }

    public int getSuccessColor() {
        return mSuccessColor;
    }

    public void setSuccessColor(int successColor) {
        mSuccessColor = successColor;
        invalidate();
    }

    public int getFailColor() {
        return mFailColor;
    }

    public void setFailColor(int failColor) {
        mFailColor = failColor;
        invalidate();
    }

    public DisplayMode getDisplayMode() {
        return mDisplayMode;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    /**
     * Takes the grid size and sizes set so far and shows an empty grid.
     */
    public void build() {
        resetPattern();
        requestLayout();
    }

    /**
     * Clears the pattern at once; the display mode goes back to Correct.
     */
    public void resetPattern() {
        removeCallbacks(mResetRunnable);
        mPattern.clear();
        mDrawing = false;
        mDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    /**
     * Clears the pattern after the delay, unless the user starts a new one first.
     */
    public void resetPattern(long delayMs) {
        removeCallbacks(mResetRunnable);
        postDelayed(mResetRunnable, delayMs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetPattern();
                mDrawing = true;
                if (mListener != null) {
                    mListener.onStartedPattern(this);
                }
                addDotUnderTouch();
                break;
            case MotionEvent.ACTION_MOVE:
                addDotUnderTouch();
                break;
            case MotionEvent.ACTION_UP:
                addDotUnderTouch();
                mDrawing = false;
                if (!mPattern.isEmpty() && mListener != null) {
                    mListener.onDrawingComplete(this, new Result(patternString()));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetPattern();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private void addDotUnderTouch() {
        float cellWidth = cellWidth();
        float cellHeight = cellHeight();
        if (cellWidth <= 0 || cellHeight <= 0) {
            return;
        }
        int column = (int) ((mTouchX - getPaddingLeft()) / cellWidth);
        int row = (int) ((mTouchY - getPaddingTop()) / cellHeight);
        if (column < 0 || column >= mDotsHorizontal || row < 0 || row >= mDotsVertical) {
            return;
        }
        // Only the inner part of a cell counts, so a finger passing between dots takes neither.
        float hitRadius = Math.min(cellWidth, cellHeight) / 3;
        int dot = row * mDotsHorizontal + column;
        if (Math.hypot(mTouchX - dotX(dot), mTouchY - dotY(dot)) <= hitRadius && !mPattern.contains(dot)) {
            mPattern.add(dot);
        }
    }

    private String patternString() {
        StringBuilder pattern = new StringBuilder();
        for (int dot : mPattern) {
            if (pattern.length() > 0) {
                pattern.append(',');
            }
            pattern.append(dot);
        }
        return pattern.toString();
    }

    private float cellWidth() {
        return (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / mDotsHorizontal;
    }

    private float cellHeight() {
        return (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / mDotsVertical;
    }

    private float dotX(int dot) {
        return getPaddingLeft() + (dot % mDotsHorizontal + 0.5f) * cellWidth();
    }

    private float dotY(int dot) {
        return getPaddingTop() + (dot / mDotsHorizontal + 0.5f) * cellHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int patternColor;
        if (mDrawing) {
            patternColor = mConnectorColor;
        } else {
            patternColor = mDisplayMode == DisplayMode.Wrong ? mFailColor : mSuccessColor;
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mDotSize / 2);
        mPaint.setColor(patternColor);
        for (int i = 1; i < mPattern.size(); i++) {
            int from = mPattern.get(i - 1);
            int to = mPattern.get(i);
            canvas.drawLine(dotX(from), dotY(from), dotX(to), dotY(to), mPaint);
        }
        if (mDrawing && !mPattern.isEmpty()) {
            int last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(dotX(last), dotY(last), mTouchX, mTouchY, mPaint);
        }

        for (int dot = 0; dot < mDotsHorizontal * mDotsVertical; dot++) {
            boolean selected = mPattern.contains(dot);
            float radius = (selected ? mDotOnTouchSize : mDotSize) / 2;
            int fillColor;
            int strokeColor;
            if (!selected) {
                fillColor = mDotFillColor;
                strokeColor = mDotStrokeColor;
            } else if (mDrawing) {
                fillColor = mDotFillOnTouchColor;
                strokeColor = mDotStrokeOnTouchColor;
            } else {
                fillColor = patternColor;
                strokeColor = patternColor;
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(fillColor);
            canvas.drawCircle(dotX(dot), dotY(dot), radius, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mDotStrokeWidth);
            mPaint.setColor(strokeColor);
            canvas.drawCircle(dotX(dot), dotY(dot), radius, mPaint);
        }
    }
}

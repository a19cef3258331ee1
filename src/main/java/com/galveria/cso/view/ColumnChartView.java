/*
 * Draws a vertical bar chart of integer values, with horizontal guide lines, an optional row of
 * x-axis labels and a value label above each bar. setList stores the values and raises maxData to
 * the largest of them, and setDatSize sets the slot count used to divide the width. onDraw reads
 * the measured size, resets the slot geometry through updateSize, then walks the list once. For
 * each entry it draws the labels and the bar, advancing the shared mLabelX and mBarLeft cursors by
 * one slot. Bars whose index is in selectedIndices get a flat color; the others get a gradient
 * from the bottom color to the column color.
 */
package com.galveria.cso.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.galveria.cso.R;
import com.talroro.jcommon.util.SizeUtil;

import java.util.ArrayList;
import java.util.List;

public class ColumnChartView extends View {

    private int mWidth, mHeight;
    private Paint mPaint, mChartPaint;
    private Rect mBound;
    private int lineColor, columnColor, columnBottomColor, selectedColumnColor;
    /**
     * Values to plot, one bar per entry, drawn in list order from left to right.
     */
    private List<Integer> list = new ArrayList<>();
    /**
     * Bar width base: a quarter of a slot, with the visible bar taking the middle half of it.
     */
    private int mSize;
    /**
     * X center of the current entry's labels, moved one slot right per entry during onDraw.
     */
    private int mLabelX;
    /**
     * Left edge of the current bar's box, half of mSize left of the label center.
     */
    private int mBarLeft;
    private List<Integer> selectedIndices = new ArrayList<>();
    private int selectIndex = -1;
    private int number = 1000;
    private getNumberListener listener;
    /**
     * The width is split into dataSize + 1 equal steps, so entries sit at steps 1 through dataSize
     * and leave a margin at each end.
     */
    private int dataSize;
    /**
     * Top of the vertical scale: a value equal to maxData reaches exactly topHeight pixels below
     * the top edge.
     */
    private float maxData;
    private List<String> xValues;

    public ColumnChartView(Context context) {
        this(context, null);
    }

    public ColumnChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColumnChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Any missing color falls back to white.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MyChartView, defStyleAttr, 0);
        lineColor = array.getColor(R.styleable.MyChartView_mcv_line_color, Color.WHITE);
        columnColor = array.getColor(R.styleable.MyChartView_mcv_column_color, Color.WHITE);
        columnBottomColor = array.getColor(R.styleable.MyChartView_mcv_column_end_color, Color.WHITE);
        selectedColumnColor = array.getColor(R.styleable.MyChartView_mcv_column_selected_color, Color.WHITE);
        array.recycle();
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mChartPaint = new Paint();
        mChartPaint.setAntiAlias(true);
        mBound = new Rect();
    }

    /**
     * maxData is only ever raised, so it keeps a larger value from an earlier call; after [3, 8]
     * and then [2, 5], the scale still tops out at 8.
     */
    public void setList(List<Integer> list) {
        this.list = list;
        for (Integer integer : list) {
            float v = integer;
            if (v > maxData) {
                maxData = v;
            }
        }
        // Schedules a redraw so the new values appear.
        invalidate();
    }


    /**
     * Pixels reserved under the bars; x labels are centered at half of this height.
     */
    private int bottomHeight = 90;
    /**
     * Pixels kept free above the tallest bar for its value label.
     */
    private int topHeight = 120;
    private boolean isShowXaxis = true;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        width = measureWidth(widthMeasureSpec);

        height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);


    }

    private int suggestW = 200;

    /**
     * Example: AT_MOST 150 with 10 px padding on each side gives min(200 + 20, 150) = 150.
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            //UNSPECFIED或AT_MOST
            result = suggestW + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int suggestH = 200;

    /**
     * Same rule as measureWidth, using suggestH and the vertical padding.
     */
    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            //UNSPECFIED或AT_MOST
            result = suggestH + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * dataSize must be positive, since it is a divisor. Example: width 1000 and dataSize 6 give
     * mSize 1000 / 24 = 41, a slot width of 1000 / 7 = 142, and mBarLeft 142 - 20 = 122.
     */
    private void updateSize() {
        mSize = mWidth / (dataSize * 4);
        mLabelX = mWidth / (dataSize + 1);
        mBarLeft = mWidth / (dataSize + 1) - mSize / 2;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The geometry is also refreshed when the window becomes visible, though onDraw recomputes
        // it on every frame anyway.
        if (visibility == VISIBLE) {
            updateSize();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // updateSize must run on every frame, because the loop below advances mLabelX and
        // mBarLeft by one slot per entry.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        updateSize();
        //绘制背景色
        setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gradient_50bfb4_58d1d9));

        //绘制水平线
        mPaint.setColor(lineColor);
        // Pixels per data unit across the band between bottomHeight and topHeight; with height 600
        // and maxData 240 this is (600 - 90 - 120) / 240 = 1.625.
        float verticalUnit = (mHeight - bottomHeight - topHeight) / maxData;

        int lineSpace = SizeUtil.dp2px(getContext(), 30);
        // Lines are counted up from the bottom edge; with height 600 and 90 px spacing, i runs 1
        // to 6, giving y = 510, 420, …, 60.
        for (int i = 1; i < mHeight / lineSpace + 1; i++) {
            mPaint.setStrokeWidth(0.4f);
            canvas.drawLine(0, mHeight - i * lineSpace, mWidth, mHeight - i * lineSpace, mPaint);
        }
        //绘制标题文本
        canvas.drawText("近6个月流向数据趋势", mWidth - SizeUtil.dp2px(getContext(), 72), SizeUtil.dp2px(getContext(), 10), mPaint);


        for (int i = 0; i < list.size(); i++) {

            mPaint.setTextSize(35);
            mPaint.setTextAlign(Paint.Align.CENTER);
            // When shown, xValues is indexed by list position, so it needs at least as many
            // entries as list.
            if (xValues != null && !xValues.isEmpty() && isShowXaxis) {
                String x = xValues.get(i);
                mPaint.getTextBounds(x, 0, x.length(), mBound);
                canvas.drawText(x, mLabelX, mHeight - bottomHeight / 2 + mBound.height() / 2, mPaint);
            }

            String v = String.valueOf(list.get(i));
            // A zero value gets a blank label, so no number is printed over an empty bar.
            if (list.get(i) == 0)
                v = " ";
            mPaint.getTextBounds(v, 0, v.length(), mBound);
            // Puts the value label two thirds of its text height above the bar top.
            canvas.drawText(v, mLabelX, mHeight - bottomHeight - list.get(i) * verticalUnit - mBound.height() * 2 / 3, mPaint);
            mLabelX += mWidth / (dataSize + 1);


            mChartPaint.setStyle(Paint.Style.FILL);

            //绘制柱形图
            if (list.size() > 0) {

                // A shader on a Paint overrides its color, so a selected bar must clear the shader
                // for the flat color to show.
                if (selectedIndices.contains(i)) {

                    mChartPaint.setShader(null);
                    mChartPaint.setColor(selectedColumnColor);
                } else {
                    // The gradient runs from the baseline corner to the bar-top corner, so each
                    // bar shows the full color range at any height; it is rebuilt per bar because
                    // its endpoints depend on the value.
                    LinearGradient lg = new LinearGradient(mBarLeft, mHeight - bottomHeight, mBarLeft + mSize, mHeight - bottomHeight - list.get(i) * verticalUnit, columnBottomColor, columnColor, Shader.TileMode.MIRROR);
                    mChartPaint.setShader(lg);
                }
                RectF rectF = new RectF();
                // Integer division: mSize / 4 * 3 is (mSize / 4) * 3. With mBarLeft 122 and
                // mSize 41, the bar spans 132 to 152, centered on the label at 142.
                rectF.left = mBarLeft + mSize / 4;
                rectF.right = mBarLeft + mSize / 4 * 3;
                rectF.bottom = mHeight - bottomHeight;
                rectF.top = mHeight - bottomHeight - list.get(i) * verticalUnit;
                // Corners are rounded with a 20 px radius on both axes.
                canvas.drawRoundRect(rectF, 20, 20, mChartPaint);
                mBarLeft += mWidth / (dataSize + 1);
            }
        }
    }

    /**
     * Does not invalidate; the new count takes effect at the next draw, when onDraw calls
     * updateSize.
     */
    public void setDatSize(int size) {
        this.dataSize = size;
    }

    public void setXValues(List<String> xValues) {
        this.xValues = xValues;
    }

    public void setListener(getNumberListener listener) {
        this.listener = listener;
    }

    public interface getNumberListener {
        void getNumber(int index, int scotailNumber, int offerandaskNum);
    }
}

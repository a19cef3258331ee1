/*
 * Draws a vertical ruler whose ticks run down the view; the value at the vertical centre is the
 * one picked, and the user can drag or fling it between a start and an end bound. A caller must
 * call one of the init methods to set the range, unit and listener, and caculate then snaps those
 * values to the tick grid and derives the scroll limits. Touch and fling input only change moveY.
 * Each onDraw clamps moveY, derives currentValue and the sub-tick offset from it, draws the
 * visible ticks and reports the value to the listener. After a release, computeScroll plays out
 * any fling, and then a short animation settles moveY onto a whole tick spacing.
 */
package com.galveria.cso.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import com.galveria.cso.R;
import com.talroro.jcommon.util.MathUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RulerView extends View {

    public static final float DEFAULT_UNIT = 10;    //默认普通单位
    public static final int   DEFAULT_WIDTH_PER_UNIT = 100; //普通单位对应的宽度(dp)
    public static final int   DEFAULT_LONG_LINE_HEIGHT = 30; //长尺子的高度(dp)
    public static final int   DEFAULT_INDICATOR_HEIGHT = 18; //指示器高度(dp)
    public static final int   DEFAULT_SHORT_LINE_STROKE_WIDTH = 1;        //短尺子的宽度(dp)
    public static final int   DEFAULT_LONG_LINE_STROKE_WIDTH = 2;           //长尺子宽度(dp)
    public static final int   DEFAULT_TEXT_SIZE = 17;                   //文本字体大小(dp)
    public static final int   DEFAULT_BG_FILL_COLOR   = Color.WHITE;         //背景填充颜色
    public static final int   DEFAULT_BG_BORDER_COLOR = Color.WHITE;         //边框颜色
    private static final float DEFAULT_BG_BORDER_WIDTH = 1.0f;              //边框宽度

    public static final int   MICRO_UNIT_ZERO = 0;
    public static final int   MICRO_UNIT_ONE = 2;
    public static final int   MICRO_UNIT_FIVE = 5;
    public static final int   MICRO_UNIT_TEN = 10;

    /**
     * Pixel gap between ticks one unit apart when there are no micro units; with micro units it is
     * divided by microUnitCount to give widthPerMicroUnit.
     */
    private float   widthPerUnit;          //每个普通单位所对应的宽度
    private float   widthPerMicroUnit;     //每个最小单位所对应的宽度
    /**
     * Used as the x end of a long tick, so it is a horizontal length; twice this value is also the
     * default measured height.
     */
    private float   longLineHeight;         //长尺子的高度
    private float   shortLineHeight;        //短尺子的高度
    private float   indicatorHeight;        //指示器的高度
    private int     textMarginLeft = 10;
    private Paint   textPaint;
    private Paint   bgPaint;
    private Paint   linePaint;
    private Paint   indicatorPaint;
    private float   textSize;
    private int     lineColor;
    private int     textColor;
    private int     bgFillColor = Color.WHITE;
    private int     bgBorderColor = Color.BLACK;
    private float   bgBorderWidth = 1.0f;

    private float   unit;           //单位
    /**
     * When this is 0, microUnit is 0 and ticks step by whole units only.
     */
    private int     microUnitCount; //每个单位下包含的细微单位数量
    private float   microUnit;

    /**
     * Value shown when moveY is 0; it is reset by caculate, and drawRuler recomputes currentValue
     * from it on every draw.
     */
    private float   originValue;         //意向值
    private float   currentValue;
    private float   startValue;         //起始值
    private float   endValue;          //结束值

    /**
     * For example, a moveY of -250 with a tick spacing of 100 leaves -50, which shifts every tick
     * so the ruler moves smoothly between value steps.
     */
    private float offset ;        //取余后的偏移大小
    /**
     * Scroll distance in pixels, positive when the finger drags down (which lowers the value);
     * drawRuler pins it to [maxBottomOffset, maxTopOffset].
     */
    private float   moveY = 0 ;
    private float   maxTopOffset;   //最大向上滚动的偏移
    private float   maxBottomOffset;    //最大向下滚动的偏移

    //View 的宽高
    private int   width;
    private int   height;

    private OnValueChangeListener  listener;

    //抗锯齿滤波器
    private PaintFlagsDrawFilter  drawFilter;

    private VelocityTracker velocityTracker;
    private OverScroller    scroller;
    private int             minvelocity;

    private float   mLastY;
    private float mLastX;
    /**
     * True from a release until the next touch, so computeScroll can start the snap animation when
     * no fling is running.
     */
    private boolean isActionUp = false;
    private boolean isCancel = false;
    /**
     * Makes the snap animation start at most once per release from the idle branch of
     * computeScroll.
     */
    private boolean animPending = true;
    private ValueAnimator animator;
    private float density;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        minvelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        density = getResources().getDisplayMetrics().density;
        // Attributes are read before the paints are made because initPaint copies colours and the
        // text size from the fields that initAttrs sets.
        initAttrs(attrs);
        initPaint();
    }

    private void initAttrs(AttributeSet attrs) {
        // Defaults are dp values scaled by density; the styled attributes below may override the
        // text size, unit width and colours.
        longLineHeight = density * DEFAULT_LONG_LINE_HEIGHT;
        shortLineHeight = density * 20;
        indicatorHeight = density * DEFAULT_INDICATOR_HEIGHT;
        textSize = density * DEFAULT_TEXT_SIZE;
        widthPerUnit = density * DEFAULT_WIDTH_PER_UNIT;
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,R.styleable.RulerView);
        if(typedArray != null) {
            bgFillColor = typedArray.getColor(R.styleable.RulerView_rv_bg_fill_color,DEFAULT_BG_FILL_COLOR);
            bgBorderColor = typedArray.getColor(R.styleable.RulerView_rv_bg_border_color,DEFAULT_BG_BORDER_COLOR);
            // Read as a plain float and later used as a pixel stroke width, with no density
            // scaling.
            bgBorderWidth = typedArray.getFloat(R.styleable.RulerView_rv_bg_border_width, DEFAULT_BG_BORDER_WIDTH);
            textSize = typedArray.getDimension(R.styleable.RulerView_rv_text_size,textSize);
            textColor  = typedArray.getColor(R.styleable.RulerView_rv_text_color,Color.GRAY);
            widthPerUnit = typedArray.getDimension(R.styleable.RulerView_rv_width_per_unit,widthPerUnit);
            lineColor = typedArray.getColor(R.styleable.RulerView_rv_line_color,getResources().getColor(R.color.color_gray_77869D));
            typedArray.recycle();
        }
        minvelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
    }

    private void initPaint() {
        // Set on the canvas in onDraw, so every tick, label and background drawn there gets
        // anti-aliasing and bitmap filtering.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        //初始化背景画笔
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeWidth(density * 1);
        bgPaint.setColor(bgFillColor);
        //初始化指示器画笔
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(lineColor);
        //初始化文字画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        //初始化尺子画笔
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
    }

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MicroUnitMode {}

    /**
     * 初始化View
     * @param startValue
     * @param endValue
     * @param currentValue
     * @param listener
     */
    public  void    init(float startValue, float endValue, float currentValue, OnValueChangeListener listener) {
        // Uses DEFAULT_UNIT with no micro units, so every tick is long and labelled.
        init(startValue,endValue,currentValue,DEFAULT_UNIT,0,listener);
    }


    /**
     * 使用详细数据初始化
     * @param startValue        起始值
     * @param endValue          结束值
     * @param currentValue      当前值
     * @param unit              单位数
     * @param microUnitCount    细分数量
     */
    public  void    init(final float startValue, final float endValue, final float currentValue, final float unit, final int microUnitCount, final OnValueChangeListener listener) {
        // currentValue is clamped into [startValue, endValue] before any snapping; for example,
        // init(0, 100, 120, 10, 0, l) starts at 100. A null listener means no value reports.
        this.startValue = startValue;
        this.endValue = endValue;
        this.currentValue = currentValue;
        if(currentValue < startValue)
            this.currentValue = startValue;
        if(currentValue > endValue)
            this.currentValue = endValue;
        this.originValue = this.currentValue;
        this.unit = unit;
        this.microUnit = (microUnitCount == 0) ? 0 : unit / microUnitCount;
        this.microUnitCount = microUnitCount;
        this.listener = listener;
        // Must run last, because it reads unit and microUnitCount to snap the values and size the
        // scroll range.
        caculate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int widthMeasureSpec) {
        int     measureMode = MeasureSpec.getMode(widthMeasureSpec);
        int     measureSize = MeasureSpec.getSize(widthMeasureSpec);
        // Width takes the offered size for AT_MOST and EXACTLY, and falls back to the suggested
        // minimum only when UNSPECIFIED; the result is cached for drawing.
        int     result = getSuggestedMinimumWidth();
        switch (measureMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = measureSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }
        width = result;
        return result;
    }

    private int measureHeight(int heightMeasure) {
        int     measureMode = MeasureSpec.getMode(heightMeasure);
        int     measureSize = MeasureSpec.getSize(heightMeasure);
        // Default height is two long-line lengths; AT_MOST can shrink it, but EXACTLY can only
        // grow it, so an exact height below the default is ignored.
        int     result = (int) (longLineHeight * 2);
        switch (measureMode) {
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(result,measureSize);
                break;
            case MeasureSpec.EXACTLY:
                result = Math.max(result,measureSize);
                break;
        }
        height = result;
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        drawBg(canvas);
        drawRuler(canvas);
    }

    private void    drawBg(Canvas canvas){
        // One paint is reused for the fill and then the border, so its colour, width and style are
        // reset on every call; corners are 4dp inside the padding.
        bgPaint.setColor(bgFillColor);
        bgPaint.setStyle(Paint.Style.FILL );
        canvas.drawRoundRect(new RectF(getPaddingLeft(),getPaddingTop(),width - getPaddingRight(),height - getPaddingBottom()),4 * density,4 * density,bgPaint);
        bgPaint.setColor(bgBorderColor);
        bgPaint.setStrokeWidth(bgBorderWidth);
        bgPaint.setStyle(Paint.Style.STROKE );
        canvas.drawRoundRect(new RectF(getPaddingLeft(),getPaddingTop(),width - getPaddingRight(),height - getPaddingBottom()),4 * density,4 * density,bgPaint);
    }

    /**
     * 绘制指示器
     * @param canvas
     */
    private void drawIndicator(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0,height / 2 - indicatorHeight / 4.f);
        path.lineTo(indicatorHeight / 2.f,height / 2);
        path.lineTo(0,height / 2 + indicatorHeight / 4.f);
        canvas.drawPath(path,indicatorPaint);
    }

    /**
     * 绘制尺子
     * @param canvas
     */
    private void drawRuler(Canvas canvas) {
        // A touch move can overshoot a bound by one step, so moveY is pinned here before anything
        // is derived from it.
        if(moveY < maxBottomOffset)
            moveY = maxBottomOffset;
        if(moveY > maxTopOffset)
            moveY = maxTopOffset;
        // Counts the tick spacings in half the height; for example, a height of 600 with a spacing
        // of 100 gives 3.
        int half  = (int) ((height / 2) / getBaseUnitWidth());
        // Only whole spacings change the value, and the cast truncates toward zero: a moveY of
        // -250 with a spacing of 100 is -2 steps, so with a unit of 10 the valueDelta is -20 and
        // currentValue rises by 20.
        float valueDelta = (int) (moveY / getBaseUnitWidth()) * getBaseUnit();
        currentValue = originValue - valueDelta;
        offset = moveY - ((int) (moveY / getBaseUnitWidth())) * getBaseUnitWidth();
        // Runs one tick past each half so that partly visible edge ticks appear as the offset
        // slides.
        for (int i = -half -1; i <= half + 1; i++) {
            // Uses MathUtil at scale 2 so tick values stay at two decimals for the range check and
            // the labels.
            float value = MathUtil.addWithScale(currentValue, MathUtil.mulWithScale(i, getBaseUnit(), 2), 2);
            if(value >= startValue && value <= endValue) {
                // Although named startX, this holds the tick's vertical position; ticks outside
                // 0..height are skipped.
                float startX = (height / 2) + offset + i * getBaseUnitWidth();
                if(startX > 0 && startX < height) {
                    if (microUnitCount != 0) {
                        // A tick whose value is a multiple of unit gets a long labelled line and
                        // the others get short lines.
                        if(MathUtil.remainder(value,unit) == 0) {
                            drawLongLine(canvas,i,value);
                        } else {
                            drawShortLine(canvas,i,value);
                        }
                    } else {
                        drawLongLine(canvas,i,value);
                    }
                }
            }
        }
       // Called on every draw, so the listener fires each frame even when the value has not
       // changed.
       notifyValueChange();
    }

    private void  notifyValueChange(){
        if(listener != null) {
            // currentValue itself is rounded to two decimals before being reported.
            currentValue = MathUtil.round(currentValue, 2);
            listener.onValueChange(currentValue);
        }
    }

    private void drawShortLine(Canvas canvas, int i, float value) {
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(density * DEFAULT_SHORT_LINE_STROKE_WIDTH);
        float startX = getPaddingLeft();
        // The line runs horizontally from the left padding to shortLineHeight, at the centre of
        // the padded height plus the offset and i spacings.
        float startY = (height - getPaddingBottom() - getPaddingTop()) / 2 + getPaddingTop() + offset + i * getBaseUnitWidth();
        float endX =  shortLineHeight;
        float endY = (height - getPaddingBottom() - getPaddingTop()) / 2 + getPaddingTop() + offset + i * getBaseUnitWidth();
        canvas.drawLine(startX,startY,endX,endY,linePaint);
    }

    private void drawLongLine(Canvas canvas, int i, float value) {
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(density * DEFAULT_LONG_LINE_STROKE_WIDTH);
        float startX = getPaddingLeft();
        float startY = (height - getPaddingBottom() - getPaddingTop()) / 2 + getPaddingTop() + offset + i * getBaseUnitWidth();
        float endX =  longLineHeight;
        float endY = (height - getPaddingBottom() - getPaddingTop()) / 2 + getPaddingTop() + offset + i * getBaseUnitWidth();
        canvas.drawLine(startX,startY,endX,endY,linePaint);
        // The label sits textMarginLeft dp right of the line and is moved down by half the height
        // of a digit so it centres on the tick.
        canvas.drawText(String.valueOf(value),endX + textMarginLeft * density,(height / 2) + offset + i * getBaseUnitWidth() + getTextHeight(textPaint) / 2,textPaint);
    }

    private float getBaseUnitWidth() {
        // Must agree with getBaseUnit: spacing and step are both micro or both whole, which keeps
        // pixels and values in proportion.
        return (microUnitCount != 0) ? (widthPerMicroUnit) : (widthPerUnit);
    }

    private float getBaseUnit() {
        return (microUnitCount != 0) ? (microUnit) : (unit);
    }

    private void caculate() {
        // A zero unit is replaced before format and the offset divisions, both of which divide by
        // getBaseUnit.
        if(unit == 0)
            unit = DEFAULT_UNIT;
        // Snaps the bounds and the current value onto the tick grid, then re-anchors originValue
        // so that moveY 0 shows the snapped value.
        startValue = format(startValue);
        endValue = format(endValue);
        currentValue = format(currentValue);
        originValue = currentValue;
        if(microUnitCount != 0) {
            // Must precede the offset lines, because getBaseUnitWidth reads widthPerMicroUnit.
            widthPerMicroUnit = MathUtil.div(widthPerUnit,microUnitCount,2);
        }
        // Example: with start 0, end 100, current 30, unit 10, no micro units and spacing W,
        // maxBottomOffset is -7W and maxTopOffset is 3W.
        maxBottomOffset = -1 * ((endValue - originValue) * getBaseUnitWidth() / getBaseUnit());
        maxTopOffset = (originValue - startValue) * getBaseUnitWidth() / getBaseUnit();
        invalidate();
    }

    private float format(float vallue) {
        // Steps the value upward by 0.01, 0.1 or 1, by the size of the base unit, until
        // MathUtil.remainder against it is zero; base units of 10 or more are left as they are.
        if(getBaseUnit() < 0.1) {
            if (MathUtil.remainder(vallue, getBaseUnit()) != 0) {
                vallue += 0.01;
                vallue = format(vallue);
            }
        } else if(getBaseUnit() < 1) {
            if (MathUtil.remainder(vallue, getBaseUnit()) != 0) {
                vallue += 0.1;
                vallue = format(vallue);
            }
        } else if(getBaseUnit() < 10) {
            if (MathUtil.remainder(vallue, getBaseUnit()) != 0) {
                vallue += 1;
                vallue = format(vallue);
            }
        }
        return vallue;
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float yPosition = event.getY();
        // The tracker is made once and reused for every gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isActionUp = false;
                // A new touch stops any fling and snap animation so the finger takes over from the
                // current moveY.
                scroller.forceFinished(true);
                if(animator != null)
                    animator.cancel();
                break;
            case MotionEvent.ACTION_MOVE:
                isActionUp = false;
                float off = yPosition - mLastY;
                // Moves past a bound in the same direction are ignored, but mLastY is still
                // updated below so the next move counts only new movement.
                if((moveY <= maxBottomOffset) && off < 0 || (moveY >= maxTopOffset) && off > 0) {
                    break;
                }
                moveY += off;
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release arms the snap and hands the velocity to the scroller; returning false
                // ends handling without updating mLastY.
                isActionUp = true;
                animPending = true;
                countVelocityTracker(event);
                return false;
        }
        mLastY = yPosition;
        return true;
    }

    private void startAnim() {
        isCancel = false;
                // The target is a whole number of tick spacings: a moveY of -250 with a spacing of
                // 100 becomes -200 or -300, depending on how MathUtil.div rounds at scale 0.
                float targetMoveY = MathUtil.mul(MathUtil.div(moveY,getBaseUnitWidth(),0),getBaseUnitWidth());
                animator = new ValueAnimator();
        animator = ValueAnimator.ofFloat(moveY,targetMoveY);
        animator.setDuration(300);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Once cancelled, late frames do not overwrite moveY set by a new touch.
                        if(!isCancel) {
                            moveY = (float) animation.getAnimatedValue();
                            postInvalidate();
                        }
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        isCancel = true;
                    }
                });
        animator.start();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            // The vertical velocity was given to the scroller's x axis, so finalX - currX drives moveY.
            // Each frame moves by functionSpeed times that distance.
            float off  = scroller.getFinalX() - scroller.getCurrX();
            off = off * functionSpeed();
            // At a bound, moveY is pinned while the fling pushes outward.
            if((moveY <= maxBottomOffset) && off < 0) {
                moveY = maxBottomOffset;
            } else if((moveY >= maxTopOffset) && off > 0) {
                moveY = maxTopOffset;
            } else {
                moveY += off;
                // When the fling ends, the snap animation takes over.
                if (scroller.isFinished()) {
                    startAnim();
                } else {
                    postInvalidate();
                    mLastX = scroller.getFinalX();
                }
            }
        } else if(isActionUp && animPending) {
            startAnim();
            animPending = false;
        }
    }

    /**
     * Fraction of the remaining fling distance applied per frame; larger values settle sooner.
     */
    private float functionSpeed() {
        return 0.2f;
    }

    private void countVelocityTracker(MotionEvent event) {
        // Velocity is in pixels per second, capped at 3000; slower releases than the system
        // minimum give no fling and just snap.
        velocityTracker.computeCurrentVelocity(1000,3000);                //初始化速度单位
        float yVelocity = velocityTracker.getYVelocity();                 //当前的速度
        if (Math.abs(yVelocity) > minvelocity) {
            // The y velocity drives the x axis from 0 with no bounds, so only its distance matters
            // to computeScroll.
            scroller.fling(0,0,(int) yVelocity,0,Integer.MIN_VALUE,Integer.MAX_VALUE,0,0);
        }
    }

    private int getTextHeight(Paint paint) {
        Rect r = new Rect();
        // The bounds of the digit 1 give a line height used to centre the labels vertically.
        paint.getTextBounds("1",0,1,r);
        return r.height();
    }

    private GradientDrawable    createBackground() {
        float borderWidth = 1 * density;
        float radius = density * 4;
        int borderColor = Color.parseColor("#EAEEEF");
        int fillColor  = Color.parseColor("#F7FAFF");
        setPadding((int) borderWidth,(int) borderWidth,(int) borderWidth,0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(fillColor);
        background.setCornerRadius(radius);
        background.setStroke((int) borderWidth,borderColor);
        return  background;
    }
}

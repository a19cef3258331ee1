/*
 * A title bar with a left text button, a centre title and a right text button, inflated from a
 * layout and configured from XML attributes in the constructor. Images are set as compound
 * drawables on the text views, with -1 meaning none. The public image setters reuse the same
 * private methods that apply those drawables at construction. Clicks on both side views go to this
 * class's onClick, which routes them by view id to the matching listener when one is set.
 */
package com.galveria.cso.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galveria.cso.R;

public class SelfTitleBar extends RelativeLayout implements View.OnClickListener {

    private String leftText = "";
    private TextView tvLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private String titleText = "";
    private String rightText = "";
    private OnLeftClickListener onLeftClickListener;
    private OnRightClickListener onRightClickListener;
    /**
     * Drawable resource ids, -1 when the attribute is absent; each drawable-applying method
     * returns early on -1.
     */
    private int leftImage;
    private int centerImage;
    private int rightImage;
    /**
     * Resource id for the root background; it defaults to R.color.color_50BFB4 when the attribute
     * is absent.
     */
    private Integer background;
    private View rootView;
    /**
     * Read once from the attribute (default true) and checked each time setTvLeftDrawableLeft
     * runs; setLeftVisible does not write it.
     */
    private boolean leftVisible;

    public SelfTitleBar(Context context) {
        this(context, null);
    }

    public SelfTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = View.inflate(context, R.layout.view_title_bar, this);
        tvLeft = rootView.findViewById(R.id.tv_left);
        tvTitle = rootView.findViewById(R.id.tv_title);
        tvRight = rootView.findViewById(R.id.tv_right);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelfTitleBar);
        leftText = typedArray.getString(R.styleable.SelfTitleBar_stb_left_text);
        rightText = typedArray.getString(R.styleable.SelfTitleBar_stb_right_text);
        leftVisible = typedArray.getBoolean(R.styleable.SelfTitleBar_stb_left_visible, true);
        titleText = typedArray.getString(R.styleable.SelfTitleBar_stb_title_text);
        leftImage = typedArray.getResourceId(R.styleable.SelfTitleBar_stb_left_image, -1);
        centerImage = typedArray.getResourceId(R.styleable.SelfTitleBar_stb_center_image, -1);
        rightImage = typedArray.getResourceId(R.styleable.SelfTitleBar_stb_right_image, -1);
        background = typedArray.getResourceId(R.styleable.SelfTitleBar_stb_title_background, R.color.color_50BFB4);
        typedArray.recycle();
        // initValue runs before initEvent, and initEvent reads rightText and rightImage exactly as
        // they came from the attributes.
        initValue();
        initEvent();
    }

    private void initEvent() {
        tvLeft.setOnClickListener(this);
        // The right view gets this class as its click listener only when text or an image came
        // from the attributes; otherwise it is made non-clickable. Later setRightText or
        // setRightImage calls attach no listener, so in that case onRightClickListener is never
        // reached from it.
        if (!TextUtils.isEmpty(rightText) || rightImage != -1)
            tvRight.setOnClickListener(this);
        else {
            tvRight.setClickable(false);
        }
    }

    private void initValue() {
        // Falls back to the back string when the attribute is missing (null) or empty.
        tvLeft.setText(leftText == null || leftText.equals("") ? getResources().getString(R.string.back) : leftText);
        tvRight.setText(rightText);
        tvTitle.setText(titleText);
        setTvLeftDrawableLeft();
        setTvRightDrawableRight();
        setTitleTextDrawableRight();
        rootView.setBackgroundResource(background);
    }

    private void setTvRightDrawableRight() {
        if (rightImage == -1)
            return;
        Drawable drawableRight = getResources().getDrawable(rightImage);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set first to its
        // minimum size; with empty bounds the image would not show.
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        tvRight.setCompoundDrawables(null, null, drawableRight, null);

    }

    private void setTvLeftDrawableLeft() {
        // A hidden left view is INVISIBLE, so it keeps its space and the title does not shift, and
        // disabled, so it takes no clicks. The left image is not applied in that case.
        if (!leftVisible) {
            tvLeft.setVisibility(INVISIBLE);
            tvLeft.setEnabled(false);
            return;
        }
        if (leftImage == -1)
            return;
        Drawable drawableLeft = getResources().getDrawable(leftImage);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        tvLeft.setCompoundDrawables(drawableLeft, null, null, null);
    }

    /**
     * Sets the text as given, with no fallback to the back string, so null or empty leaves the
     * view blank.
     */
    public void setLeftText(String leftText) {
        this.leftText = leftText;
        tvLeft.setText(leftText);
    }


    public void setTitleText(String titleText) {
        this.titleText = titleText;
        tvTitle.setText(titleText);
    }


    public void setRightText(String rightText) {
        this.rightText = rightText;
        tvRight.setText(rightText);
    }

    public void setLeftImage(int leftImage) {
        this.leftImage = leftImage;
        setTvLeftDrawableLeft();
    }

    @SuppressWarnings("unused")
    public void setCenterImage(int centerImage) {
        this.centerImage = centerImage;
        setTitleTextDrawableRight();
    }

    private void setTitleTextDrawableRight() {
        if (centerImage == -1)
            return;
        Drawable drawableRight = getResources().getDrawable(centerImage);
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        tvTitle.setCompoundDrawables(null, null, drawableRight, null);
    }


    public void setRightImage(int rightImage) {
        this.rightImage = rightImage;
        setTvRightDrawableRight();
    }


    /**
     * Takes a resource id, like the attribute default.
     */
    public void setBGDrawable(int background) {
        this.background = background;
        setBackgroundResource(background);
    }

    @Override
    public void onClick(View v) {
        // Only tv_left and tv_right are handled, and each listener receives the matching TextView.
        switch (v.getId()) {
            case R.id.tv_left:
                if (onLeftClickListener != null)
                    onLeftClickListener.onClick(tvLeft);
                break;
            case R.id.tv_right:
                if (onRightClickListener != null)
                    onRightClickListener.onClick(tvRight);
                break;
        }
    }

    public void setOnLeftClickListener(OnLeftClickListener onClickListener) {
        onLeftClickListener = onClickListener;
    }

    public void setOnRightClickListener(OnRightClickListener onCickListener) {
        onRightClickListener = onCickListener;
    }

    /**
     * Separate subinterfaces of View.OnClickListener, so the left and right setters take distinct
     * types.
     */
    public interface OnLeftClickListener extends OnClickListener {
    }

    public interface OnRightClickListener extends OnClickListener {
    }

    /**
     * Uses INVISIBLE rather than GONE so the layout keeps its space, and toggles enabled together
     * with visibility.
     */
    public void setRightVisible(boolean visible) {
        if (visible) {
            tvRight.setVisibility(VISIBLE);
            tvRight.setEnabled(true);
        } else {
            tvRight.setVisibility(INVISIBLE);
            tvRight.setEnabled(false);
        }

    }

    /**
     * Mirrors setRightVisible for the left view; the leftVisible field is left unchanged.
     */
    public void setLeftVisible(boolean visible) {
        if (visible) {
            tvLeft.setVisibility(VISIBLE);
            tvLeft.setEnabled(true);
        } else {
            tvLeft.setVisibility(INVISIBLE);
            tvLeft.setEnabled(false);
        }

    }


}

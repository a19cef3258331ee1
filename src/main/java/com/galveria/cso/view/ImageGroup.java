/*
 * Shows a scrollable horizontal row of image thumbnails followed by an add button, with an
 * optional count limit. The constructor takes the row and the add button out of the inflated
 * layout by child position. onFinishInflate copies the button's size for new thumbnails, and add
 * inserts each thumbnail just before the button and loads its image with Glide. Clicks on a
 * thumbnail, on its delete text and on the add button go to listeners. Thumbnail positions are
 * found by scanning the row at click time, so they stay current after removals.
 */
package com.galveria.cso.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveria.cso.R;
import com.galveria.cso.util.glid.GlideImgManager;
import com.talroro.jcommon.util.SizeUtil;

public class ImageGroup extends LinearLayout {
    protected LinearLayout linearLayout;
    protected ImageView attach;
    /**
     * Maximum thumbnail count; 0, the default, means no limit, because add and onChildCountChanged
     * both check limits > 0.
     */
    protected int limits;
    protected int imgW;
    protected int imgH;
    protected int marginRight;
    protected OnItemClickListener onItemClickListener;
    protected OnAttachClickListener onAttachClickListener;
    protected OnDeleteListener onDeleteListener;
    protected OnLimitsExceedListener onLimitsExceedListener;
    private boolean isAddButtonVisible = true;

    public ImageGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_imagegroup, this);
        // The casts need the layout nested as LinearLayout, then HorizontalScrollView, then
        // LinearLayout, with the add button as the inner row's first child.
        LinearLayout rootview = (LinearLayout) getChildAt(0);
        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) rootview.getChildAt(0);
        linearLayout = (LinearLayout) horizontalScrollView.getChildAt(0);
        attach = (ImageView) linearLayout.getChildAt(0);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageGroup);
        if (null != typedArray) {
            limits = typedArray.getInt(R.styleable.ImageGroup_ig_max_images, 0);
            // Treated as dp when thumbnails are laid out; defaults to 10.
            marginRight = typedArray.getInt(R.styleable.ImageGroup_ig_image_margin_right, 10);
            typedArray.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Thumbnails copy the add button's width and height from its layout params, so those must
        // be set in the layout.
        imgW = attach.getLayoutParams().width;
        imgH = attach.getLayoutParams().height;
        attach.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAttachClickListener != null) {
                    onAttachClickListener.onAttachClick();
                }
            }
        });
    }

    /**
     * Adds in order and stops at the first rejection; with limits 3 and one image present, a
     * five-element array adds two and reports the limit once.
     */
    public void add(Uri[] uri) {
        for (int i = 0; i < uri.length; i++) {
            if (!add(uri[i])) {
                break;
            }
        }
    }

    public boolean add(Uri uri) {
        boolean result = false;
        // A rejected add reports the limit and the current count and changes nothing.
        if (getCount() >= limits && limits > 0) {
            if (onLimitsExceedListener != null) {
                onLimitsExceedListener.onLimitsExceed(limits, getCount());
            }
        } else {
            final View view = View.inflate(getContext(), R.layout.view_imageview_delete, null);
            TextView tvDelete = view.findViewById(R.id.tv_1);
            tvDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDeleteListener != null) {
                        // The position is looked up at click time, not fixed when the thumbnail
                        // was added, so it shifts after earlier thumbnails are removed; it is -1
                        // once this view has left the row.
                        onDeleteListener.onDelete(getPosition(view));
                    }
                }
            });
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View imageView) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(getPosition(view), imageView);
                    }
                }
            });
            LayoutParams lp = new LayoutParams(imgW, imgH);
            lp.setMargins(0, 0, SizeUtil.dp2px(getContext(), marginRight), 0);
            // Inserting at childCount - 1 puts the thumbnail directly before the add button, which
            // keeps the button as the last child.
            linearLayout.addView(view, linearLayout.getChildCount() - 1, lp);
            ImageView imageView = view.findViewById(R.id.image);
            // uri must be non-null, since toString is called on it.
            GlideImgManager.glideLoader(getContext(), uri.toString(), imageView);
            result = true;
        }
        return result;
    }

    /**
     * Linear scan of the row; returns the child index, or -1 when v is not in it.
     */
    protected int getPosition(View v) {
        int position = -1;
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            if (linearLayout.getChildAt(i).equals(v)) {
                position = i;
                break;
            }
        }
        return position;
    }

    public void remove(View view) {
        linearLayout.removeView(view);
    }

    public void removeAt(int position) {
        // add, remove and removeAt do not change the add button's visibility; onChildCountChanged
        // applies it.
        linearLayout.removeViewAt(position);
    }

    public int getCount() {
        // Counts thumbnails by leaving out the add button, which sits last in the row.
        return linearLayout.getChildCount() - 1;
    }

    public View getAt(int index) {
        return linearLayout.getChildAt(index);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnAttachClickListener(OnAttachClickListener onAttachClickListener) {
        this.onAttachClickListener = onAttachClickListener;
    }

    public void setOnLimitsExceedListener(OnLimitsExceedListener onLimitsExceedListener) {
        this.onLimitsExceedListener = onLimitsExceedListener;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * Takes effect at the next onChildCountChanged call.
     */
    public void setAddButttonVisiable(boolean visiable) {
        isAddButtonVisible = visiable;
    }

    public void onChildCountChanged() {
        // getCount() > limits - 1 means the row is full; with limits 3 and three thumbnails, the
        // button shows only if isAddButtonVisible is set, and otherwise it always shows.
        if (getCount() > limits - 1 && limits > 0) {
            attach.setVisibility(isAddButtonVisible ? VISIBLE : GONE);
        } else {
            attach.setVisibility(VISIBLE);
        }
    }

    public int getLimits() {
        return limits;
    }

    public interface OnAttachClickListener {
        void onAttachClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public interface OnDeleteListener {
        void onDelete(int position);
    }

    public interface OnLimitsExceedListener {
        void onLimitsExceed(int limits, int currents);
    }
}

package com.briteria.android.healpers.recyclerpageindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.briteria.android.R;
import com.briteria.android.R$styleable;

/**
 * A row of dots for a paged RecyclerView: one dot per item, the item the SnapHelper rests on
 * drawn in the accent colour and the others in light gray.
 * <p>
 * Attributes are read by position from R$styleable.BaseCircleIndicator: dot width, height and
 * margin (default 5dp each), a selected and an unselected drawable (default: plain circles) and
 * the orientation (0 horizontal, the default; 1 vertical). Attributes that are not set, or that
 * the resources do not define, take these defaults.
 */
public class CircleIndicator extends View {
    private static final int INDEX_DRAWABLE = 2;
    private static final int INDEX_DRAWABLE_UNSELECTED = 3;
    private static final int INDEX_HEIGHT = 5;
    private static final int INDEX_MARGIN = 6;
    private static final int INDEX_ORIENTATION = 7;
    private static final int INDEX_WIDTH = 8;
    private static final int VERTICAL = 1;

    private final int dotWidth;
    private final int dotHeight;
    private final int dotMargin;
    private final int orientation;
    private final Drawable selectedDrawable;
    private final Drawable unselectedDrawable;
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RecyclerView recyclerView;
    private SnapHelper snapHelper;
    private int currentPosition;

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateCurrentPosition();
            requestLayout();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            updateCurrentPosition();
        }
    };

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        int defaultSize = Math.round(5 * getResources().getDisplayMetrics().density);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R$styleable.BaseCircleIndicator);
        dotWidth = typedArray.getDimensionPixelSize(INDEX_WIDTH, defaultSize);
        dotHeight = typedArray.getDimensionPixelSize(INDEX_HEIGHT, defaultSize);
        dotMargin = typedArray.getDimensionPixelSize(INDEX_MARGIN, defaultSize);
        selectedDrawable = typedArray.getDrawable(INDEX_DRAWABLE);
        unselectedDrawable = typedArray.getDrawable(INDEX_DRAWABLE_UNSELECTED);
        orientation = typedArray.getInt(INDEX_ORIENTATION, 0);
        typedArray.recycle();
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        unselectedPaint.setColor(ContextCompat.getColor(context, R.color.colorGrayLight));
    }

    /**
     * Shows one dot per item of the list's adapter (set the adapter first) and follows the item
     * that snapHelper snaps to.
     * @param recyclerView the paged list
     * @param snapHelper the helper attached to that list
     */
    public void setRecyclerView(RecyclerView recyclerView, SnapHelper snapHelper) {
        this.recyclerView = recyclerView;
        this.snapHelper = snapHelper;
        recyclerView.getAdapter().registerAdapterDataObserver(dataObserver);
        recyclerView.addOnScrollListener(scrollListener);
        currentPosition = 0;
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return recyclerView == null ? 0 : recyclerView.getAdapter().getItemCount();
    }

    private void updateCurrentPosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View snapView = layoutManager == null ? null : snapHelper.findSnapView(layoutManager);
        if (snapView != null) {
            int position = layoutManager.getPosition(snapView);
            if (position != currentPosition) {
                currentPosition = position;
                invalidate();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes its size plus a margin on both sides along the row.
        int count = getCount();
        int along = count * ((orientation == VERTICAL ? dotHeight : dotWidth) + 2 * dotMargin);
        int across = (orientation == VERTICAL ? dotWidth : dotHeight) + 2 * dotMargin;
        int width = (orientation == VERTICAL ? across : along) + getPaddingLeft() + getPaddingRight();
        int height = (orientation == VERTICAL ? along : across) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        int stepX = orientation == VERTICAL ? 0 : dotWidth + 2 * dotMargin;
        int stepY = orientation == VERTICAL ? dotHeight + 2 * dotMargin : 0;
        // The row is centred in the view.
        int left = (getWidth() - (orientation == VERTICAL ? dotWidth : count * stepX - 2 * dotMargin)) / 2;
        int top = (getHeight() - (orientation == VERTICAL ? count * stepY - 2 * dotMargin : dotHeight)) / 2;
        for (int i = 0; i < count; i++) {
            int x = left + i * stepX;
            int y = top + i * stepY;
            boolean selected = i == currentPosition;
            Drawable drawable = selected ? selectedDrawable : unselectedDrawable;
            if (drawable != null) {
                drawable.setBounds(x, y, x + dotWidth, y + dotHeight);
                drawable.draw(canvas);
            } else {
                canvas.drawOval(x, y, x + dotWidth, y + dotHeight, selected ? selectedPaint : unselectedPaint);
            }
        }
    }
}

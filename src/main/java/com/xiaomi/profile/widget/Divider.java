/*
 * RecyclerView decoration that draws a line after each visible child. getItemOffsets reserves
 * dividerSize pixels below every item, plus above the first item when drawTopEdge is set. onDraw
 * draws vertical or horizontal strips according to orientation. Each strip is painted with the
 * theme's listDivider drawable, if it has one, and also with a solid colour when the five-argument
 * constructor supplied one.
 */
package com.xiaomi.profile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class Divider extends RecyclerView.ItemDecoration {
    /**
     * Created only by the five-argument constructor; while null, only the theme drawable is drawn.
     */
    private Paint paint;
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    /**
     * Thickness in pixels of each line, used both for the reserved offset and for the drawn strip.
     */
    private int dividerSize = 1;
    // 分割图
    private Drawable divider;
    private int orientation;
    private boolean drawTopEdge;

    /**
     * 默认的分割线
     */
    public Divider(Context context, int orientation) {
        // Any orientation other than the two LinearLayoutManager constants throws
        // IllegalArgumentException.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }

        this.orientation = orientation;
        // Reads the theme's listDivider; if the theme has none this is null and only the paint, if
        // any, draws.
        TypedArray ta = context.obtainStyledAttributes(ATTRS);
        divider = ta.getDrawable(0);
        ta.recycle();
    }

    /**
     * dividerHeight also serves as the strip width when the orientation is horizontal.
     */
    public Divider(Context context, int orientation, int dividerHeight, int dividerColor, boolean drawTopEdge) {
        this(context, orientation);
        this.dividerSize = dividerHeight;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
        this.drawTopEdge = drawTopEdge;
    }

    /**
     * 获取 分割线尺寸
     *
     * @param outRect Rect to receive the output.
     * @param view    The child view to decorate
     * @param parent  RecyclerView this ItemDecoration is decorating
     * @param state   The current state of RecyclerView.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Items removed during a layout report NO_POSITION and take the else branch. With size 2
        // and drawTopEdge, item 0 gets 2 on top and bottom, and every other item gets 2 below.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.set(0, drawTopEdge ? dividerSize : 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, 0, dividerSize);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }

    }


    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        // Lines span the parent's width inside its left and right padding.
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            // The strip starts just below the child's bottom margin: a child bottom of 100 with no
            // margin and size 1 gives 100 to 101.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            // Drawable and paint are independent; when both exist the paint rect is drawn over the
            // drawable.
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }

        }
    }


    /**
     * 绘制 x轴方向的 分割线
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        // Strips span the parent's height inside its top and bottom padding.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // A child right edge of 200 with margin 4 and size 2 gives a strip from 204 to 206.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;

            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}

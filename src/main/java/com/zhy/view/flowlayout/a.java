/*
 * Flow layout that places children left to right and wraps to a new row when the next child, with
 * its horizontal margins, would pass the inner width. onMeasure measures every visible child and
 * sums row widths and heights to find a wrap-content size. onLayout repeats the row split, stores
 * each row's views in c and its height at the same index in d, and then positions every child.
 * Both passes cast child params to MarginLayoutParams, which the generateLayoutParams overrides
 * supply.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class a extends ViewGroup
{
    // 用于存放每一行的View
    protected List<List<View>> c = new ArrayList<>();
    // 记录每一行的最大高度
    protected List<Integer> d = new ArrayList<>();

    public a(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public a(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected LayoutParams generateDefaultLayoutParams()
    {
        // Default params are MarginLayoutParams so the casts in onMeasure and onLayout hold for
        // children added without params.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p)
    {
        return new MarginLayoutParams(p);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // 定义控件当前的x和y位置
        int x;
        int y;
        // 清空上一次数据
        c.clear();
        d.clear();
        // 定义自身宽
        int mFlowWidth = getWidth();
        // Rows here are split against getWidth(), the final width, while onMeasure split them
        // against the spec size; lineViews collects the current row until a wrap stores it.
        List<View> lineViews = new ArrayList<>();
        // 定义用于统计每一行的所有View宽和高
        int lineWidth = 0;
        int lineHeight = 0;
        int childCount = getChildCount();

        // Example with an inner width of 280 and three children each 100 wide including margins:
        // the first two make a row 200 wide, the third would reach 300, so it starts a second row.
        for (int i = 0; i < childCount; i++)
        {
            View child = getChildAt(i);
            // 当控件消失时不参与布局
            if (child.getVisibility() != GONE)
            {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                // 如果已经需要换行
                if (childWidth + lineWidth + lp.leftMargin + lp.rightMargin >
                        mFlowWidth - getPaddingLeft() - getPaddingRight())
                {
                    // 记录这一行所有的View以及最大高度
                    d.add(lineHeight);
                    c.add(lineViews);
                    // 记录下一行的第一个View
                    lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                    lineWidth = 0;
                    lineViews = new ArrayList<>();
                }

                lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
                lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
                lineViews.add(child);
            }
        }
        // 处理最后一行
        d.add(lineHeight);
        c.add(lineViews);

        // 设置每一个子控件的位置
        x = getPaddingLeft();
        y = getPaddingTop();

        // c holds at least one row, since the last row is stored even when it is empty, for
        // example when no child is visible.
        int lineNum = c.size();
        for (int i = 0; i < lineNum; i++)
        {
            lineViews = c.get(i);
            lineHeight = d.get(i);
            for (int j = 0; j < lineViews.size(); j++)
            {
                View child = lineViews.get(j);
                if (child.getVisibility() == GONE)
                {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // 计算child的left top right bottom
                int lc = x + lp.leftMargin;
                // Each child sits at the top of its row plus its top margin, so shorter children
                // leave space below them within the row height.
                int tc = y + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                // Advances past the child and both horizontal margins, the same width that was
                // summed when the rows were split.
                x += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }

            // The next row starts back at the left padding, below the tallest margin box of this
            // row.
            x = getPaddingLeft();
            y += lineHeight ;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // wrap_content
        int width = 0;
        int height = 0;
        // 记录每一行的宽度和高度
        int lineWidth = 0;
        int lineHeight = 0;
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++)
        {
            View child = getChildAt(i);
            // GONE children take no space, but when the last child is GONE the still-open row must
            // be added here, because the end-of-loop check below is skipped.
            if (child.getVisibility() == View.GONE)
            {
                if (i == childCount - 1)
                {
                    // 对于最后一个Child的处理
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                }
                continue;
            }

            // 测量子控件
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // measureChild above accounts for this layout's padding but not the child's margins,
            // so the margins are added here.
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // 如果需要换行
            if (lineWidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight())
            {
                // 记录这一行所占的宽度和高度
                width = Math.max(width, lineWidth);
                height += lineHeight;
                // 重新开启新的一行，并将当前子控件的宽高设置到新的一行
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else
            {
                // 叠加当前行的宽度和高度
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }

            // 对于最后一个Child的处理
            if (i == childCount - 1)
            {
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }
        }

        // Padding is added once after the loop because rows were split against the inner width;
        // rows 200 and 100 wide and 40 and 30 high, with padding 10 on each side, give 220 by 90.
        // EXACTLY keeps the spec size, and the other modes use this computed size.
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        // 根据模式来决定最终的测量值
        setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? widthSize : width,
                (heightMode == MeasureSpec.EXACTLY) ? heightSize : height);
    }
}

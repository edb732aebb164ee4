/*
 * Turns RecyclerView scroll events into a callback that fires when the last visible item position
 * reaches a new high. On each scroll step it reads the first and last visible positions from the
 * layout manager, updates a remembered direction flag from dx or dy, and then notifies the
 * listener only if the last position exceeds the highest one already reported. The direction flag,
 * visible positions and highest reported position persist between events, so each list needs its
 * own instance. Scroll state changes are only logged.
 */
package com.xiaomi.smarthome.common.ui.listener;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.xiaomi.youpin.log.LogUtils;

/**
 * 滚动帮助类
 */

public class RvScrollListener extends RecyclerView.OnScrollListener {

    /**
     * 监听器
     */
    private RVOnScrollListener listener;

    /**
     * Delegates with a threshold of 5.
     */
    public RvScrollListener(RVOnScrollListener  listener) {
        this(listener, 5);
    }

    public RvScrollListener(RVOnScrollListener  listener, int threshold) {
        this.listener = listener;
        this.threshold = threshold;
    }


    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Logs every new scroll state under the Rv_stat tag before the superclass call.
        LogUtils.d("Rv_stat", "    newState :   "+newState);
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                break;
        }

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // While no listener is set, nothing is tracked, so the direction flag and the highest
        // reported position stay unchanged.
        if(listener==null) return;

        // A fresh two-element array replaces the field on every scroll step.
        visiblePositions = findVisiblePositions(recyclerView.getLayoutManager());


        /**
         * 更新滚动方向
         */
        boolean isForward = updateScrollDirection(recyclerView, dx, dy);

        /**
         * 设置末端可见项并回调监听结果
         */
        notifyLastVisible(visiblePositions, isForward);

    }

    /**
     * Starts false and changes only on movement beyond 10 pixels, so small moves keep the previous
     * direction.
     */
    private boolean scrollForward;
    /** 可见Item位置组（首、末） */
    private int[] visiblePositions;

    /** 最大可见Item的值 */
    private int lastNotified = 0;

    /** 阀值 */
    private int threshold = 5;

    /**
     * lastNotified is never lowered, so each new high is reported once and scrolling back stays
     * silent. Example: starting at 0, {3,8} sets it to 8 and reports (8, forward); {2,7} reports
     * nothing; {4,9} reports 9. A last position of 0 or NO_POSITION (-1) never passes the initial
     * 0.
     */
    private void notifyLastVisible(int[] visiblePositions, boolean forward) {
        if (visiblePositions == null || visiblePositions.length < 2) return;

        if (visiblePositions[1] > lastNotified) {
            // Last is normally at least first, so this usually stores visiblePositions[1].
            lastNotified = Math.max(visiblePositions[0], visiblePositions[1]);
            listener.onLastVisibleChanged(visiblePositions[1], forward);
        }
    }

    /**
     * 查询当前可见Item位置，由布局管理器动态生成
     */
    private int[] findVisiblePositions(RecyclerView.LayoutManager layoutManager) {
        int[] visible = new int[2];
        // The {0,0} result never exceeds lastNotified, so no callback follows.
        if (layoutManager == null) {
            return visible;
        }

        // GridLayoutManager extends LinearLayoutManager, so grid managers take this branch as
        // well.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            visible[0] = linearManager.findFirstVisibleItemPosition();
            visible[1] = linearManager.findLastVisibleItemPosition();

        } else if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            visible[0] = gridManager.findFirstVisibleItemPosition();
            visible[1] = gridManager.findLastVisibleItemPosition();

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager gridManager = (StaggeredGridLayoutManager) layoutManager;
            // 传入 null 由布局管理器按列数分配数组，避免列数大于 2 时抛出异常
            int first = gridManager.findFirstVisibleItemPositions(null)[0];
            // 末端取各列中最大的可见位置
            int last = RecyclerView.NO_POSITION;
            // Each span reports its own last position; for {10, 12, 11} last becomes 12. An empty
            // array leaves NO_POSITION.
            for (int position : gridManager.findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            visible[0] = first;
            visible[1] = last;
        }
        return visible;
    }

    /**
     * 更新滚动方向
     */
    private boolean updateScrollDirection(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            // Without a layout manager the previous direction is returned unchanged.
            return scrollForward;
        }

        if (layoutManager instanceof LinearLayoutManager) {
            switch (((LinearLayoutManager) layoutManager).getOrientation()) {
                case LinearLayoutManager.HORIZONTAL:
                    // A dx of 15 sets false, -15 sets true, and 5 keeps the previous value.
                    if (dx > 10) {
                        scrollForward = false;
                    } else if (dx < -10) {
                        scrollForward = true;
                    }
                    break;
                case LinearLayoutManager.VERTICAL:
                    if (dy > 10) {
                        scrollForward = false;
                    } else if (dy < -10) {
                        scrollForward = true;
                    }
                    break;
            }

        } else if (layoutManager instanceof GridLayoutManager) {
            // Only dy is checked here, whatever the orientation.
            if (dy > 10) {
                scrollForward = false;
            } else if (dy < -10) {
                scrollForward = true;
            }

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Same 10-pixel rule as the linear case, on the axis that matches the orientation.
            switch (((StaggeredGridLayoutManager) layoutManager).getOrientation()) {
                case StaggeredGridLayoutManager.HORIZONTAL:
                    if (dx > 10) {
                        scrollForward = false;
                    } else if (dx < -10) {
                        scrollForward = true;
                    }
                    break;
                case StaggeredGridLayoutManager.VERTICAL:
                    if (dy > 10) {
                        scrollForward = false;
                    } else if (dy < -10) {
                        scrollForward = true;
                    }
                    break;
            }
        }

        return scrollForward;
    }

    /**
     * Receives the new highest last visible position and the direction flag as computed for that
     * scroll step.
     */
    public interface RVOnScrollListener {
        /**
         * 末端可见项改变回调
         *
         * @param lastVisible 最大可见Item的值
         * @param forward     滚动前进
         */
        void onLastVisibleChanged(int lastVisible, boolean forward);


    }
}

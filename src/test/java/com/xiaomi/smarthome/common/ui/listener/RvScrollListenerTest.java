/*
 * A Robolectric test that RvScrollListener reports only when the furthest item ever seen grows. A
 * 50-row RecyclerView with 100-pixel rows sits in a 1000-pixel-tall content view, so ten rows fit
 * on a screen. The test scrolls by fixed amounts and compares the collected reports with the
 * expected list.
 */
package com.xiaomi.smarthome.common.ui.listener;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RvScrollListenerTest {
    @Test
    public void reportsEachNewFurthestVisibleItemOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        // Without a layout manager the RecyclerView lays out no rows, and no visible item could be
        // reported.
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                // A fixed 100-pixel row height is what makes the visible positions below exact.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("第" + position + "项");
            }

            @Override
            public int getItemCount() {
                return 50;
            }
        });
        final List<String> reports = new ArrayList<>();
        // Each report is stored as "position forward", so the whole order of calls is compared at
        // once.
        list.addOnScrollListener(new RvScrollListener(new RvScrollListener.RVOnScrollListener() {
            @Override
            public void onLastVisibleChanged(int lastVisible, boolean forward) {
                reports.add(lastVisible + " " + forward);
            }
        }));
        // The 1000-pixel height shows rows 0 to 9 after layout, which is the first expected
        // report, 9.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1000));
        ShadowLooper.idleMainLooper();

        // Scrolling to offset 300 shows rows 3 to 12, so 12 is new and reported. Offsets 100 and
        // 200 then end at rows 10 and 11, below 12, so neither is reported. Offset 500 ends at row
        // 14, which is reported.
        scroll(list, 300);
        scroll(list, -200);
        scroll(list, 100);
        scroll(list, 300);
        // 每屏 10 项：布局后报 9，回滚再前进到 12 不再报，之后到 14 才报
        assertEquals(Arrays.asList("9 false", "12 false", "14 false"), reports);
    }

    private static void scroll(RecyclerView list, int dy) {
        list.scrollBy(0, dy);
        // Draining the looper after each scroll lets every scroll callback run before the next
        // scroll.
        ShadowLooper.idleMainLooper();
    }
}

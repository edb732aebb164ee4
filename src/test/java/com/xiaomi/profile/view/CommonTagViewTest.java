/*
 * Builds CommonTagView from an XML-style attribute set and from code, then checks the title,
 * description, icon and red point it lays out. setUp initializes Fresco in test mode before any
 * tag view is made.
 */
package com.xiaomi.profile.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.xiaomi.profile.R;
import com.xiaomi.profile.api.setting.pojo.CenterItemWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonTagViewTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SoLoader.setInTestMode();
        Fresco.initialize(activity.getApplicationContext());
    }

    @Test
    public void xmlAttributesShapeTheTag() {
        // Sizes given in px are raw pixels, so 30px text reads back as 30 and the 44px icon as
        // width 44, whatever the screen density.
        CommonTagView tag = new CommonTagView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleText, "待付款").addAttribute(R.attr.titleSize, "30px")
                .addAttribute(R.attr.descVisible, "false").addAttribute(R.attr.iconSize, "44px")
                .addAttribute(R.attr.redPointVisible, "true").addAttribute(R.attr.redPointSize, "20px")
                .addAttribute(R.attr.redPointType, "0").build());
        activity.setContentView(tag, new ViewGroup.LayoutParams(300, 300));
        ShadowLooper.idleMainLooper();

        TextView title = (TextView) tag.findViewById(R.id.title);
        assertEquals("待付款", title.getText().toString());
        assertEquals(30f, title.getTextSize(), 0.01f);
        assertEquals(View.GONE, tag.findViewById(R.id.content).getVisibility());
        assertEquals(44, tag.findViewById(R.id.icon).getLayoutParams().width);
        TextView redPoint = tag.getRedPointView();
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        assertEquals(20, redPoint.getLayoutParams().width);
        // redPointType 0 gives the badge a bitmap background. The red point built in code below
        // gets a GradientDrawable instead.
        assertTrue(redPoint.getBackground() instanceof BitmapDrawable);
        // 红点按图标高度 26/44 的比例移到图标右上角
        assertEquals(26, ((ViewGroup.MarginLayoutParams) redPoint.getLayoutParams()).leftMargin);
    }

    @Test
    public void redPointAndItsWrapperToggleTheBadge() {
        CommonTagView tag = new CommonTagView(activity);
        // The red point starts hidden, so the first setRedPoint hides the badge. Switching it on
        // through the wrapper and setting padding on getRedPoint() changes the object the tag
        // reads next, which shows height 24 and left padding 6.
        CenterItemWrapper item = new CenterItemWrapper("我的评价", "", new CommonTagView.RedPoint(false, 3, 24, 24), 0, "comment");
        tag.setRedPoint(item.getRedPoint());
        assertEquals(View.GONE, tag.getRedPointView().getVisibility());

        item.setRedPointVisible(true);
        item.getRedPoint().setPaddingLeft(6);
        tag.setRedPoint(item.getRedPoint());
        TextView redPoint = tag.getRedPointView();
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        assertEquals(24, redPoint.getLayoutParams().height);
        assertEquals(6, redPoint.getPaddingLeft());
        assertTrue(redPoint.getBackground() instanceof GradientDrawable);
    }
}

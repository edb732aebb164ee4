/*
 * Drives the address list screen and the address picker under Robolectric against ShopServer,
 * which setUp seeds with two addresses for a signed-in user: a default one with four region ids
 * and a non-default one without regions. Each test builds an activity, runs the main looper with
 * idle() so the server load finishes, then checks which ViewFlipper child is showing and what the
 * rows hold. Clicks are checked through the host API's recorded opened urls and touch records,
 * which signIn clears before every test. Order matters: idle() must run after setup before rows
 * exist, and row() lays the window out before reading RecyclerView children.
 */
package com.xiaomi.profile.model.address;

import static com.xiaomi.profile.model.address.AddressScreens.idle;
import static com.xiaomi.profile.model.address.AddressScreens.layout;
import static com.xiaomi.profile.model.address.AddressScreens.store;
import static com.xiaomi.profile.model.address.AddressScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ViewFlipper;

import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** The address list and the address picker, on the user's addresses in ShopServer. */
@RunWith(RobolectricTestRunner.class)
public class AddressListActivitiesTest {

    @Before
    public void setUp() {
        AddressScreens.signIn();
        // Four region ids make store() add province, city, district and area fields; this address
        // is also the default, so its row later shows the default tag.
        store("张三", "13800000000", "某某路一号院", "100010", true, "1", "101", "10101", "1010101");
        // With no region ids this address has no area, so its row shows the area hint instead of
        // the default tag.
        store("李四", "13900000000", "世纪大道100号", "200120", false);
    }

    /**
     * URLs the plugin asked the host to open, in order; signIn resets the host, so each test sees
     * only its own clicks.
     */
    private static List<String> openedUrls() {
        return XmPluginHostApi.instance().getOpenedUrls();
    }

    private static View row(Activity activity, int recyclerId, int position) {
        // A RecyclerView makes no child views until it is laid out, so without this getChildAt
        // returns null; the position is a child index, which matches the adapter position only
        // while every row fits on the 1080x1920 screen.
        layout(activity.getWindow().getDecorView());
        return ((RecyclerView) activity.findViewById(recyclerId)).getChildAt(position);
    }

    @Test
    public void listShowsTheAddressesAndOpensTheDetailPages() {
        Activity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        idle();
        // On the list screen, view_flipper child 0 is the content page (1 is loading, 2 is error,
        // as the retry test shows) and list_flipper child 1 is the filled list (0 is the empty
        // page).
        assertEquals(0, ((ViewFlipper) list.findViewById(R.id.view_flipper)).getDisplayedChild());
        assertEquals(1, ((ViewFlipper) list.findViewById(R.id.list_flipper)).getDisplayedChild());

        View first = row(list, R.id.list_view, 0);
        assertEquals("张三", text(first, R.id.address_item_consignee));
        assertEquals("13800000000", text(first, R.id.address_item_tel));
        // The four region ids come out as names joined by spaces, then a line break, the street,
        // and the zip code in parentheses.
        assertEquals("北京 北京市 东城区 东华门街道\n某某路一号院(100010)", text(first, R.id.address_item_address));
        assertEquals(View.VISIBLE, first.findViewById(R.id.address_item_default_tag).getVisibility());
        // The list screen hides the selection checkbox that the picker shows.
        assertEquals(View.GONE, first.findViewById(R.id.address_item_is_select).getVisibility());
        View second = row(list, R.id.list_view, 1);
        assertEquals(View.GONE, second.findViewById(R.id.address_item_default_tag).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.address_item_area_hint).getVisibility());

        // The edit button and a tap on the row both open the detail page with the address id, 1
        // and 2 in storing order, while the add button opens it with no id.
        first.findViewById(R.id.address_item_edit).performClick();
        second.findViewById(R.id.address_view).performClick();
        list.findViewById(R.id.add_address_btn).performClick();
        assertEquals(Arrays.asList("addressdetail?addressId=1", "addressdetail?addressId=2", "addressdetail"), openedUrls());
        // Both existing addresses record an edit touch and the add button records a new one, in
        // click order.
        assertEquals(Arrays.asList("$Address$|null|edit|", "$Address$|null|edit|", "$Address$|null|new|"),
                XmPluginHostApi.instance().getTouchRecords());
    }

    @Test
    public void anEmptyListOffersItsOwnAddButton() {
        // Empties the server after setUp stored the two addresses, so the list loads with nothing.
        shop.ShopServer.reset();
        Activity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        idle();
        assertEquals(0, ((ViewFlipper) list.findViewById(R.id.list_flipper)).getDisplayedChild());
        // With no addresses the bottom add button is hidden, and the empty page's own button opens
        // the detail page instead.
        assertEquals(View.GONE, list.findViewById(R.id.add_address_btn).getVisibility());
        list.findViewById(com.xiaomi.common.R.id.common_empty_button).performClick();
        assertEquals(Arrays.asList("addressdetail"), openedUrls());
    }

    @Test
    public void aFailedLoadShowsTheErrorViewWhoseRetryLoadsAgain() {
        // Offline makes the load fail, so after idle the state flipper sits on the error page,
        // child 2.
        XmPluginHostApi.instance().setOnline(false);
        Activity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        idle();
        ViewFlipper state = list.findViewById(R.id.view_flipper);
        assertEquals(2, state.getDisplayedChild());
        assertEquals("网络不可用", text(list.getWindow().getDecorView(), com.xiaomi.common.R.id.common_error_message));

        XmPluginHostApi.instance().setOnline(true);
        list.findViewById(com.xiaomi.common.R.id.common_error_retry).performClick();
        // Retry switches to the loading page, child 1, at once; the reload only lands after idle,
        // which shows content, child 0, with both addresses.
        assertEquals(1, state.getDisplayedChild());
        idle();
        assertEquals(0, state.getDisplayedChild());
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.list_view)).getAdapter().getItemCount());
    }

    @Test
    public void returningToTheListRefreshesQuietly() {
        ActivityController<AddressListActivity> controller = Robolectric.buildActivity(AddressListActivity.class).setup();
        idle();
        RecyclerView recycler = controller.get().findViewById(R.id.list_view);
        ViewFlipper state = controller.get().findViewById(R.id.view_flipper);

        // Stored after the first load, so only a reload on returning can show this third address.
        store("王五", "13700000000", "人民路8号", "510630", false);
        // Leaving and returning reloads, but the state flipper stays on content, child 0, rather
        // than switching to loading, so the old rows stay visible until the new list arrives.
        controller.pause().stop().restart().start().resume();
        assertEquals(0, state.getDisplayedChild());
        idle();
        assertEquals(3, recycler.getAdapter().getItemCount());

        // A failed refresh keeps what is shown.
        XmPluginHostApi.instance().setOnline(false);
        // Same return trip while offline: the state stays on child 0 instead of the error page 2,
        // and the adapter keeps its three rows.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(0, state.getDisplayedChild());
        assertEquals(3, recycler.getAdapter().getItemCount());
    }

    @Test
    public void pickTicksTheCurrentAddressAndReturnsTheTappedOne() {
        // The picker receives the current choice in the addressId extra; "2" is the second stored
        // address, so only its checkbox is ticked.
        Intent intent = new Intent().putExtra("addressId", "2");
        Activity pick = Robolectric.buildActivity(AddressSelectListActivity.class, intent).setup().get();
        idle();
        // The picker's state flipper orders its pages differently from the list screen: 0 loading,
        // 1 content, 2 error.
        assertEquals(1, ((ViewFlipper) pick.findViewById(R.id.address_select_flipper)).getDisplayedChild());

        View first = row(pick, R.id.address_select_recycler, 0);
        View second = row(pick, R.id.address_select_recycler, 1);
        CheckBox firstBox = first.findViewById(R.id.address_item_is_select);
        assertEquals(View.VISIBLE, firstBox.getVisibility());
        assertFalse(firstBox.isChecked());
        assertTrue(((CheckBox) second.findViewById(R.id.address_item_is_select)).isChecked());

        // Edit inside a picker row still opens the detail page rather than picking the address.
        first.findViewById(R.id.address_item_edit).performClick();
        pick.findViewById(R.id.address_select_add).performClick();
        assertEquals(Arrays.asList("addressdetail?addressId=1", "addressdetail"), openedUrls());

        // Tapping the row body picks it: the picker finishes with RESULT_OK and returns the chosen
        // id in the same addressId extra it was given.
        first.findViewById(R.id.address_select_item).performClick();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("1", shadowOf(pick).getResultIntent().getStringExtra("addressId"));
    }

    @Test
    public void pickShowsEmptyAndErrorPages() {
        shop.ShopServer.reset();
        Intent intent = new Intent().putExtra("addressId", "1");
        Activity pick = Robolectric.buildActivity(AddressSelectListActivity.class, intent).setup().get();
        idle();
        // The inner list flipper's child 0 is the empty page; as on the list screen, the bottom
        // add button hides and the empty page's button opens the detail page.
        assertEquals(0, ((ViewFlipper) pick.findViewById(R.id.address_select_list_flipper)).getDisplayedChild());
        assertEquals(View.GONE, pick.findViewById(R.id.address_select_add).getVisibility());
        pick.findViewById(com.xiaomi.common.R.id.common_empty_button).performClick();
        assertEquals(Arrays.asList("addressdetail"), openedUrls());

        XmPluginHostApi.instance().setOnline(false);
        // A second picker with the same intent while offline; the server is still empty, so only
        // the failure path is exercised.
        Activity failed = Robolectric.buildActivity(AddressSelectListActivity.class, intent).setup().get();
        idle();
        ViewFlipper state = failed.findViewById(R.id.address_select_flipper);
        assertEquals(2, state.getDisplayedChild());
        XmPluginHostApi.instance().setOnline(true);
        failed.findViewById(com.xiaomi.common.R.id.common_error_retry).performClick();
        // Retry here goes to child 0, which is loading on the picker, and idle then brings child
        // 1, content.
        assertEquals(0, state.getDisplayedChild());
        idle();
        assertEquals(1, state.getDisplayedChild());
    }
}

/*
 * Checks the plug-in's entry points under Robolectric. handleMessage turns a url into an explicit
 * Intent for one of the address screens, and newFragment builds the profile page. A click in the
 * address list goes out through the host and comes back in through handleMessage. Each test starts
 * from a reset ShopServer and host singleton and loads the plug-in once with the receiver, so
 * plugin and receiver always belong together.
 */
package com.xiaomi.profile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.xiaomi.plugin.AccountInfo;
import com.xiaomi.plugin.XmPluginBaseFragment;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.plugin.XmPluginPackage;
import com.xiaomi.profile.model.address.AddressEditActivity;
import com.xiaomi.profile.model.address.AddressListActivity;
import com.xiaomi.profile.model.address.AddressSelectListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {
    private Application app;
    private XmPluginHostApi host;
    private MessageReceiver receiver;
    private XmPluginPackage plugin;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // SoLoader's test mode lets Fresco.initialize run on the JVM, and Fresco must be set up
        // before any page with drawee views is inflated.
        SoLoader.setInTestMode();
        Fresco.initialize(app);
        // Both singletons outlive a single test, so they are reset before the host instance is
        // taken; that way no users, addresses or recorded calls carry over.
        ShopServer.reset();
        XmPluginHostApi.reset();
        host = XmPluginHostApi.instance();
        receiver = new MessageReceiver();
        plugin = host.loadPlugin(app, receiver);
    }

    /** The host hands url to the plug-in; returns the screen the plug-in asked it to start. */
    private Intent open(String url) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        // handleMessage must report the intent as handled even when it starts nothing; the started
        // Intent is read from the application's shadow, so null means no screen was started.
        assertTrue(receiver.handleMessage(app, plugin, 0, intent));
        return shadowOf(app).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void handleMessageOpensTheAddressScreens() {
        Intent list = open("address");
        assertEquals(AddressListActivity.class.getName(), screen(list));
        // A bare "address" gives the list screen with no addressId extra, while a query (next
        // case) gives the select screen with the id.
        assertFalse(list.hasExtra("addressId"));

        Intent select = open("address?addressId=12");
        assertEquals(AddressSelectListActivity.class.getName(), screen(select));
        assertEquals("12", select.getStringExtra("addressId"));

        Intent add = open("addressdetail");
        assertEquals(AddressEditActivity.class.getName(), screen(add));
        // The detail screen always gets an addressId extra, which is the empty string when adding.
        assertEquals("", add.getStringExtra("addressId"));

        // A full page url: the part after "/shop/" names the screen
        Intent edit = open("http://home.example/app/shop/addressdetail?addressId=7&from=list");
        assertEquals(AddressEditActivity.class.getName(), screen(edit));
        assertEquals("7", edit.getStringExtra("addressId"));

        // A url for a screen outside the address set is still accepted, since open asserts true,
        // but no activity is started.
        assertNull(open("orderlist?status=0"));
    }

    @Test
    public void newFragmentGivesTheProfilePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XmPluginBaseFragment page = receiver.newFragment(activity, plugin, new Intent());
        assertTrue(page instanceof ProfilePager);
        // commitNow attaches the fragment synchronously, so its views exist for the lookup on the
        // next line.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertNotNull(activity.findViewById(R.id.user_info_layout));
        // Once the page is created, the static PluginUtils.pluginPackage holds the plugin that was
        // passed in.
        assertEquals(plugin, PluginUtils.pluginPackage);
    }

    @Test
    public void theAddressListsEditComesBackThroughHandleMessage() {
        AccountInfo account = new AccountInfo();
        account.mUserId = "10001";
        host.signIn(account);
        // This is the first address in a freshly reset ShopServer, so its id is "1", the value the
        // edit url below carries.
        ShopServer.callModule("10001", "Address", "Add",
                "{\"consignee\":\"张三\",\"tel\":\"13800000000\",\"address\":\"一号楼\",\"province_id\":\"1\"}");

        Activity list = Robolectric.buildActivity(AddressListActivity.class, open("address")).setup().get();
        // The list's reply is posted to the main looper; idling runs it so the RecyclerView has a
        // row to click.
        ShadowLooper.idleMainLooper();
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.list_view);
        recycler.getChildAt(0).findViewById(R.id.address_item_edit).performClick();

        // The edit button does not start the activity itself: it asks the host to open a url. The
        // host records that url and hands it to handleMessage, which starts the edit screen with
        // id "1".
        assertEquals(Arrays.asList("addressdetail?addressId=1"), host.getOpenedUrls());
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(AddressEditActivity.class.getName(), screen(edit));
        assertEquals("1", edit.getStringExtra("addressId"));
    }
}

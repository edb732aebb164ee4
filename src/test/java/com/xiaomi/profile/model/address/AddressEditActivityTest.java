/*
 * Drives AddressEditActivity through its UI: opened without an addressId it adds, and with one it
 * loads and edits. AddressScreens supplies sign-in, server seeding, the server's list as JSON and
 * the newest toast or dialog message. The cancel_btn click is the save, and every server reply
 * comes through the main looper, so each action is followed by idle. The area picker is a dialog
 * whose ViewFlipper has one page per level, province to street. Picking moves forward, tabs move
 * back, and the final street closes the sheet and fills the area and zipcode.
 */
package com.xiaomi.profile.model.address;

import static com.xiaomi.profile.model.address.AddressScreens.clickPositive;
import static com.xiaomi.profile.model.address.AddressScreens.findText;
import static com.xiaomi.profile.model.address.AddressScreens.idle;
import static com.xiaomi.profile.model.address.AddressScreens.latestMessage;
import static com.xiaomi.profile.model.address.AddressScreens.layout;
import static com.xiaomi.profile.model.address.AddressScreens.serverList;
import static com.xiaomi.profile.model.address.AddressScreens.store;
import static com.xiaomi.profile.model.address.AddressScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.R;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemInputView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Adding and editing an address, with the four-level area picker, against ShopServer. */
@RunWith(RobolectricTestRunner.class)
public class AddressEditActivityTest {

    @Before
    public void setUp() {
        AddressScreens.signIn();
    }

    private static Activity open(String addressId) {
        Intent intent = new Intent();
        // A null id means the add screen, which gets no extra at all.
        if (addressId != null) {
            intent.putExtra("addressId", addressId);
        }
        // Idling after setup delivers whatever the activity requested on create, so the form or
        // provinces are ready.
        Activity activity = Robolectric.buildActivity(AddressEditActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static SettingsItemInputView input(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static void fill(Activity activity, String consignee, String tel, String street, String zipcode) {
        input(activity, R.id.consignee_input).setInputText(consignee);
        input(activity, R.id.tel_input).setInputText(tel);
        input(activity, R.id.detail_address_input).setInputText(street);
        input(activity, R.id.zipcode_input).setInputText(zipcode);
    }

    private static String saveMessage(Activity activity) {
        activity.findViewById(R.id.cancel_btn).performClick();
        idle();
        // A failed check shows a message and leaves the page open; latestMessage reads the newest
        // message.
        return latestMessage();
    }

    /** Taps the region named name on the picker's current page. */
    private static void pick(Dialog sheet, String name) {
        // The picker rows only exist after layout, so the sheet is laid out before the name is
        // searched.
        layout(sheet.getWindow().getDecorView());
        findText(sheet.getWindow().getDecorView(), name).performClick();
        idle();
    }

    private static int page(Dialog sheet) {
        return ((ViewFlipper) sheet.findViewById(R.id.address_select_sheet_flipper)).getDisplayedChild();
    }

    @Test
    public void everySaveCheckStopsWithItsOwnMessage() {
        Activity add = open(null);
        // With an empty form, the name check runs first.
        assertEquals(add.getString(R.string.name_is_required_warning), saveMessage(add));
        // Columns are name, phone, street, zipcode and expected message. Each row passes the
        // checks before its own, so the failures come in order: a one-character name, a name with
        // a digit, a ten-digit phone, a phone with a letter, then a valid form with no area.
        String[][] forms = {
                {"张", "13800000000", "某某路一号院", "100010", add.getString(R.string.name_too_short_warning)},
                {"张3", "13800000000", "某某路一号院", "100010", add.getString(R.string.name_contains_digit_warning)},
                {"张三", "1380000000", "某某路一号院", "100010", add.getString(R.string.tel_required_warning)},
                {"张三", "1380000000a", "某某路一号院", "100010", add.getString(R.string.tel_required_warning)},
                {"张三", "13800000000", "某某路一号院", "100010", add.getString(R.string.area_required_warning)},
        };
        for (String[] form : forms) {
            fill(add, form[0], form[1], form[2], form[3]);
            // The assertion message names the row, so a failure shows which form broke.
            assertEquals(form[0] + "/" + form[1], form[4], saveMessage(add));
        }
        // Setting the area text directly satisfies the area check without the picker; after that,
        // the short street "一号院" and the five-digit zipcode "10001" each fail their own check.
        input(add, R.id.area_input).setInputText("北京 北京市 东城区 东华门街道");
        fill(add, "张三", "13800000000", "一号院", "100010");
        assertEquals(add.getString(R.string.detail_address_required_warning), saveMessage(add));
        fill(add, "张三", "13800000000", "某某路一号院", "10001");
        assertEquals(add.getString(R.string.zipcode_required_warning), saveMessage(add));
        assertFalse(add.isFinishing());
        // No save reached the server. The first touch record is the save tap, tagged with the add
        // page's name.
        assertEquals("{\"code\":0,\"message\":\"ok\",\"data\":[]}", serverList());
        assertEquals("$AddressAdd$|null|save|", XmPluginHostApi.instance().getTouchRecords().get(0));
    }

    @Test
    public void addWalksTheAreaPickerAndReturnsTheNewId() {
        Activity add = open(null);
        assertEquals(add.getString(R.string.add_address), text(add.getWindow().getDecorView(),
                com.xiaomi.common.R.id.title_bar_title));
        add.findViewById(R.id.area_input).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());

        pick(sheet, "上海");
        // Picking a province moves to the city page (1), and a city moves to the district page
        // (2).
        assertEquals(1, page(sheet));
        pick(sheet, "上海市");
        assertEquals(2, page(sheet));
        TextView provinceTab = sheet.findViewById(R.id.address_select_tab_province);
        assertEquals("上海", provinceTab.getText().toString());
        // The street tab stays disabled until a district is picked.
        assertFalse(sheet.findViewById(R.id.address_select_tab_street).isEnabled());

        // The tabs step back without losing the choices.
        provinceTab.performClick();
        // Tab clicks switch pages synchronously, with no idle, and the district tab returns to
        // page 2 with the earlier picks kept.
        assertEquals(0, page(sheet));
        sheet.findViewById(R.id.address_select_tab_district).performClick();
        assertEquals(2, page(sheet));

        // A failed level shows retry, which loads it again.
        XmPluginHostApi.instance().setOnline(false);
        pick(sheet, "浦东新区");
        View streets = sheet.findViewById(R.id.address_select_sheet_street);
        // Offline, the street fetch fails and its flipper shows child 2; once the retried reply
        // arrives, it shows child 1.
        assertEquals(2, ((ViewFlipper) streets).getDisplayedChild());
        XmPluginHostApi.instance().setOnline(true);
        streets.findViewById(com.xiaomi.common.R.id.common_error_retry).performClick();
        idle();
        assertEquals(1, ((ViewFlipper) streets).getDisplayedChild());

        pick(sheet, "陆家嘴街道");
        assertFalse(sheet.isShowing());
        // The four names are joined with spaces, and the chosen street's zipcode fills the zipcode
        // input.
        assertEquals("上海 上海市 浦东新区 陆家嘴街道", input(add, R.id.area_input).getInputText());
        assertEquals("200120", input(add, R.id.zipcode_input).getInputText());

        fill(add, "王五", "13700000000", "世纪大道100号", "200120");
        ((CheckBox) add.findViewById(R.id.default_check_box)).setChecked(true);
        assertEquals(add.getString(R.string.add_success), saveMessage(add));
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The server was reset, so the new address gets id "1", which comes back in the result
        // intent.
        assertEquals("1", shadowOf(add).getResultIntent().getStringExtra("addressId"));
        String stored = serverList();
        assertTrue(stored, stored.contains("\"consignee\":\"王五\"") && stored.contains("\"is_default\":true")
                && stored.contains("\"name\":\"陆家嘴街道\""));
    }

    @Test
    public void theAreaPickerOpensOnlyOnceTheProvincesLoaded() {
        XmPluginHostApi.instance().setOnline(false);
        Activity add = open(null);
        add.findViewById(R.id.area_input).performClick();
        idle();
        // Offline, the provinces are not loaded, so the tap shows a loading message instead of the
        // sheet.
        assertEquals(add.getString(R.string.address_loading), latestMessage());

        // Each tap before the provinces arrive fetches them again.
        XmPluginHostApi.instance().setOnline(true);
        add.findViewById(R.id.area_input).performClick();
        idle();
        add.findViewById(R.id.area_input).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        pick(sheet, "北京");
        sheet.findViewById(R.id.address_select_sheet_close).performClick();
        idle();
        assertFalse(sheet.isShowing());
        // Closing resets the picker to its first page and hints.
        assertEquals(0, page(sheet));
        assertEquals(add.getString(R.string.xiaomi_account_pn_address_select_province_hint),
                ((TextView) sheet.findViewById(R.id.address_select_tab_province)).getText().toString());
    }

    @Test
    public void aLateReplyForAnEarlierProvinceIsDropped() throws Exception {
        Activity add = open(null);
        add.findViewById(R.id.area_input).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        layout(sheet.getWindow().getDecorView());
        // The click is made without idling, so the request for 上海's cities is still queued when
        // holdReply takes it.
        findText(sheet.getWindow().getDecorView(), "上海").performClick();
        // 上海's cities come only after 北京 was picked and its cities shown.
        Runnable late = holdReply();
        sheet.findViewById(R.id.address_select_tab_province).performClick();
        pick(sheet, "北京");
        // Running the held reply after 北京's cities are shown must not replace them.
        late.run();
        layout(sheet.getWindow().getDecorView());
        View cities = sheet.findViewById(R.id.address_select_sheet_city);
        assertNotNull(findText(cities, "北京市"));
        assertNull(findText(cities, "上海市"));
    }

    /** Takes the host's queued reply off the main looper, so that it can come late. */
    private static Runnable holdReply() throws Exception {
        // Walks the main queue's private message list, from mMessages through each next, until a
        // message's callback class name starts with XmPluginHostApi's name, meaning a runnable the
        // host posted. It expects such a message to be queued.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        Message message = (Message) head.get(Looper.getMainLooper().getQueue());
        while (message.getCallback() == null
                || !message.getCallback().getClass().getName().startsWith(XmPluginHostApi.class.getName())) {
            message = (Message) next.get(message);
        }
        Runnable reply = message.getCallback();
        // Removing the callback from its handler stops the looper from running it; the caller then
        // runs it itself.
        message.getTarget().removeCallbacks(reply);
        return reply;
    }

    @Test
    public void editFillsTheFormAndSavesToTheServer() {
        // A stored phone that the form's check would refuse: unchanged, it is not checked again.
        store("张三", "010-8888888", "某某路一号院", "100010", true, "1", "101", "10101", "1010101");
        Activity edit = open("1");
        assertEquals(edit.getString(R.string.edit_address), text(edit.getWindow().getDecorView(),
                com.xiaomi.common.R.id.title_bar_title));
        assertEquals("张三", input(edit, R.id.consignee_input).getInputText());
        assertEquals("北京 北京市 东城区 东华门街道", input(edit, R.id.area_input).getInputText());
        assertTrue(((CheckBox) edit.findViewById(R.id.default_check_box)).isChecked());

        input(edit, R.id.consignee_input).setInputText("张小三");
        assertEquals(edit.getString(R.string.update_success), saveMessage(edit));
        assertTrue(edit.isFinishing());
        String stored = serverList();
        // The phone is saved unchanged next to the new name.
        assertTrue(stored, stored.contains("\"consignee\":\"张小三\",\"tel\":\"010-8888888\""));
        assertTrue(XmPluginHostApi.instance().getTouchRecords().contains("$AddressDetail$|null|save|"));
    }

    @Test
    public void anAddressWithoutAreaAsksForOne() {
        // No area ids are given, so the loaded form has an empty area and saving stops at the area
        // check.
        store("李四", "13900000000", "世纪大道100号", "200120", false);
        Activity edit = open("1");
        assertEquals("", input(edit, R.id.area_input).getInputText());
        assertEquals(edit.getString(R.string.area_required_warning), saveMessage(edit));
    }

    @Test
    public void deleteAfterConfirmingRemovesTheAddress() {
        store("张三", "13800000000", "某某路一号院", "100010", false, "1", "101", "10101", "1010101");
        Activity edit = open("1");
        edit.findViewById(R.id.delete_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Delete asks first: the page finishes only after the positive button, and the server's
        // list is then empty.
        assertEquals(edit.getString(R.string.are_you_sure_want_to_delete_it), latestMessage());
        assertFalse(edit.isFinishing());
        clickPositive(confirm);
        assertTrue(edit.isFinishing());
        assertEquals("{\"code\":0,\"message\":\"ok\",\"data\":[]}", serverList());

        // On the add page the same button only cancels.
        Activity add = open(null);
        add.findViewById(R.id.delete_btn).performClick();
        clickPositive(ShadowDialog.getLatestDialog());
        assertTrue(add.isFinishing());
        assertTrue(XmPluginHostApi.instance().getTouchRecords().contains("$AddressAdd$|null|delete|"));
    }

    @Test
    public void aFailedLoadShowsRetry() {
        store("张三", "13800000000", "某某路一号院", "100010", false, "1", "101", "10101", "1010101");
        XmPluginHostApi.instance().setOnline(false);
        Activity edit = open("1");
        ViewFlipper flipper = edit.findViewById(R.id.view_flipper);
        // Offline, the load fails and the flipper shows child 2. Retry switches to child 1 at
        // once, and the reply brings child 0 with the form filled.
        assertEquals(2, flipper.getDisplayedChild());
        XmPluginHostApi.instance().setOnline(true);
        edit.findViewById(com.xiaomi.common.R.id.common_error_retry).performClick();
        assertEquals(1, flipper.getDisplayedChild());
        idle();
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals("张三", input(edit, R.id.consignee_input).getInputText());
    }

    @Test
    public void backAsksFirstOnlyWhenTheFormChanged() {
        store("张三", "13800000000", "某某路一号院", "100010", false, "1", "101", "10101", "1010101");
        Activity edit = open("1");
        // With the form unchanged, back finishes at once.
        edit.onBackPressed();
        assertTrue(edit.isFinishing());

        edit = open("1");
        // Any edit, here the zipcode, makes back show the quit warning first; confirming finishes
        // the page.
        input(edit, R.id.zipcode_input).setInputText("100011");
        edit.onBackPressed();
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.address_quit_warning), latestMessage());
        clickPositive(ShadowDialog.getLatestDialog());
        assertTrue(edit.isFinishing());

        Activity add = open(null);
        // On the add page, typing a single name character already counts as a change.
        input(add, R.id.consignee_input).setInputText("王");
        add.onBackPressed();
        assertFalse(add.isFinishing());
        assertEquals(add.getString(R.string.address_quit_warning), latestMessage());
    }
}

/*
 * Tests WeexSettingsActivity's developer form against the host's preference store. On launch the
 * form splits the stored URL into scheme, host, port and path fields and fills in the page id.
 * Open joins those fields back together, stores them, and opens a weexpage URL whose template and
 * HTML addresses travel as Base64 query values. Further tests cover opening a typed URL as it
 * stands, routing a scanned code either to the dev tool or to the URL opener, and the branch and
 * time rows edited through a dialog. setUp seeds a cached URL and the page id "120", so every test
 * starts from known fields.
 */
package com.xiaomi.profile.model.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.common.R;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemInputView;
import com.xiaomiyoupin.toast.dialog.MLAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WeexSettingsActivityTest {
    // This machine, never the address that the screen prefills.
    private static final String LOCAL_URL = "http://localhost:8889/js/index.bundle.js";

    private XmPluginHostApi host;

    @Before
    public void setUp() {
        XmPluginHostApi.reset();
        host = XmPluginHostApi.instance();
        host.setPreferenceValue("weex_cached_url", LOCAL_URL);
        host.setPreferenceValue("weex_page_id", "120");
    }

    private WeexSettingsActivity launch() {
        return Robolectric.buildActivity(WeexSettingsActivity.class).setup().get();
    }

    private static SettingsItemInputView input(WeexSettingsActivity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Turns a Base64 query value back into text, so the test can compare it with a readable
     * address.
     */
    private static String decode(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT));
    }

    @Test
    public void fieldsFillFromTheStoredUrlAndPageId() {
        WeexSettingsActivity activity = launch();
        // The stored URL splits into four fields, and the path keeps its leading slash.
        assertEquals("http", input(activity, R.id.weexPageInputScheme).getInputText());
        assertEquals("localhost", input(activity, R.id.weexPageInputHost).getInputText());
        assertEquals("8889", input(activity, R.id.weexPageInputPort).getInputText());
        assertEquals("/js/index.bundle.js", input(activity, R.id.weexPageInputPath).getInputText());
        assertEquals("120", input(activity, R.id.weexPageInputPageId).getInputText());
    }

    @Test
    public void openStoresTheFieldsAndOpensTheWeexPage() {
        WeexSettingsActivity activity = launch();
        // Only port and path change, so the stored result shows Open rebuilding the URL from all
        // the fields, with scheme and host kept from the stored value.
        input(activity, R.id.weexPageInputPort).setInputText("9000");
        // Its Base64 holds a plus sign.
        input(activity, R.id.weexPageInputPath).setInputText("/js/home~.js");
        activity.findViewById(R.id.bt_open).performClick();

        // The stored URL is the rebuilt one, and the page id stays 120 because its field was not
        // touched.
        assertEquals("http://localhost:9000/js/home~.js", host.getPreferenceValue("weex_cached_url", null));
        assertEquals("120", host.getPreferenceValue("weex_page_id", null));
        // Base64 with the DEFAULT flag ends its output with a newline, yet the opened URL must
        // contain none, and the decoded template must equal the stored URL exactly.
        assertFalse(host.getOpenedUrls().get(0).contains("\n"));
        Uri opened = Uri.parse(host.getOpenedUrls().get(0));
        // The weexpage path carries the template in _wx_tpl and the HTML page in _wx_htm, both in
        // Base64, and the page id as plain text.
        assertEquals("/weexpage", opened.getPath());
        assertEquals("http://localhost:9000/js/home~.js", decode(opened.getQueryParameter("_wx_tpl")));
        assertEquals("http://test.app.example/moduletest/index.html", decode(opened.getQueryParameter("_wx_htm")));
        assertEquals("120", opened.getQueryParameter("pageid"));
    }

    @Test
    public void missingPortShowsEightyAndEmptyPageIdIsStoredAsTheDefault() {
        // The stored URL has no port, so the port field shows 80, the HTTP default.
        host.setPreferenceValue("weex_cached_url", "http://localhost/index.js");
        WeexSettingsActivity activity = launch();
        assertEquals("80", input(activity, R.id.weexPageInputPort).getInputText());

        // Emptying the page id and pressing Open stores "110" rather than an empty string.
        input(activity, R.id.weexPageInputPageId).setInputText("");
        activity.findViewById(R.id.bt_open).performClick();
        assertEquals("110", host.getPreferenceValue("weex_page_id", null));
    }

    @Test
    public void urlFieldOpensAsTyped() {
        WeexSettingsActivity activity = launch();
        ((EditText) activity.findViewById(R.id.et_url)).setText("http://localhost:8080/page.js");
        // This button skips the splitting and the encoding: the text of the URL field reaches the
        // host unchanged.
        activity.findViewById(R.id.bt_open_edit_url).performClick();
        assertEquals("http://localhost:8080/page.js", host.getOpenedUrls().get(0));
    }

    @Test
    public void scanOpensTheDevToolOrTheUrl() {
        WeexSettingsActivity activity = launch();
        // A scanned code with a _wx_devtool parameter sends that parameter's value to the dev
        // tool, and any other code is opened as a URL; each scan is followed by idling so the
        // result is handled before the check.
        host.setScanCode("http://localhost:8088/?_wx_devtool=ws://localhost:8088/debugProxy/native");
        activity.findViewById(R.id.bt_scan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ws://localhost:8088/debugProxy/native", host.getDevToolUrls().get(0));

        host.setScanCode("http://localhost:8088/other.js");
        activity.findViewById(R.id.bt_scan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost:8088/other.js", host.getOpenedUrls().get(0));
    }

    @Test
    public void branchAndTimeRowsEditTheirStoredValues() {
        // The branch row shows Dev_WeexBranch at launch; editing it through its dialog updates
        // both the stored value and the subtitle, and the time row does the same for Dev_WeexTime.
        host.setPreferenceValue("Dev_WeexBranch", "main");
        WeexSettingsActivity activity = launch();
        assertEquals("main", subtitle(activity, R.id.weex_branch));

        editRow(activity, R.id.weex_branch, "设置分支", "feature");
        assertEquals("feature", host.getPreferenceValue("Dev_WeexBranch", null));
        assertEquals("feature", subtitle(activity, R.id.weex_branch));

        editRow(activity, R.id.weex_time, "设置时间", "1700000000");
        assertEquals("1700000000", host.getPreferenceValue("Dev_WeexTime", null));
        assertEquals("1700000000", subtitle(activity, R.id.weex_time));
    }

    private static String subtitle(WeexSettingsActivity activity, int rowId) {
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.settings_item_subtitle)).getText().toString();
    }

    /**
     * Clicks the row, checks the dialog title, types into the dialog's input and confirms with the
     * positive button, then idles so the stored value and the subtitle are updated before the
     * caller asserts.
     */
    private static void editRow(WeexSettingsActivity activity, int rowId, String title, String value) {
        activity.findViewById(rowId).performClick();
        MLAlertDialog dialog = (MLAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getInputView().setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

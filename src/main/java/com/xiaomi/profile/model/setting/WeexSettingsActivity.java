/*
 * Developer settings screen that launches a Weex page from a bundle address typed in four parts:
 * scheme, host, port and path. It keeps that address and a page id in host preferences. onCreate
 * wires the buttons and inputs, then loadInputValues fills the inputs from the saved address.
 * openWeexPage reads the inputs back, saves them through saveSettings and opens a launch URL that
 * carries the address Base64-encoded. Two more items edit a branch text and a numeric time value
 * through dialogs, and a scan button either opens the scanned link or hands it to the Weex dev
 * tool.
 */
package com.xiaomi.profile.model.setting;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.xiaomi.common.R;
import com.xiaomi.plugin.Callback;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemInputView;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;
import com.xiaomi.smarthome.common.ui.widget.XMTitleBar;
import com.xiaomiyoupin.toast.dialog.MLAlertDialog;

public class WeexSettingsActivity extends XmPluginBaseActivity {
    /**
     * Each input holds one part of the bundle address; they are assigned in onCreate and must be
     * set before loadInputValues or openWeexPage reads them.
     */
    private SettingsItemInputView schemeInput;
    private SettingsItemInputView hostInput;
    private SettingsItemInputView portInput;
    private SettingsItemInputView pathInput;
    private SettingsItemInputView pageIdInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131165278);

        XMTitleBar titleBar = findViewById(R.id.title_bar);
        XmPluginHostApi.instance().setTitleBarPadding(titleBar);
        // Closing here does not save the address inputs, since only openWeexPage writes them to
        // preferences.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bt_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWeexPage();
            }
        });
        findViewById(R.id.bt_open_edit_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrlFromEditText();
            }
        });
        findViewById(R.id.bt_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanCode();
            }
        });

        schemeInput = findViewById(R.id.weexPageInputScheme);
        hostInput = findViewById(R.id.weexPageInputHost);
        portInput = findViewById(R.id.weexPageInputPort);
        pathInput = findViewById(R.id.weexPageInputPath);
        pageIdInput = findViewById(R.id.weexPageInputPageId);

        final SettingsItemView branchItem = findViewById(R.id.weex_branch);
        branchItem.setVisibility(View.VISIBLE);
        updateBranchSubTitle(branchItem);
        branchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentBranch = "";
                // Only a String preference is used, so a missing or non-String value leaves the
                // dialog starting empty.
                final Object storedBranch = XmPluginHostApi.instance().getPreferenceValue("Dev_WeexBranch", "");
                if (storedBranch instanceof String) {
                    currentBranch = (String) storedBranch;
                }
                MLAlertDialog.Builder builder = new MLAlertDialog.Builder(WeexSettingsActivity.this);
                builder.setTitle(2131296421);
                builder.setInputView(currentBranch, false);
                builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String inputText = ((MLAlertDialog) dialog).getInputView().getEditableText().toString();
                        // The text is stored as typed, empty included, and the subtitle is then
                        // reread from the preference rather than set from inputText.
                        XmPluginHostApi.instance().setPreferenceValue("Dev_WeexBranch", inputText);
                        updateBranchSubTitle(branchItem);
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        });

        final SettingsItemView timeItem = findViewById(R.id.weex_time);
        timeItem.setVisibility(View.VISIBLE);
        updateTimeSubTitle(timeItem);
        timeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentInputTime = "";
                final Object storedTime = XmPluginHostApi.instance().getPreferenceValue("Dev_WeexTime", "");
                if (storedTime instanceof String) {
                    currentInputTime = (String) storedTime;
                }
                MLAlertDialog.Builder builder = new MLAlertDialog.Builder(WeexSettingsActivity.this);
                builder.setTitle(2131296424);
                builder.setInputView(currentInputTime, false);
                // Limits the keyboard to digits, but the value is still saved and read back as a
                // String.
                builder.getInputView().setInputType(InputType.TYPE_CLASS_NUMBER);
                builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String inputText = ((MLAlertDialog) dialog).getInputView().getEditableText().toString();
                        XmPluginHostApi.instance().setPreferenceValue("Dev_WeexTime", inputText);
                        updateTimeSubTitle(timeItem);
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        });

        // Runs last so that every input field above has been looked up before it is filled.
        loadInputValues();
    }

    private void openWeexPage() {
        String scheme = schemeInput.getInputText();
        String host = hostInput.getInputText();
        String port = portInput.getInputText();
        String path = pathInput.getInputText();
        String pageId = pageIdInput.getInputText();
        String cachedUrl = scheme + "://" + host + ":" + port + path;

        // Saved before opening so that the next visit's loadInputValues shows these same parts
        // again.
        saveSettings(cachedUrl, pageId);

        // Both addresses go through encodeBase64, while pageId is inserted as typed and is not
        // escaped.
        String url = String.format("https://app.example/weexpage?_wx_tpl=%s&_wx_htm=%s&pageid=%s",
                encodeBase64(cachedUrl), encodeBase64("http://test.app.example/moduletest/index.html"), pageId);
        XmPluginHostApi.instance().openUrl(url);
    }

    /**
     * Null or empty input returns null; otherwise the bytes come from the platform default
     * charset, which is UTF-8 on Android.
     */
    private String encodeBase64(String str) {
        if (TextUtils.isEmpty(str)) return null;
        // One line of Base64, escaped for the query, so its plus, slash and equals signs read back.
        byte[] srcData = Base64.encode(str.getBytes(), Base64.NO_WRAP);
        return Uri.encode(new String(srcData));
    }

    private void openUrlFromEditText() {
        // The field's text is passed on unchanged, with no check for empty or malformed input.
        String url = ((EditText) findViewById(R.id.et_url)).getText().toString();
        XmPluginHostApi.instance().openUrl(url);
    }

    private void scanCode() {
        // Failures reach onFailure, which does nothing, so a failed scan gives the user no
        // message.
        XmPluginHostApi.instance().scanBanner("扫一扫", new Callback<String>() {
            @Override
            public void onCache(String result) {
                handleCache(result);
            }

            @Override
            public void onSuccess(String result, boolean isCache) {
                handleScanResult(result, isCache);
            }

            public void handleScanResult(String result, boolean isCache) {
                Uri uri = Uri.parse(result);
                // A result with a _wx_devtool query parameter goes to the dev tool with that
                // parameter's value, and any other text is opened as is; Android's Uri throws on
                // query calls for a non-hierarchical URI such as mailto:x.
                if (uri.getQueryParameterNames().contains("_wx_devtool")) {
                    XmPluginHostApi.instance().openWeexDevTool(uri.getQueryParameter("_wx_devtool"));
                } else {
                    XmPluginHostApi.instance().openUrl(result);
                }
            }

            // Cached scan results are ignored.
            public void handleCache(String result) {

            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    private void loadInputValues() {
        String defaultUrl = "http://10.231.92.43:8889/js/index.bundle.js";
        String defaultPageId = "110";
        // Both casts assume the stored preference values are Strings.
        String cachedUrl = (String) XmPluginHostApi.instance().getPreferenceValue("weex_cached_url", defaultUrl);
        String cachedPageId = (String) XmPluginHostApi.instance().getPreferenceValue("weex_page_id", defaultPageId);

        Uri uri = Uri.parse(cachedUrl);
        schemeInput.setInputText(uri.getScheme());
        hostInput.setInputText(uri.getHost());
        int port = uri.getPort();
        portInput.setInputText(port > 0 ? (port + "") : "80");
        pathInput.setInputText(uri.getPath());
        pageIdInput.setInputText(cachedPageId);
    }

    private void saveSettings(String cachedUrl, String pageId) {
        if (cachedUrl.isEmpty()) return;
        // An empty page id is stored as 110, the same default that loadInputValues uses.
        if (TextUtils.isEmpty(pageId)) {
            pageId = "110";
        }

        XmPluginHostApi.instance().setPreferenceValue("weex_cached_url", cachedUrl);
        XmPluginHostApi.instance().setPreferenceValue("weex_page_id", pageId);
    }

    /**
     * Rereads the preference on each call so the subtitle matches what was stored; a non-String
     * value leaves the previous subtitle in place.
     */
    void updateBranchSubTitle(SettingsItemView branchItem) {
        final Object storedBranch = XmPluginHostApi.instance().getPreferenceValue("Dev_WeexBranch", "");
        if (storedBranch instanceof String) {
            branchItem.setSubTitle((String) storedBranch);
        }
    }
    void updateTimeSubTitle(SettingsItemView timeItem) {
        final Object storedTime = XmPluginHostApi.instance().getPreferenceValue("Dev_WeexTime", "");
        if (storedTime instanceof String) {
            timeItem.setSubTitle((String) storedTime);
        }
    }
}

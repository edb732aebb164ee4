/*
 * Builds the settings screen, which shows the app version, the update item and a push summary, and
 * opens the push, terms and about screens. Update state comes from the host's AppUpdateManager. It
 * is checked quietly on every resume and checked on demand with a progress dialog when the update
 * item is tapped. Callback results reach the views only through work posted to mHandler. onResume
 * also redraws the push summary from PushSettingCache, so changes made in PushSettingActivity show
 * on return. In dev mode, extra items for the test environment, React Native debugging, the page
 * model and a test screen are shown.
 */
package com.xiaomi.profile.model.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.xiaomi.common.R;
import com.xiaomi.plugin.Callback;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.plugin.update.AppUpdateManager;
import com.xiaomi.plugin.update.pojo.UpdateInfo;
import com.xiaomi.pluginbase.LayoutInflaterManager;
import com.xiaomi.profile.utils.UIFormatUtil;
import com.xiaomi.smarthome.common.ui.dialog.IndicatorDialog;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;
import com.xiaomi.smarthome.common.ui.widget.XMTitleBar;

public class SettingActivity extends XmPluginBaseActivity {
    private SettingsItemView updateItem;
    private SettingsItemView pushItem;
    private AppUpdateManager updateManager;
    /**
     * Holds the current checking-update dialog. Each path that ends a check dismisses it and sets
     * the field to null.
     */
    private IndicatorDialog indicatorDialog;
    /**
     * Display names for the page models. A name's position in this array is the page model number
     * passed to setPageModel and read from getPageModel, so the order must match the host's
     * numbering.
     */
    private String[] pageModelNames;

    private PushSettingCache pushCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_setting);
        pageModelNames = new String[]{getString(R.string.page_model_old),getString(R.string.page_model_new),getString(R.string.page_model_native)};
        // updateManager must be set before refreshUpdateInfo runs at the end of onCreate and
        // before onResume starts its check.
        updateManager = XmPluginHostApi.instance().getAppUpdateManager();

        XMTitleBar titleBar = (XMTitleBar) findViewById(R.id.title_bar);
        XmPluginHostApi.instance().setTitleBarPadding(titleBar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The developer-only items are made visible and wired up only when the host reports dev
        // mode.
        if(XmPluginHostApi.instance().isDevMode()){
            SettingsItemView testEnvSwitch = (SettingsItemView)findViewById(R.id.test_env_switch);
            testEnvSwitch.setVisibility(View.VISIBLE);
            // getPreferenceValue's result is cast to boolean and is false when the key is unset.
            // The switch writes its changes back to the same "isTestEnv" key.
            testEnvSwitch.setChecked((boolean)XmPluginHostApi.instance().getPreferenceValue("isTestEnv", false));
            testEnvSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    XmPluginHostApi.instance().setPreferenceValue("isTestEnv", isChecked);
                }
            });

            SettingsItemView reactNativeDebugSwitch = (SettingsItemView)findViewById(R.id.rn_debug_switch);
            reactNativeDebugSwitch.setVisibility(View.VISIBLE);
            reactNativeDebugSwitch.setChecked(XmPluginHostApi.instance().isReactNatvieDebug());
            reactNativeDebugSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    XmPluginHostApi.instance().setReactNativeDebug(isChecked);
                }
            });
            //debug打包支持页面切换
            final SettingsItemView pageModelItem = (SettingsItemView)findViewById(R.id.page_model);
            pageModelItem.setVisibility(View.VISIBLE);
            showPageModel(pageModelItem);
            pageModelItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MLAlertDialog.Builder builder = new MLAlertDialog.Builder(SettingActivity.this);
                    builder.setMessage(R.string.page_model);
                    // which is the tapped position in pageModelNames. It is stored as the page
                    // model and then shown in the item's subtitle.
                    builder.setItems(pageModelNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            XmPluginHostApi.instance().setPageModel(which);
                            showPageModel(pageModelItem);
                        }
                    });
                    builder.show();
                }
            });
            View testActivityItem = findViewById(R.id.test_activity);
            testActivityItem.setVisibility(View.VISIBLE);
            testActivityItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XmPluginHostApi.instance().openUrl("testActivity");
                }
            });
        }

        updateItem = (SettingsItemView)findViewById(R.id.update);
        updateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If an earlier check already found a new version, the update dialog opens without
                // checking again.
                if (updateManager.hasNewVersion()) {
                    showUpdateDialog();
                } else {
                    // A dialog left over from an earlier tap is dismissed first, so only one
                    // indicator is on screen and no reference to one is lost.
                    if (indicatorDialog != null) {
                        indicatorDialog.dismiss();
                        indicatorDialog = null;
                    }
                    indicatorDialog = new IndicatorDialog(SettingActivity.this);
                    indicatorDialog.setDisplayMode(2);
                    indicatorDialog.setMessage(SettingActivity.this.getString(R.string.ota_checking_update));
                    // Not cancellable, so the dialog stays until onSuccess, onFailure or onDestroy
                    // dismisses it.
                    indicatorDialog.setCancelable(false);
                    indicatorDialog.show();

                    updateManager.checkAppUpdate(new Callback<UpdateInfo>() {
                        // Cached results are ignored, and the dialog waits for onSuccess or
                        // onFailure.
                        @Override
                        public void onCache(UpdateInfo updateInfo) {
                        }

                        @Override
                        public void onSuccess(UpdateInfo updateInfo, boolean isFromCache) {
                            // The view work is posted to mHandler rather than done inside the
                            // callback.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (indicatorDialog != null) {
                                        indicatorDialog.dismiss();
                                        indicatorDialog = null;
                                    }
                                    // The update item is redrawn first. Then hasNewVersion() picks
                                    // the message: either no update, or the download prompt.
                                    refreshUpdateInfo();
                                    if (!updateManager.hasNewVersion()) {
                                        IndicatorDialog.showMessage(SettingActivity.this, R.string.ota_no_update);
                                    } else {
                                        IndicatorDialog.showMessage(SettingActivity.this, R.string.ota_download_update_content);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (indicatorDialog != null) {
                                        indicatorDialog.dismiss();
                                        indicatorDialog = null;
                                    }
                                    // A failure only closes the indicator and reports the failure;
                                    // the update item keeps its previous state.
                                    IndicatorDialog.showMessage(SettingActivity.this, R.string.ota_check_update_failed);
                                }
                            });

                        }
                    });
                }

            }
        });
        View terms = findViewById(R.id.terms);
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The terms screen opens through the host's startActivity with this plugin's
                // package. About, below, uses the inherited startActivity(Intent, Class) instead.
                XmPluginHostApi.instance().startActivity(SettingActivity.this, mPluginPackage, UserLicenseActivity.class, new Intent());
            }
        });
        SettingsItemView aboutUs = (SettingsItemView) findViewById(R.id.about_us);
        aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(), AboutActivity.class);
            }
        });
        TextView versionView = (TextView) findViewById(R.id.version);
        // Dev mode shows the test version label
        if(XmPluginHostApi.instance().isDevMode()) {
            // The resource string is a format template, and the host's version name fills it.
            String version = String.format(getString(R.string.app_version_test), XmPluginHostApi.instance().getAppVersionName());
            versionView.setText(version);
        } else {
            String version = String.format(getString(R.string.app_version), XmPluginHostApi.instance().getAppVersionName());
            versionView.setText(version);
        }

        // pushItem is only looked up here. Its text and click listener are set in
        // refreshPushSetting, which onResume calls after onCreate.
        pushItem = (SettingsItemView) findViewById(R.id.push_setting);
        // Shows whatever update state the manager already holds, before onResume starts a fresh
        // check.
        refreshUpdateInfo();
    }

    /**
     * When push is on, the subtitle sums up the hour range and the info shows the opened label.
     * When push is off, the subtitle is emptied and the info shows the closed label. The cache
     * defaults apply, so with nothing stored the item shows push on with hours 23 to 8.
     */
    private void refreshPushSetting() {
        pushCache = PushSettingCache.getInstance(this);
        if(pushCache.isOpen()) {
            int fromHour = pushCache.getStartTime();
            int toHour = pushCache.getFinishTime();
            pushItem.setSubTitle(UIFormatUtil.formatHourRangeSummary(this, fromHour, toHour));
            pushItem.setInfo(getString(R.string.setting_push_opened));
        } else {
            pushItem.setSubTitle("");
            pushItem.setInfo(getString(R.string.setting_push_closed));
        }
        pushItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(), PushSettingActivity.class);
            }
        });
    }

    /**
     * getPageModel() is used directly as an array index, so it must be 0, 1 or 2 to match
     * pageModelNames.
     */
    void showPageModel(SettingsItemView pageModelItem) {
        int pageModel = XmPluginHostApi.instance().getPageModel();
        pageModelItem.setSubTitle(pageModelNames[pageModel]);
    }

    /**
     * When an update is known, shows the new-version label followed by the version number, plus
     * the red dot. Otherwise it shows an empty info and no dot.
     */
    void refreshUpdateInfo() {
        if (updateManager.hasNewVersion()) {
            updateItem.setInfo(getResources().getString(R.string.new_version) + updateManager.getUpdateInfo().getVersion());
            updateItem.setRedpointerViewVisible(true);
        } else {
            updateItem.setInfo("");
            updateItem.setRedpointerViewVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so edits made in PushSettingActivity appear when the user comes
        // back.
        refreshPushSetting();

        // A silent check in which only success redraws the update item. Cached results and
        // failures leave the item unchanged, and no dialog or message is shown.
        updateManager.checkAppUpdate(new Callback<UpdateInfo>() {
            @Override
            public void onCache(UpdateInfo updateInfo) {
            }

            @Override
            public void onSuccess(UpdateInfo updateInfo, boolean isFromCache) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshUpdateInfo();
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the non-cancellable indicator from outliving the activity.
        if (indicatorDialog != null) {
            indicatorDialog.dismiss();
            indicatorDialog = null;
        }
    }

    /**
     * Turns each literal backslash followed by n into a real line break. For example, the text
     * a\nb becomes a, a newline, then b. A null or empty changelog gives an empty string.
     */
    String formatChangelog(String changelog) {
        if (TextUtils.isEmpty(changelog)) {
            return "";
        }
        return changelog.replace("\\n", "\n");
    }

    /**
     * Inflates the update layout through the plugin's LayoutInflaterManager and fills it with the
     * formatted changelog. In this class it is called only after hasNewVersion() has returned
     * true, which is when getUpdateInfo() is read here.
     */
    void showUpdateDialog() {
        LayoutInflater li = LayoutInflaterManager.getInstance().getLayoutInflater(this);
        View v = li.inflate(R.layout.profile_dialog_update, null);
        TextView updateContent  = (TextView) v.findViewById(R.id.update_content);
        updateContent.setText(formatChangelog(updateManager.getUpdateInfo().getChangelog()));
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(this);
        builder.setMessage(R.string.found_new_version);
        builder.setView(v);
        // Cancel passes no listener and has no action of its own, while the positive button hands
        // over to updateManager.update().
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ota_update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateManager.update();
            }
        });
        builder.show();
    }
}

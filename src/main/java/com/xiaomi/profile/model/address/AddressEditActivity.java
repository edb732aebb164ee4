/*
 * Lets the user add a new address or edit an existing one, chosen by whether the launching intent
 * carries an addressId extra. onCreate wires the form and its listeners, fetches the address in
 * edit mode and fetches the region list for the picker dialog. The picker writes region ids into
 * the shared addressParam, fillForm seeds it from the loaded address, and saveAddress validates
 * the inputs in order, fills the rest and sends an update or an add request. isEditMode turns true
 * only after the address has loaded.
 */
package com.xiaomi.profile.model.address;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ViewFlipper;

import com.xiaomi.common.R;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.api.address.AddressApi;
import com.xiaomi.profile.api.address.pojo.Address;
import com.xiaomi.profile.api.address.pojo.AddressDetailData;
import com.xiaomi.profile.api.address.pojo.AddressParam;
import com.xiaomi.profile.api.address.pojo.CommonAddress;
import com.xiaomi.profile.api.address.pojo.CommonAddressData;
import com.xiaomi.profile.api.base.CommonVoidData;
import com.xiaomi.profile.api.base.NetworkCallback;
import com.xiaomi.profile.record.AddressRecordUtils;
import com.xiaomi.profile.utils.ToastManager;
import com.xiaomi.profile.view.AddressSelectSheet;
import com.xiaomi.profile.view.OnAreaChosenListener;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.widget.CommonErrorView;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemInputView;
import com.xiaomi.smarthome.common.ui.widget.XMTitleBar;

import java.util.ArrayList;
import java.util.List;

public class AddressEditActivity extends XmPluginBaseActivity {
    /**
     * Child 0 is the form, child 1 is shown while the address request runs, and child 2 is the
     * error view.
     */
    private ViewFlipper viewFlipper;
    private SettingsItemInputView consigneeInput;
    private SettingsItemInputView telInput;
    private SettingsItemInputView areaInput;
    private SettingsItemInputView detailAddressInput;
    private SettingsItemInputView zipcodeInput;
    private View defaultCheckRow;
    private CheckBox defaultCheckBox;
    private CommonErrorView errorView;
    private MLAlertDialog areaDialog;
    private AddressSelectSheet areaSelectSheet;

    /**
     * The name depends on isEditMode, which fillForm sets, so an edit page whose address has not
     * loaded yet reports the add-page name.
     */
    public String getPageName() {
        if (isEditMode) {
            return "$AddressDetail$";
        } else {
            return "$AddressAdd$";
        }
    }

    private XMTitleBar titleBar;

    private XQProgressDialog progressDialog;

    /**
     * Request body shared by fillForm, the area picker listener and saveAddress; each writes its
     * own fields, so region ids chosen in the picker are still there at save time.
     */
    private AddressParam addressParam = new AddressParam();

    /**
     * Set true only in fillForm after a successful load, not when an addressId arrives, so an edit
     * page still loading or failed is treated as add mode by the record calls and the save branch.
     */
    private boolean isEditMode;
    /**
     * The loaded address kept for comparison: saveAddress checks its phone number and hasChanges
     * compares every field against it.
     */
    private Address originalAddress;

    /**
     * Replaced only by a non-null successful response; showAreaSelector treats an empty list as
     * not yet loaded.
     */
    private List<CommonAddress> commonAddresses = new ArrayList<>();

    /**
     * UI流程，
     * 1 根据传入的参数显示新增页面或者编辑页面
     * 2 加载省市区
     * 3 校验表单正确之后，对数据打包请求
     * 4 显示成功提示，关闭页面
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);

        titleBar = (XMTitleBar) findViewById(R.id.title_bar);
        XmPluginHostApi.instance().setTitleBarPadding(titleBar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        consigneeInput = (SettingsItemInputView) findViewById(R.id.consignee_input);
        telInput = (SettingsItemInputView) findViewById(R.id.tel_input);
        areaInput = (SettingsItemInputView) findViewById(R.id.area_input);
        detailAddressInput = (SettingsItemInputView) findViewById(R.id.detail_address_input);
        zipcodeInput = (SettingsItemInputView) findViewById(R.id.zipcode_input);
        defaultCheckRow = findViewById(R.id.default_check_row);
        defaultCheckBox = (CheckBox) findViewById(R.id.default_check_box);
        errorView = (CommonErrorView) findViewById(R.id.error_view);

        progressDialog = new XQProgressDialog(this);

        // A missing or empty id selects add mode; any other value starts a fetch, and the retry
        // button reuses the same id.
        final String addressId = getIntent().getStringExtra("addressId");

        if (TextUtils.isEmpty(addressId)) {
            isEditMode = false;
            // 如果没有参数，就是新增模式
            titleBar.setupTitleText(getString(R.string.add_address));
            // Add mode shows the form at once and never uses the pending or error children.
            viewFlipper.setDisplayedChild(0);
        } else {
            loadAddress(addressId);
        }

        // 保存地址
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditMode) {
                    AddressRecordUtils.recordAddressDetailSave(mUrl);
                } else {
                    AddressRecordUtils.recordAddressAddSave(mUrl);
                }
                // The analytics record is written before validation, so it is logged even when
                // saveAddress rejects the form.
                saveAddress();
            }
        });
        findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditMode) {
                    AddressRecordUtils.recordAddressDetailDelete(mUrl);
                } else {
                    AddressRecordUtils.recordAddressAddDelete(mUrl);
                }
                // The delete button also works in add mode, where confirming only closes the page
                // without any request.
                confirmDelete();
            }
        });
        areaInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAreaSelector();
            }
        });

        areaSelectSheet = new AddressSelectSheet(this);

        // One dialog wraps the sheet for the activity's whole life; showAreaSelector reopens it
        // rather than building a new one.
        areaDialog = new MLAlertDialog.Builder(this)
                .setView(areaSelectSheet)
                .create();

        areaSelectSheet.setOnClickCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaDialog.dismiss();
            }
        });

        // 当对话框不可见时，恢复显示首层的地域选项
        areaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                areaSelectSheet.reset();
            }
        });

        // Started here so the region list is usually ready before the first tap on the area row;
        // on failure the list stays empty and showAreaSelector fetches again.
        loadCommonAddresses();

        areaSelectSheet.setListener(new OnAreaChosenListener() {
            @Override
            public void onAreaChosen(CommonAddress province, CommonAddress city, CommonAddress district, CommonAddress area) {
                // The ids go into addressParam right away, while the visible text is the four
                // names joined by single spaces; saveAddress only checks that this text is
                // non-empty.
                addressParam.setProvinceId(province.getId());
                addressParam.setCityId(city.getId());
                addressParam.setDistrictId(district.getId());
                addressParam.setArea(area.getId());
                areaInput.setInputText(province.getName() + " " + city.getName() + " " + district.getName() + " " + area.getName());
                areaInput.showNormalStyle();
                // Choosing a region overwrites any zip code the user typed with the district's zip
                // code.
                zipcodeInput.setInputText(district.getZipcode());
                areaDialog.dismiss();
            }
        });

        errorView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only loadAddress shows the error child, so retry is reachable only after a
                // failed or empty edit-mode fetch.
                loadAddress(addressId);
            }
        });

        defaultCheckRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row toggles the box, which fires the checked-change
                // listener below.
                defaultCheckBox.setChecked(!defaultCheckBox.isChecked());
            }
        });

        defaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The record fires on every real change of state, including when fillForm checks
                // the box for a default address.
                if (isEditMode) {
                    AddressRecordUtils.recordAddressDetailDefault(mUrl);
                } else {
                    AddressRecordUtils.recordAddressAddDefault(mUrl);
                }
            }
        });
    }

    /**
     * 加载待编辑的地址
     */
    private void loadAddress(String addressId) {
        // Child 1 stays up until a callback runs; a null success body shows child 2 without
        // calling showError, so the error view keeps its previous content.
        viewFlipper.setDisplayedChild(1);
        AddressApi.getAddress(addressId, new NetworkCallback<Address, AddressDetailData>() {
            @Override
            public void onRequestSuccess(Address response, boolean fromCache) {
                if (response == null) {
                    viewFlipper.setDisplayedChild(2);
                } else {
                    viewFlipper.setDisplayedChild(0);
                    // Stored before fillForm runs so that hasChanges and saveAddress can compare
                    // against it.
                    originalAddress = response;
                    fillForm(response);
                }
            }

            @Override
            public void onRequestError(int errCode, String message) {
                viewFlipper.setDisplayedChild(2);
                errorView.showError(errCode, message);
            }
        });
    }

    /**
     * 编辑模式下填充表单
     */
    private void fillForm(final Address response) {
        titleBar.setupTitleText(getString(R.string.edit_address));
        // Edit mode starts here rather than in onCreate, so it is true only once there is an
        // address to compare against.
        isEditMode = true;

        consigneeInput.setInputText(response.getConsignee());
        telInput.setInputText(response.getTel());
        // An address with no region shows the select-area prompt in hint style instead of
        // formatted area text.
        if (response.isAreaEmpty()) {
            areaInput.setInputText(getString(R.string.select_area));
            areaInput.showHintStyle();
        } else {
            areaInput.setInputText(response.getFormatArea());
            areaInput.showNormalStyle();
        }
        detailAddressInput.setInputText(response.getAddress());
        zipcodeInput.setInputText(response.getZipcode());
        defaultCheckBox.setChecked(response.isDefault());

        // Seeds the request from the loaded address; saveAddress later overwrites only the fields
        // it validates, and confirmDelete reads the address id from here.
        addressParam.copyFrom(response);
    }

    /**
     * 获取可选地区
     */
    private void loadCommonAddresses() {
        AddressApi.getCommonAddress("", new NetworkCallback<List<CommonAddress>, CommonAddressData>() {
            @Override
            public void onRequestSuccess(List<CommonAddress> response, boolean fromCache) {
                // A null success keeps the previous list and leaves the sheet unchanged; an error
                // shows the sheet's province error instead.
                if (response != null) {
                    commonAddresses = response;
                    areaSelectSheet.showProvinces(commonAddresses);
                }
            }

            @Override
            public void onRequestError(int errCode, String message) {
                areaSelectSheet.showProvinceError("");
            }
        });
    }

    /**
     * 显示自定义对话框
     */
    public void showAreaSelector() {
        // While the list is missing, the tap only shows a toast and refetches; the dialog is not
        // opened when the fetch succeeds, so the user must tap again.
        if (commonAddresses.isEmpty()) {
            ToastManager.getInstance().showInfo(R.string.address_loading);
            loadCommonAddresses();
        } else {
            areaSelectSheet.showProvinces(commonAddresses);
            areaDialog.show();
        }
    }

    /**
     * 保存地址
     */
    private void saveAddress() {
        // 校验并设置收件人
        String consignee = consigneeInput.getInputText();
        // Checks run in form order and stop at the first failure, so only one error toast is
        // shown, and addressParam may already hold the fields that passed before it.
        if (TextUtils.isEmpty(consignee)) {
            ToastManager.getInstance().showError(R.string.name_is_required_warning);
            return;
        }
        // At least 2 characters are needed: "ab" passes, "a" fails.
        if (consignee.length() < 2) {
            ToastManager.getInstance().showError(R.string.name_too_short_warning);
            return;
        }
        // matches() must cover the whole string and the pattern wraps \d+ in .* on both sides, so
        // one digit anywhere fails, e.g. "ab3".
        if (consignee.matches(".*\\d+.*")) {
            ToastManager.getInstance().showError(R.string.name_contains_digit_warning);
            return;
        }
        addressParam.setConsignee(consignee);

        // 校验并设置电话号码
        String tel = telInput.getInputText();

        // An unchanged phone number in edit mode skips validation and sends update_tel "no"
        // without setting tel; any other number must be exactly 11 digits, so a 10-digit entry or
        // one with a dash is rejected.
        if (originalAddress != null && originalAddress.getTel().equals(tel)) {
            // 没有改变手机号，所以不需要再次描述手机号
            addressParam.setUpdate_tel("no");
        } else {
            if (TextUtils.isEmpty(tel) || tel.length() != 11) {
                ToastManager.getInstance().showError(R.string.tel_required_warning);
                return;
            }

            if (!TextUtils.isDigitsOnly(tel)) {
                ToastManager.getInstance().showError(R.string.tel_required_warning);
                return;
            }

            addressParam.setUpdate_tel("yes");
            addressParam.setTel(tel);
        }


        // 校验地区
        String areaText = areaInput.getInputText();
        // Only emptiness is checked here; the region ids themselves come from the picker or from
        // fillForm.
        if (TextUtils.isEmpty(areaText)) {
            ToastManager.getInstance().showError(R.string.area_required_warning);
            return;
        }

        // 校验详细地址
        String detailAddress = detailAddressInput.getInputText();
        // At least 5 characters are required, so a 4-character address fails.
        if (TextUtils.isEmpty(detailAddress) || detailAddress.length() < 5) {
            ToastManager.getInstance().showError(R.string.detail_address_required_warning);
            return;
        }

        addressParam.setAddress(detailAddress);

        // 校验并设置邮政编码
        String zipcode = zipcodeInput.getInputText();
        // Exactly 6 characters are required; unlike the phone number, the zip code is not checked
        // for digits.
        if (TextUtils.isEmpty(zipcode) || zipcode.length() != 6) {
            ToastManager.getInstance().showError(R.string.zipcode_required_warning);
            return;
        }
        addressParam.setZipcode(zipcode);

        // 设置是否默认
        addressParam.setIsSaveAsDefault(defaultCheckBox.isChecked());

        // Edit mode sends an update and closes on success; add mode sends an add and returns the
        // new addressId as RESULT_OK data.
        if (isEditMode) {
            progressDialog.setMessage(getString(R.string.updating));
            progressDialog.show();
            AddressApi.updateAddress(addressParam, new NetworkCallback<Void, CommonVoidData>() {
                @Override
                public void onRequestSuccess(Void response, boolean fromCache) {
                    ToastManager.getInstance().showSuccess(R.string.update_success);
                    progressDialog.dismiss();
                    finish();
                }

                @Override
                public void onRequestError(int errCode, String message) {
                    // On failure only the progress dialog closes, and the form stays open for
                    // another try.
                    ToastManager.getInstance().showError(R.string.error_try_later);
                    progressDialog.dismiss();
                }
            });
        } else {
            progressDialog.setMessage(getString(R.string.adding));
            progressDialog.show();
            AddressApi.addAddress(addressParam, new NetworkCallback<Address, AddressDetailData>() {
                @Override
                public void onRequestSuccess(Address response, boolean fromCache) {
                    // A null body is sent through this callback's own onRequestError, which shows
                    // the add_failed toast and closes the progress dialog.
                    if (response == null) {
                        onRequestError(-1, "address is null");
                    } else {
                        ToastManager.getInstance().showSuccess(R.string.add_success);
                        progressDialog.dismiss();

                        Intent data = new Intent();
                        data.putExtra("addressId", response.getAddressId());
                        activity().setResult(RESULT_OK, data);

                        finish();
                    }
                }

                @Override
                public void onRequestError(int errCode, String message) {
                    ToastManager.getInstance().showError(R.string.add_failed);
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * 判断表单是否有未保存的修改
     */
    private boolean hasChanges() {
        // Edit mode compares the four text inputs with originalAddress and the four region ids in
        // addressParam with the original's regions; the default checkbox is not compared, so
        // toggling only the checkbox counts as no change.
        if (isEditMode) {
            return !(TextUtils.equals(originalAddress.getConsignee(), consigneeInput.getInputText())
                    && TextUtils.equals(originalAddress.getTel(), telInput.getInputText())
                    && TextUtils.equals(originalAddress.getAddress(), detailAddressInput.getInputText())
                    && TextUtils.equals(originalAddress.getZipcode(), zipcodeInput.getInputText())
                    && TextUtils.equals(originalAddress.getProvince().getId(), addressParam.getProvinceId())
                    && TextUtils.equals(originalAddress.getCity().getId(), addressParam.getCityId())
                    && TextUtils.equals(originalAddress.getDistrict().getId(), addressParam.getDistrictId())
                    && TextUtils.equals(originalAddress.getArea().getId(), addressParam.getArea()));
        } else {
            // Add mode counts any non-empty input as a change, including area text set by the
            // picker.
            return !(TextUtils.isEmpty(consigneeInput.getInputText())
                    && TextUtils.isEmpty(areaInput.getInputText())
                    && TextUtils.isEmpty(telInput.getInputText())
                    && TextUtils.isEmpty(detailAddressInput.getInputText())
                    && TextUtils.isEmpty(zipcodeInput.getInputText()));
        }
    }

    @Override
    public void onBackPressed() {
        // The confirm dialog appears only when there are unsaved changes; "yes" calls finish
        // directly and "cancel" leaves the page open.
        if (hasChanges()) {
            new MLAlertDialog.Builder(this)
                    .setMessage(getString(R.string.address_quit_warning))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton(android.R.string.cancel, null)
                    .create()
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 删除或取消新增地址
     */
    private void confirmDelete() {
        new MLAlertDialog.Builder(this).setMessage(getString(R.string.are_you_sure_want_to_delete_it))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The page finishes before the delete request is sent, and neither
                        // callback does anything, so the user sees no result of the request.
                        finish();
                        if (isEditMode) {
                            AddressApi.deleteAddress(addressParam.getAddressId(), new NetworkCallback<Void, CommonVoidData>() {
                                @Override
                                public void onRequestSuccess(Void response, boolean fromCache) {
                                }

                                @Override
                                public void onRequestError(int errCode, String message) {
                                }
                            });
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create().show();
    }
}

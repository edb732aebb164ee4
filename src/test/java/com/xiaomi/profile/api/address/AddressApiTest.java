/*
 * Tests AddressApi against ShopServer for signed-in user 1001: add then list and view, delete then
 * the 404 replies, the region tree fetched one level at a time, and the 401 after sign out. Every
 * call is followed by idling the main looper, where replies arrive, before its Result is read.
 * Result is public and generic, so ShopApiTest reuses it for other NetworkCallback APIs.
 */
package com.xiaomi.profile.api.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xiaomi.plugin.AccountInfo;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.api.address.pojo.Address;
import com.xiaomi.profile.api.address.pojo.AddressDetailData;
import com.xiaomi.profile.api.address.pojo.AddressParam;
import com.xiaomi.profile.api.address.pojo.CommonAddress;
import com.xiaomi.profile.api.address.pojo.CommonAddressData;
import com.xiaomi.profile.api.address.pojo.GetListData;
import com.xiaomi.profile.api.base.CommonData;
import com.xiaomi.profile.api.base.CommonVoidData;
import com.xiaomi.profile.api.base.NetworkCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import shop.ShopServer;

/**
 * AddressApi's calls go through the host stand-in to ShopServer and come back to the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressApiTest {

    @Before
    public void setUp() {
        ShopServer.reset();
        XmPluginHostApi.reset();
        AccountInfo account = new AccountInfo();
        account.mUserId = "1001";
        XmPluginHostApi.instance().signIn(account);
    }

    @Test
    public void addedAddressIsListedAndViewedWithItsAreaNames() {
        Address added = add("张三", "13800000000", true).data;
        // The area text joins the names of the four area ids in param (1, 101, 10101, 1010101)
        // with spaces.
        assertEquals("北京 北京市 东城区 东华门街道", added.getFormatArea());
        assertEquals("100010", added.getDistrict().getZipcode());

        Result<List<Address>, GetListData> list = new Result<>();
        AddressApi.getAddressList(list);
        idle();
        assertEquals(1, list.data.size());
        // The list holds only the address just added, under the same id.
        assertEquals(added.getAddressId(), list.data.get(0).getAddressId());

        Result<Address, AddressDetailData> view = new Result<>();
        AddressApi.getAddress(added.getAddressId(), view);
        idle();
        assertEquals("张三", view.data.getConsignee());
        assertEquals("某某路一号院", view.data.getAddress());
        assertTrue(view.data.isDefault());
        // isAreaEmpty is false because all four area ids were saved with the address.
        assertFalse(view.data.isAreaEmpty());
    }

    @Test
    public void deletedAddressIsGoneAndAnUnknownIdIsAnError() {
        String id = add("张三", "13800000000", false).data.getAddressId();
        Result<Void, CommonVoidData> delete = new Result<>();
        AddressApi.deleteAddress(id, delete);
        idle();
        assertTrue(delete.succeeded);

        // Once deleted, the address gives 404 both when viewed and when deleted again.
        assertEquals(404, view(id).errorCode.intValue());
        Result<Void, CommonVoidData> again = new Result<>();
        AddressApi.deleteAddress(id, again);
        idle();
        assertEquals(404, again.errorCode.intValue());
    }

    @Test
    public void regionsComeLevelByLevelWithTheDistrictsZipCodes() {
        // An empty key asks for the top level, the provinces.
        Result<List<CommonAddress>, CommonAddressData> provinces = regions("");
        assertEquals("北京", provinces.data.get(0).getName());

        // "101" is the city id used in param; its children are districts, and districts carry zip
        // codes.
        List<CommonAddress> districts = regions("101").data;
        assertEquals("东城区", districts.get(0).getName());
        assertEquals("100010", districts.get(0).getZipcode());

        // The second district's children are streets; a street has no children, so the next level
        // comes back as a success with an empty list rather than an error.
        List<CommonAddress> streets = regions(districts.get(1).getId()).data;
        assertEquals("中关村街道", streets.get(0).getName());
        assertTrue(regions(streets.get(0).getId()).data.isEmpty());
    }

    @Test
    public void signedOutTheAddressesAreRefused() {
        add("张三", "13800000000", false);
        XmPluginHostApi.instance().signOut();
        Result<List<Address>, GetListData> list = new Result<>();
        AddressApi.getAddressList(list);
        idle();
        // The address stored before sign out is refused: only onRequestError ran, so succeeded
        // stays false.
        assertEquals(401, list.errorCode.intValue());
        assertFalse(list.succeeded);
    }

    /**
     * Builds a complete address under the fixed ids 1, 101, 10101 and 1010101, with the default
     * flag as given.
     */
    private static AddressParam param(String consignee, String tel, boolean isDefault) {
        AddressParam param = new AddressParam();
        param.setConsignee(consignee);
        param.setTel(tel);
        param.setUpdate_tel("yes");
        param.setProvinceId("1");
        param.setCityId("101");
        param.setDistrictId("10101");
        param.setArea("1010101");
        param.setAddress("某某路一号院");
        param.setZipcode("100010");
        param.setIsSaveAsDefault(isDefault);
        return param;
    }

    private static Result<Address, AddressDetailData> add(String consignee, String tel, boolean isDefault) {
        Result<Address, AddressDetailData> result = new Result<>();
        AddressApi.addAddress(param(consignee, tel, isDefault), result);
        idle();
        return result;
    }

    private static Result<Address, AddressDetailData> view(String id) {
        Result<Address, AddressDetailData> result = new Result<>();
        AddressApi.getAddress(id, result);
        idle();
        return result;
    }

    private static Result<List<CommonAddress>, CommonAddressData> regions(String key) {
        Result<List<CommonAddress>, CommonAddressData> result = new Result<>();
        AddressApi.getCommonAddress(key, result);
        idle();
        return result;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What came back to the callback. */
    public static class Result<P, T extends CommonData<P>> extends NetworkCallback<P, T> {
        public boolean succeeded;
        public P data;
        public Integer errorCode;

        @Override
        public void onRequestError(int code, String message) {
            errorCode = code;
        }

        @Override
        public void onRequestSuccess(P data, boolean isFromCached) {
            succeeded = true;
            this.data = data;
        }
    }
}

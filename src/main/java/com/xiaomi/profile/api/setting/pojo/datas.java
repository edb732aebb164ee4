package com.xiaomi.profile.api.setting.pojo;

import com.xiaomi.profile.api.base.CommonData;

import java.util.List;

/**
 * The center entries that SettingApi builds from the center-config reply.
 */
public class datas extends CommonData<List<CenterItem>> {
}

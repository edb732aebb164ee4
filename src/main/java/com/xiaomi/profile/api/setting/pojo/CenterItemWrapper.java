/*
 * Extends a CenterItem with an icon resource id, a URL, a login-required flag and an optional
 * red-point badge. Constructors either wrap an existing item, setting at most the badge, or build
 * from a title and optional description with an icon and URL. iconRes stays 0 and needLogin stays
 * true unless set.
 */
package com.xiaomi.profile.api.setting.pojo;

import com.xiaomi.profile.view.CommonTagView;

public class CenterItemWrapper  extends CenterItem{
    private int iconRes = 0;
    private String url;
    private boolean needLogin = true;
    private CommonTagView.RedPoint redPoint;

    public CenterItemWrapper(CenterItem item, CommonTagView.RedPoint redPoint) {
        super(item);
        this.redPoint = redPoint;
    }

    public CenterItemWrapper(String title,int iconRes,String url){
        super(title);
        this.iconRes = iconRes;
        this.url = url;
    }

    public CenterItemWrapper(String title, String desc, int iconRes, String url) {
        super(title,desc);
        this.iconRes = iconRes;
        this.url = url;
    }

    public CenterItemWrapper(String title, String desc, CommonTagView.RedPoint redPoint, int iconRes, String url){
        super(title,desc);
        this.redPoint = redPoint;
        this.iconRes = iconRes;
        this.url = url;
    }

    /**
     * Delegates with a null badge, so setRedPointVisible must not be called on instances built
     * this way.
     */
    public CenterItemWrapper(CenterItem item) {
        this(item,null);
    }

    public CommonTagView.RedPoint getRedPoint() {
        return redPoint;
    }

    /**
     * Dereferences redPoint directly, so it requires one of the constructors that received a
     * non-null badge.
     */
    public void setRedPointVisible(boolean isVisible) {
        this.redPoint.setVisible(isVisible);
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public String getUrl(){
        return this.url;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public boolean isNeedLogin(){
        return needLogin;
    }
}

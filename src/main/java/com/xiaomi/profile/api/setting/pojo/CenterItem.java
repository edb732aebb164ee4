/*
 * Mutable model for a settings-center row with seven string fields for names, links and icons. No
 * getter returns null, because a null field reads as an empty string, so callers can use the
 * values without checks. SettingApi fills items through the setters; the constructors build them
 * directly or copy another item.
 */
package com.xiaomi.profile.api.setting.pojo;

public class CenterItem {
    private String icon;
    private String link_url;
    private String name;
    private String pagename;
    private String title;
    private String big_icon;
    private String icon2;

    public CenterItem() {
    }

    /**
     * 创建仅含标题的空CenterItem
     *
     * @param name  标题文本
     * @param title 子标题文本
     */
    public CenterItem(String name, String title) {
        // Chains to the full constructor with an empty string for every field except name and
        // title.
        this("", "", name, "", title, "", "");
    }

    public CenterItem(String icon, String link_url, String name, String pagename, String title, String big_icon, String icon2) {
        this.icon = icon;
        this.link_url = link_url;
        this.name = name;
        this.pagename = pagename;
        this.title = title;
        this.big_icon = big_icon;
        this.icon2 = icon2;
    }

    /**
     * Copies through the getters, so null fields in the source arrive as empty strings in the
     * copy; centerItem must not be null.
     */
    public CenterItem(CenterItem centerItem) {
        this.icon = centerItem.getIcon();
        this.link_url = centerItem.getLink_url();
        this.name = centerItem.getName();
        this.pagename = centerItem.getPagename();
        this.title = centerItem.getTitle();
        this.big_icon = centerItem.getBig_icon();
        this.icon2 = centerItem.getIcon2();
    }

    public CenterItem(String name) {
        // Only name is set and the other fields stay null, though their getters still return an
        // empty string.
        this.name = name;
    }

    public String getIcon2() {
        return this.icon2 == null ? "" : this.icon2;
    }

    public void setIcon2(String icon2) {
        this.icon2 = icon2;
    }

    public String getIcon() {
        return this.icon == null ? "" : this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLink_url() {
        return this.link_url == null ? "" : this.link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public String getName() {
        return this.name == null ? "" : this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPagename() {
        return this.pagename == null ? "" : this.pagename;
    }

    public void setPagename(String pagename) {
        this.pagename = pagename;
    }

    public String getTitle() {
        return this.title == null ? "" : this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBig_icon() {
        return this.big_icon == null ? "" : this.big_icon;
    }

    public void setBig_icon(String big_icon) {
        this.big_icon = big_icon;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so unset ones show as null, and icon2 is left out.
        return "CenterItem{" +
                "icon='" + this.icon + '\'' +
                ", link_url='" + this.link_url + '\'' +
                ", name='" + this.name + '\'' +
                ", pagename='" + this.pagename + '\'' +
                ", title='" + this.title + '\'' +
                ", big_icon='" + this.big_icon + '\'' +
                '}';
    }
}

/*
 * Describes one theme by its name, a preview image URL, a theme URL and two flags. The fields have
 * plain getters and setters with no checks, so the strings stay null and the flags stay false
 * until set.
 */
package com.talsaria.iotalk.egg.models;

public class ThemeModel {
    private String themeName;
    private String themeImageUrl;
    /**
     * themeStatus and themeDownload are separate flags, and nothing here keeps them consistent
     * with each other or with themeUrl.
     */
    private boolean themeStatus;
    private boolean themeDownload;
    private String themeUrl;

    public String getThemeImageUrl() {
        return themeImageUrl;
    }

    public void setThemeImageUrl(String themeImageUrl) {
        this.themeImageUrl = themeImageUrl;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public boolean isThemeStatus() {
        return themeStatus;
    }

    public void setThemeStatus(boolean themeStatus) {
        this.themeStatus = themeStatus;
    }

    public String getThemeUrl() {
        return themeUrl;
    }

    public void setThemeUrl(String themeUrl) {
        this.themeUrl = themeUrl;
    }

    public boolean isThemeDownload() {
        return themeDownload;
    }

    public void setThemeDownload(boolean themeDownload) {
        this.themeDownload = themeDownload;
    }
}

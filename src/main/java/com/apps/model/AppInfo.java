/*
 * Holds ten text details of the app, each set once by the constructor and read through its getter.
 * With no setters, an instance never changes after it is built, so a new answer means building a
 * new AppInfo.
 */
package com.apps.model;

/**
 * The app details the server answers for app_details, held in AppConstants.appInfo.
 */
public class AppInfo {

    /**
     * Every value is kept as the string given, with no check or parsing, so a getter returns
     * whatever the constructor got, null or empty included.
     */
    private String appName, appLogo, appDescription, appVersion, appAuthor, appContact, appEmail, appWebsite,
            appPrivacyPolicy, appDevelopedBy;

    /**
     * Arguments follow field order, and all are Strings, so swapping two of them still compiles.
     */
    public AppInfo(String appName, String appLogo, String appDescription, String appVersion, String appAuthor,
                   String appContact, String appEmail, String appWebsite, String appPrivacyPolicy,
                   String appDevelopedBy) {
        this.appName = appName;
        this.appLogo = appLogo;
        this.appDescription = appDescription;
        this.appVersion = appVersion;
        this.appAuthor = appAuthor;
        this.appContact = appContact;
        this.appEmail = appEmail;
        this.appWebsite = appWebsite;
        this.appPrivacyPolicy = appPrivacyPolicy;
        this.appDevelopedBy = appDevelopedBy;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppAuthor() {
        return appAuthor;
    }

    public String getAppContact() {
        return appContact;
    }

    public String getAppEmail() {
        return appEmail;
    }

    public String getAppWebsite() {
        return appWebsite;
    }

    public String getAppPrivacyPolicy() {
        return appPrivacyPolicy;
    }

    public String getAppDevelopedBy() {
        return appDevelopedBy;
    }
}

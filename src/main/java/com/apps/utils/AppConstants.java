/*
 * Holds the server endpoints and the process-wide shared state of the app. Each endpoint string is
 * built once, when the class is initialized, by joining a path and query onto the base address.
 * Callers then use the string as it is, or append an id or a first parameter value. The mutable
 * static lists, profile, flags and paging counters exist once per process. Any code that
 * references them reads and writes them, and nothing here synchronizes that access.
 */
package com.apps.utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The class implements Serializable, but every field is static, and Java serialization writes no
 * static fields, so a serialized instance carries none of this state.
 */
public class AppConstants implements Serializable {

    /**
     * Read from the app.base.url system property when the class is first loaded, falling back to
     * the built-in address. Setting the property after that changes none of the URLs below,
     * because they are already joined. The value must end with a slash, since no suffix below
     * starts with one.
     */
    private static String baseUrl = System.getProperty("app.base.url", "http://appserver.example/app/");

      public static final String homeUrl = baseUrl + "api.php?home";

    public static final String wallCategoryListUrl = baseUrl + "api.php?wall_cat_list";
    public static final String ringtoneCategoryListUrl = baseUrl + "api.php?ringtone_cat_list";
    public static final String videoCategoryListUrl = baseUrl + "api.php?video_cat_list";

    /**
     * Endpoints ending in '=' are incomplete until the caller appends a value: wallCategoryUrl +
     * "5" becomes base + "api.php?wall_cat_id=5".
     */
    public static final String wallCategoryUrl = baseUrl + "api.php?wall_cat_id=";
    public static final String ringtoneCategoryUrl = baseUrl + "api.php?ringtone_cat_id=";
    public static final String videoCategoryUrl = baseUrl + "api.php?video_cat_id=";

    public static final String appDetailsUrl = baseUrl + "api.php?app_details";
    public static final String wallUrl = baseUrl + "api.php?wall_id=";
    public static final String wallDownloadUrl = baseUrl + "api.php?wall_download_id=";
    public static final String ringtoneUrl = baseUrl + "api.php?ringtone_id=";
    public static final String ringtoneDownloadUrl = baseUrl + "api.php?ringtone_download_id=";
    public static final String videoUrl = baseUrl + "api.php?video_id=";
    /**
     * A directory prefix, not an API call: a file name is appended to reach an image under the
     * base address.
     */
    public static final String imagesUrl = baseUrl + "images/";
    public static final String androidTokenUrl = baseUrl + "api.php?android_token=";


    public static final String wallpaperApiUrl = baseUrl + "api_wallpaper.php";
    public static final String wallpaperByCategoryUrl = baseUrl + "api_wallpaper.php?cat_id=";

    //Ringtone API
    public static final String ringtoneUploadUrl = baseUrl + "api_ringtone_upload.php";
    public static final String ringtoneThumbUrl = baseUrl + "api_ringtone_thumb.php";
    public static final String ringtoneByCategoryUrl = baseUrl + "api_ringtone.php?cat_id=";


    //Video API
    public static final String videoUploadUrl = baseUrl + "api_video_upload.php";
    public static final String videoThumbUrl = baseUrl + "api_video_thumb.php";
    public static final String videoByCategoryUrl = baseUrl + "api_video.php?cat_id=";


    //APIs
    public static final String userRegisterUrl = baseUrl + "user_register_api.php?name=";
    public static final String userLoginUrl = baseUrl + "user_login_api.php?email=";
    public static final String forgotPasswordUrl = baseUrl + "user_forgot_pass_api.php?email=";
    public static final String userProfileUrl = baseUrl + "user_profile_api.php?id=";
    public static final String userProfileUpdateUrl = baseUrl + "user_profile_update_api.php?user_id=";

    //Home APIs
    public static final String wallLatestUrl = baseUrl + "api.php?wall_latest";
    public static final String ringtoneLatestUrl = baseUrl + "api.php?ringtone_latest";
    public static final String videoLatestUrl = baseUrl + "api.php?video_latest";

    public static final String wallPopularUrl = baseUrl + "api.php?wall_popular";
    public static final String ringtonePopularUrl = baseUrl + "api.php?ringtone_popular";
    public static final String videoPopularUrl = baseUrl + "api.php?video_popular";

    public static final String ratingUrl = baseUrl + "api_rating.php?post_id=";
    /**
     * This URL already carries one parameter, so the caller appends the feedback name and joins
     * any further parameters with '&'.
     */
    public static final String feedbackUrl = baseUrl + "api.php?feedback&feed_name=";

    public static String latestWallpaperKey = "wallpaper_latest";
    public static String latestVideoKey = "video_latest";
    public static String latestRingtoneKey = "latest_ringtone";

    /**
     * Static lists seen by every user of this class. Adding to or clearing one from any screen
     * shows up everywhere. They start empty, not null.
     */
    public static ArrayList<com.apps.model.Wallpaper> wallpaperList = new ArrayList<>();
    public static ArrayList<com.apps.model.RingtoneItem> ringtoneList = new ArrayList<>();
    public static ArrayList<com.apps.model.Video> videoList = new ArrayList<>();

    /**
     * These stay null until some code assigns them, so readers need a null check before first use.
     */
    public static com.apps.model.UserProfile userProfile;
    public static com.apps.model.AppInfo appInfo;

    public static String userId = "";
    public static String emptyString = "";
    /**
     * Boxed flags start as false, not null. Unboxing them works as long as nothing assigns null.
     */
    public static Boolean profileUpdated = false;
    public static Boolean isSignedIn = false;
    public static Boolean isRefreshing = false;
    /**
     * Paging settings: 10 items per page and a threshold of 3 remaining items.
     * EndlessScrollListener keeps its own separate page counter and threshold of 50.
     */
    public static int currentPage = 0;
    public static int visibleThreshold = 3;
    public static int pageSize = 10;

}

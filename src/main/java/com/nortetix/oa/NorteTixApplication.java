package com.nortetix.oa;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.nortetix.oa.model.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application object: holds the logged-in user, sets up the image loader and gives access to
 * the one preferences file (login info, cart content).
 */
public class NorteTixApplication extends Application {
    private static final String PREFERENCES_NAME = "com.nortetix.oa.preferences";

    private static NorteTixApplication instance;

    private int userId;
    private User user;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static NorteTixApplication getInstance() {
        return instance;
    }

    /**
     * The logged-in user's id; 0 before login.
     */
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * The user stored by setUser at login.
     */
    public User getCurrentUser() {
        return user;
    }

    /**
     * Initialises the ImageLoader singleton once; later calls do nothing.
     */
    public static synchronized void initImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(instance)
                .defaultDisplayImageOptions(options)
                .build();
        imageLoader.init(configuration);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void saveToPreferences(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void saveToPreferences(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String readFromPreferences(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static boolean readFromPreferences(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }
}

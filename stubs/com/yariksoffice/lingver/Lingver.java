/*
 * Stand-in for the Lingver locale library (com.yariksoffice:lingver), which the registry does not serve.
 * A small working replacement with only the members the app calls: it keeps the chosen language in its
 * own preferences and applies it to the application's and the given context's configuration.
 */
package com.yariksoffice.lingver;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the chosen language in its own preferences and sets it with Locale.setDefault on the
 * application and on the context passed in. Unlike Lingver, init registers no activity or
 * configuration callbacks, whereas Lingver reapplies the locale to each new activity and after
 * configuration changes.
 */
public class Lingver
{
    private static final String PREFERENCES = "lingver_preferences";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_FOLLOW_SYSTEM = "follow_system_locale";
    private static Lingver instance;

    private final Application application;
    private final Locale systemLocale;

    private Lingver(Application application)
    {
        this.application = application;
        this.systemLocale = Locale.getDefault();
    }

    public static Lingver init(Application application)
    {
        instance = new Lingver(application);
        if (!instance.isFollowingSystemLocale())
        {
            instance.apply(application, instance.getLocale());
        }
        return instance;
    }

    public static Lingver getInstance()
    {
        if (instance == null)
        {
            throw new IllegalStateException("Lingver.init(application) was not called");
        }
        return instance;
    }

    public void setLocale(Context context, String language)
    {
        preferences().edit().putString(KEY_LANGUAGE, language).putBoolean(KEY_FOLLOW_SYSTEM, false).apply();
        apply(context, new Locale(language));
    }

    public void setFollowSystemLocale(Context context)
    {
        preferences().edit().putBoolean(KEY_FOLLOW_SYSTEM, true).apply();
        apply(context, systemLocale);
    }

    public boolean isFollowingSystemLocale()
    {
        return preferences().getBoolean(KEY_FOLLOW_SYSTEM, true);
    }

    public Locale getLocale()
    {
        String language = preferences().getString(KEY_LANGUAGE, null);
        return language == null ? systemLocale : new Locale(language);
    }

    private SharedPreferences preferences()
    {
        return application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("deprecation")
    private void apply(Context context, Locale locale)
    {
        Locale.setDefault(locale);
        for (Context target : new Context[]{application, context})
        {
            Resources resources = target.getResources();
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}

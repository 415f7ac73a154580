/*
 * Holds process-wide singletons in static fields: the application context, a logger, and the
 * collection and achievement managers. All of them are created once in onCreate and read elsewhere
 * through the static getters. Each getter returns null until Application.onCreate has run.
 */
package org.zalnelix.robocityksorter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

import org.zalnelix.robocityksorter.domain.achievements.AchievementManager;
import org.zalnelix.robocityksorter.domain.collection.CollectionManager;
import org.zalnelix.robocityksorter.util.Logger;

/**
 * Entry point for the application, gives access to context from different places
 */
public class SorterApp extends Application {

    private static Context sContext;

    private static Logger logger;

    private static CollectionManager collectionManager;
    private static AchievementManager achievementManager;

    public SorterApp() {}

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        logger = new Logger(100);
        collectionManager = new CollectionManager(this);
        achievementManager = new AchievementManager(this);
    }

    /**
     * @return application context
     */
    public static Context getContext() {
        return sContext;
    }

    public static CollectionManager getCollectionManager() {
        return collectionManager;
    }

    public static AchievementManager getAchievementManager() {
        return achievementManager;
    }

    public static Logger getLogger() {
        return logger;
    }


    /**
     * Returns the language code of the user's first preferred locale, for example "en". Before
     * Android N there is only a single default locale, so Locale.getDefault() is used instead.
     */
    public static String getCurrentLanguage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return LocaleList.getDefault().get(0).getLanguage();
        } else {
            return Locale.getDefault().getLanguage();
        }
    }
}

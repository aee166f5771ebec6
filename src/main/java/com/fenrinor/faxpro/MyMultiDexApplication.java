package com.fenrinor.faxpro;

import android.app.Activity;
import android.support.multidex.MultiDexApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Application class with multidex support. Every activity built on BaseAppCompactActivity
 * registers itself here when it is created; the list holds weak references, so registering never
 * keeps a finished activity alive.
 */
public class MyMultiDexApplication extends MultiDexApplication {

    private final ArrayList<WeakReference<Activity>> mActivities = new ArrayList<>();

    /** Set by the first HomeActivity of this start of the app, which counts the launch for AppRater. */
    public boolean isLaunchCounted = false;

    /**
     * Adds the activity and drops the entries of activities that are gone or finishing.
     */
    public void registerActivity(Activity activity) {
        Iterator<WeakReference<Activity>> iterator = mActivities.iterator();
        while (iterator.hasNext()) {
            Activity registered = iterator.next().get();
            if (registered == null || registered.isFinishing()) {
                iterator.remove();
            }
        }
        mActivities.add(new WeakReference<>(activity));
    }
}

package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Facilitate Activity lifecycle tracking by calling in to the internal ActivityLifecycleListener.
 */
public class ActivityLifecycleTracker {

    /**
     * Lets a listener override only the hooks it needs. Every wrapper registered through one
     * tracker is removed together by release().
     */
    private final Application application;
    private ActivityCallbackRegistry registry;

    /**
     * Constructor for creating Activity lifeCycleTracker object
     */
    public ActivityLifecycleTracker(Context context) {
        // The application context must be an Application instance, otherwise this cast throws.
        this.application = (Application) context.getApplicationContext();

        // registerActivityLifecycleCallbacks exists from API 14 (ICE_CREAM_SANDWICH). Below that
        // the registry stays null and register returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.registry = new ActivityCallbackRegistry(this.application);
        }
    }

    /**
     * Register called LifecycleListener object in to application ActivityCallbackRegistry object
     *
     * @param listener the listener
     * @return Registration result
     */
    public boolean register(ActivityLifecycleListener listener) {
        // Registering the same listener twice adds two wrappers, so it receives every event twice.
        return registry != null && registry.registerCallbacks(listener);
    }

    /**
     * Unregister existing Activity callback from the application.
     */
    public void release() {
        // The set is cleared afterwards, so a later release has nothing left to unregister.
        if (registry != null) {
            registry.unregisterAll();
        }
    }

    static class ActivityCallbackRegistry {
        private final Application application;
        /**
         * Holds each wrapper so it can be unregistered later. Every wrapper is a new object, so
         * the set never merges duplicates.
         */
        private final Set<Application.ActivityLifecycleCallbacks> callbacks = new HashSet<>();

        /**
         * @param application the application the callbacks are registered with
         */
        ActivityCallbackRegistry(Application application) {
            this.application = application;
        }

        /**
         * Remove all the Application.ActivityLifecycleCallbacks which are add in Set of callbacks.
         */
        private void unregisterAll() {
            for (Application.ActivityLifecycleCallbacks callback : callbacks) {
                application.unregisterActivityLifecycleCallbacks(callback);
            }
            callbacks.clear();
        }

        /**
         * Register Application.ActivityLifecycleCallbacks which impl in ActivityLifecycleListener
         *
         * @param listener listener which having impl of Application.ActivityLifecycleCallbacks
         * @return true if success otherwise false
         */
        private boolean registerCallbacks(final ActivityLifecycleListener listener) {
            if (application != null) {
                Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
                    /**
                     * @param activity Activity object which will trigger when activity created
                     * @param bundle Key-value pair data
                     */
                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {
                        listener.onCreated(activity, bundle);
                    }

                    /**
                     * @param activity Activity object which will trigger when activity Started
                     */
                    @Override
                    public void onActivityStarted(Activity activity) {
                        listener.onStarted(activity);
                    }

                    /**
                     * @param activity Activity object which will trigger when activity Resumed
                     */
                    @Override
                    public void onActivityResumed(Activity activity) {
                        listener.onResumed(activity);
                    }

                    /**
                     * @param activity Activity object which will trigger when activity Paused
                     */
                    @Override
                    public void onActivityPaused(Activity activity) {
                        listener.onPaused(activity);
                    }

                    /**
                     * @param activity Activity object which will trigger when activity Stopped
                     */
                    @Override
                    public void onActivityStopped(Activity activity) {
                        listener.onStopped(activity);
                    }

                    /**
                     * @param activity Activity object which will trigger when activity state saved
                     * @param bundle Key-value pair data
                     */
                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                        listener.onSaveState(activity, bundle);
                    }

                    /**
                     * @param activity Activity object which will trigger when activity Destroyed
                     */
                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        listener.onDestroyed(activity);
                    }
                };
                // Registered with the application first, then recorded so that unregisterAll can
                // remove it.
                application.registerActivityLifecycleCallbacks(callbacks);
                this.callbacks.add(callbacks);
                return true;
            }
            return false;
        }
    }

    /**
     * Activity lifecycle callbacks; each one does nothing unless overridden.
     */
    public abstract static class ActivityLifecycleListener {
        /**
         * equivalent of Android Activity.onCreate().
         *
         * @param activity       the corresponding Activity object
         * @param savedInstanceState key-value pair state
         */
        public void onCreated(Activity activity, Bundle savedInstanceState) { }

        /**
         * Equivalent of Android Activity.onStart().
         *
         * @param activity the corresponding Activity object
         */
        public void onStarted(Activity activity) { }

        /**
         * Equivalent of Android Activity.onResume().
         *
         * @param activity the corresponding Activity object
         */
        public void onResumed(Activity activity) { }

        /**
         * Equivalent of Android Activity.onSaveInstanceState(Bundle).
         *
         * @param activity the corresponding Activity object
         * @param bundle the bundle
         */
        public void onSaveState(Activity activity, Bundle bundle) { }

        /**
         * Equivalent of Android Activity.onPause().
         *
         * @param activity the corresponding Activity object
         */
        public void onPaused(Activity activity) { }

        /**
         * Equivalent of Android Activity.onStop().
         *
         * @param activity the corresponding Activity object
         */
        public void onStopped(Activity activity) { }

        /**
         * Equivalent of Android Activity.onDestroy().
         *
         * @param activity the corresponding Activity object
         */
        public void onDestroyed(Activity activity) { }
    }
}

/*
 * Holds process-wide state for the app: the application context and instance, the session flag, a
 * shared OkHttp client, the event bus and auth parameters read from preferences. onCreate sets the
 * static context, the instance and the event bus, so callers of the static getters must run after
 * it. startSession sets the session flag and calls ensureServices, which either refreshes chat
 * presence or starts a chat login from the stored phone and password. endSession clears the flag
 * and stops the chat and background services if they are running.
 */
package in.oku.broex;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import in.oku.events.OkuEventBus;
import in.oku.services.OkuService;
import in.oku.xmpp.OkuXmppService;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.jivesoftware.smack.SmackConfiguration;
import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.otto.ThreadEnforcer;
import unnamed.MemoryTrimCallback;
import unnamed.RatingDialogHelper;
import unnamed.PrefDataHandler;
import unnamed.AppUtils;
import unnamed.MessageFactory;
import unnamed.ErrorReporterSetup;
import unnamed.ErrorReporter;

public class BroexApp extends Application {
    private static Context appContext;
    /**
     * Gates ensureServices: no login is started and no presence is sent while this is false.
     */
    private static boolean sessionActive = false;
    private static OkHttpClient httpClient;
    public static String appTag = "BROEX APP";
    /**
     * Created in onCreate with ThreadEnforcer.MAIN, so events must be posted from the main thread.
     */
    public static OkuEventBus eventBus;

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isSessionActive(){
        return sessionActive;
    }

    public static void startSession(){
        sessionActive = true;
        BroexApp.ensureServices();
    }

    public static void endSession(){
        // The flag is cleared before the services stop, so a concurrent ensureServices call will
        // not start a new login.
        sessionActive = false;
        if (AppUtils.isServiceRunning(BroexApp.getAppContext(), OkuXmppService.class)) {
            getAppContext().stopService(new Intent(getAppContext(), OkuXmppService.class));
        }
        if (AppUtils.isServiceRunning(BroexApp.getAppContext(), OkuService.class)) {
            getAppContext().stopService(new Intent(getAppContext(), OkuService.class));
        }
    }

    /**
     * If the chat service is running and authenticated, it only refreshes presence. Otherwise it
     * starts a login, but only in an active session, with network, with the service stopped and
     * after the "initDone" preference is set.
     */
    public static void ensureServices(){
        if (AppUtils.isServiceRunning(BroexApp.getAppContext(), OkuXmppService.class) &&
                sessionActive && OkuXmppService.connection != null && OkuXmppService.connection.isAuthenticated()) {
            NotificationManager notifManager =  (NotificationManager) getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= 26) {
                // Notification 2 still showing means the service has to be restarted and logged in again.
                for( int i = 0; i < notifManager.getActiveNotifications().length; i++) {
                    if( notifManager.getActiveNotifications()[i].getId() == 2) {

                        getAppContext().stopService(new Intent(getAppContext(), OkuXmppService.class));
                        notifManager.cancel(2);
                        String phone = PrefDataHandler.getInstance().getPrefs().getString("phone", "");
                        String password = PrefDataHandler.getInstance().getPrefs().getString("password", "");
                        String pwdSalt = BroexApp.getAppContext().getResources().getString(R.string.client_pwd_salt);
                        // The login credential is the Base64 of the SHA-256 of password, "::" and
                        // the salt resource, trimmed; it must match the derivation in the other
                        // branch.
                        String tag = AppUtils.encodeBase64(AppUtils.sha256(password + "::" + pwdSalt)).trim();

                        MessageFactory.startLogin(BroexApp.getAppContext(), phone, tag);
                        return;
                    }}
            }

            OkuXmppService.getInstance().sendAvailablePresence(100);
        } else if (sessionActive && AppUtils.isNetworkAvailable(BroexApp.getAppContext()) &&
                !AppUtils.isServiceRunning(BroexApp.getAppContext(), OkuXmppService.class) &&
                PrefDataHandler.getInstance().getPrefs().getBoolean("initDone", false)) {
            // The Smack debug flag is turned on only when the env resource reads "dev".
            if(appContext.getResources().getString(R.string.env).equals("dev"))
                SmackConfiguration.DEBUG = true;
            String phone = PrefDataHandler.getInstance().getPrefs().getString("phone", "");
            String password = PrefDataHandler.getInstance().getPrefs().getString("password", "");
            String pwdSalt = BroexApp.getAppContext().getResources().getString(R.string.client_pwd_salt);
            String tag = AppUtils.encodeBase64(AppUtils.sha256(password + "::" + pwdSalt)).trim();
            MessageFactory.startLogin(BroexApp.getAppContext(), phone, tag);
        }
    }

    /**
     * Phone and token come from preferences, with empty strings when they are not stored; callers
     * add their own fields to the returned object.
     */
    public static JSONObject getAuthParams() {
        JSONObject authParams = new JSONObject();
        try {
            authParams.put("phone", PrefDataHandler.getInstance().getPrefs().getString("phone", ""));
            authParams.put("token", PrefDataHandler.getInstance().getPrefs().getString("token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
        return authParams;
    }
    /**
     * Same phone and token as getAuthParams, returned as a raw map instead of JSON.
     */
    public static HashMap getAuthMap(){
        HashMap map = new HashMap();
        try{
            map.put("phone",PrefDataHandler.getInstance().getPrefs().getString("phone", ""));
            map.put("token",PrefDataHandler.getInstance().getPrefs().getString("token",""));
        }catch(Exception e){
            e.printStackTrace();
        }
        return map;
    }


    private static BroexApp instance;

    public static BroexApp getInstance(){
        return instance;
    }

    /**
     * Built on the first call and reused afterward: redirects followed, retry on connection
     * failure, one-minute connect, write and read timeouts, no response cache, and a Stetho
     * network interceptor.
     */
    public static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .retryOnConnectionFailure(true)
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .writeTimeout(1, TimeUnit.MINUTES)
                    .readTimeout(1, TimeUnit.MINUTES)
                    .cache(null)
                    .addNetworkInterceptor(new StethoInterceptor())
                    .build();
        }
        return httpClient;
    }

    public static boolean debugEnabled = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance and appContext are set first, because the setup below and later static getters
        // depend on them.
        instance = this;
        appContext = getApplicationContext();
        ErrorReporterSetup.init(this, new ErrorReporter());
        ErrorReporter.setUserIdentifier(PrefDataHandler.getInstance().getPrefs().getString("phone", ""));
        ErrorReporter.setString("env", BroexApp.this.getApplicationContext().getResources().getString(R.string.env));

        eventBus = new OkuEventBus(ThreadEnforcer.MAIN);

        // Registers MemoryTrimCallback for memory-trim events across the whole app.
        registerComponentCallbacks(new MemoryTrimCallback());
        RatingDialogHelper.track(this);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }
}

package in.oku.fastfox.activities;

import in.oku.broex.LoggedInUser;
import in.oku.broex.NewUser;
import in.oku.broex.StandIn;
import in.oku.broex.TestApp;

import unnamed.ActivityLogger;
import unnamed.AppPrefs;

/**
 * The fastfox jobs' user, as a test rule: the backend stand-in runs with LoggedInUser made a partner by the
 * server, and the app told so by its log-activity reply. The partner's inventories, customers and visits are the seed's.
 */
final class Partner extends StandIn {
    Partner() {
        super(LoggedInUser::create);
    }

    @Override
    protected void before() throws Throwable {
        super.before();
        user.addProperty("part", true);
        NewUser.serveLocalServices();
        new ActivityLogger().logActivity("app_open", "initPage");
        TestApp.waitFor("the partner flag", AppPrefs::isAPartnerOrNot);
    }
}

/*
 * Turns an app deep link into an action name and leaves the link's target in public fields
 * (targetId, url, searchQuery, propertyId, typeTag) for the caller to read afterwards. Webview and
 * image links carry a target URL after the first '='. Every other link is routed by its authority,
 * using the first path segment or a query parameter as the target. The returned action is usually
 * the authority, sometimes renamed, or "home" when a required part is missing or cannot be parsed.
 * Fields are not cleared between calls, so a reused instance keeps earlier values unless they are
 * overwritten.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

public class DeepLinkParser {
    public String targetId;
    public String url;
    public String searchQuery = null;
    public String propertyId;
    public String typeTag;

    public String parseDeepLink(Uri deeplink) {
        // Every %26 is turned into '&' before parsing, so encoded ampersands split query
        // parameters the same way literal ones do.
        deeplink = Uri.parse(deeplink.toString().replaceAll("%26", "&"));
        String authority = deeplink.getAuthority();
        String action = "home";
        String path = deeplink.getPath();
        // This local url holds the whole link, while the field this.url receives only the
        // extracted target.
        String url = deeplink.toString();
        if (url.startsWith("bro.ec://webview")) {
            try {
                String[] parts = url.split("\\?", 2)[1].split("=", 2);
                // The user's details go only into pages on the app's own hosts.
                String host = Uri.parse(parts[1]).getHost();
                if (host != null && host.endsWith(".example")) {
                    // The "{{NAME}}", "{{PHONE}}" and "{{EMAIL}}" placeholders are filled from
                    // preferences, with an empty string when a value is missing. On other hosts
                    // they stay as literal text.
                    parts[1] = parts[1].replace("{{NAME}}", PrefDataHandler.getInstance().getPrefs().getString("user_name", ""));
                    parts[1] = parts[1].replace("{{PHONE}}", PrefDataHandler.getInstance().getPrefs().getString("phone", ""));
                    parts[1] = parts[1].replace("{{EMAIL}}", PrefDataHandler.getInstance().getPrefs().getString("email", ""));
                }
                this.url = parts[1];
                action = "webview";
            }
            catch(Exception e) {
                action = "home";
            }
        }
        else if (url.startsWith("bro.ec://image")) {
            try {
                // Uses the same extraction as the webview branch but fills no placeholders.
                this.url = url.split("\\?", 2)[1].split("=", 2)[1];
                action = "image";
            }
            catch(Exception e) {
                action = "home";
            }
        }
        else {
            // A path of "/42" splits into ["", "42"], so segments[1] is the first path segment.
            String[] segments = path.split("/");
            if ("brokerprofile".equals(authority)) {
                if (segments.length <= 1) return action;
                targetId = segments[1];
                // The "view" parameter sends the profile to a tab-specific action. An empty or
                // unknown value keeps "brokerprofile".
                String tab = deeplink.getQueryParameter("view");
                if (!TextUtils.isEmpty(tab)) {
                    tab = tab.trim();
                    if ("inventory".equals(tab)) {
                        authority = "brokerInventory";
                    } else if ("requirement".equals(tab)) {
                        authority = "brokerRequirement";
                    } else if ("association".equals(tab)) {
                        authority = "brokerAssociation";
                    }
                }
            } else if ("chatthread".equals(authority)) {
                if (segments.length <= 1) return action;
                targetId = segments[1];
                // mtype becomes a tag character: "#" for requirement and ":" for inventory. Any
                // other value that is present sends the caller home, although targetId stays set.
                String mtype = deeplink.getQueryParameter("mtype");
                if (mtype!=null) {
                    if ("requirement".equals(mtype)) {
                        typeTag = "#";
                    } else if ("inventory".equals(mtype)) {
                        typeTag = ":";
                    } else {
                        authority = "home";
                    }
                }
                mtype = deeplink.getQueryParameter("propid");
                if (mtype!=null) {
                    propertyId = mtype;
                }
            } else if ("localchatthread".equals(authority)) {
                String temp = deeplink.toString().split("//")[1];
                String[] ritems = temp.split("/");
                if (ritems.length <= 1) return action;
                targetId = ritems[1];
            } else if ("property".equals(authority)) {
                // A property link with no id still returns "property". With an id but no mtype it
                // returns "home", and an mtype that is present is stored unchanged as typeTag.
                if (segments.length > 1) {
                    targetId = segments[1];
                    String type = deeplink.getQueryParameter("mtype");
                    if (type != null) {
                        typeTag = type;
                    } else {
                        authority = "home";
                    }
                }
            } else if ("customproplist".equals(authority)) {
                if (segments.length <= 1) return action;
                targetId = segments[1];
            } else if ("custombrokerlist".equals(authority)) {
                if (segments.length <= 1) return action;
                targetId = segments[1];
            } else if ("association".equals(authority)) {
                if (segments.length <= 1) return action;
                targetId = segments[1];
            } else if ("search".equals(authority)) {
                searchQuery = deeplink.getQueryParameter("view");
            } else if ("lead".equals(authority)) {
                // A lead link with no id returns "lead" rather than "home", so the caller gets the
                // lead action with no targetId.
                if (segments.length <= 1) return "lead";
                targetId = segments[1];
            } else if ("deal".equals(authority)) {
                if (segments.length <= 1) return action;
                targetId = segments[1];
            } else if ("ff_inventory".equals(authority)) {
                // Each ff_ authority takes its target from the "q" parameter, which may be null,
                // and keeps its own name as the action.
                targetId = deeplink.getQueryParameter("q");
            } else if ("ff_uptime".equals(authority)) {
                targetId = deeplink.getQueryParameter("q");
            } else if ("ff_upcomingvisit".equals(authority)) {
                targetId = deeplink.getQueryParameter("q");
            } else if ("ff_shiftingdue".equals(authority)) {
                targetId = deeplink.getQueryParameter("q");
            } else if ("ff_allcustomer".equals(authority)) {
                targetId = deeplink.getQueryParameter("q");
            } else if ("ff_donedeal".equals(authority)) {
                targetId = deeplink.getQueryParameter("q");
            } else if ("ff_custominv".equals(authority)) {
                targetId = deeplink.getQueryParameter("q");
            }
            // Any authority not matched above passes through unchanged as the action.
            action = authority;
        }
        return action;
    }
}

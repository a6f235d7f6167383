package qsbk.app.core.net;

import qsbk.app.core.utils.PrefUtils;

/**
 * The server domains; the prefs "doll_live_domain" and "live_api_domain" replace the defaults.
 */
public class DomainManager {

    public static String getDollLiveDomain() {
        return PrefUtils.instance().getString("doll_live_domain", "https://ws-host.example");
    }

    public static String getLiveApiDomain() {
        return PrefUtils.instance().getString("live_api_domain", HttpClient.LIVE_API_HOST);
    }
}

package config;

/**
 * Hosts are settings read at run time: the system property facai.api.host (default
 * https://api.example), facai.fdb.host and facai.bi.host (default: the API host), unless a value
 * was set through Hosts.setApi / ServerConfig.setFdbHost. No host ends with "/".
 */
public class ApiConfig {

    public interface Server {
        String getUrl();
    }

    public static final Server apiServer = () -> Hosts.getApi();
    /** BIParamsBuilder appends the path directly, so this one ends with "/". */
    public static final Server biServer = () -> System.getProperty("facai.bi.host", Hosts.getApi()) + "/";

    /** true (property facai.remote.config) fetches the hosts from the remote config at start. */
    public static boolean needsRemoteConfig() {
        return Boolean.getBoolean("facai.remote.config");
    }

    /** Only facai.release=false marks a test build. */
    public static boolean isReleaseBuild() {
        return !"false".equals(System.getProperty("facai.release"));
    }

    public static boolean isSmsSkipped() {
        return false;
    }

    public static class Hosts {
        private static String api, join;

        public static void setApi(String host) {
            api = host;
        }

        public static void setJoin(String host) {
            join = host;
        }

        public static String getApi() {
            return api != null ? api : System.getProperty("facai.api.host", "https://api.example");
        }

        public static String getEnv() {
            return getApi();
        }
    }

    /** The store (fdb) host. */
    public static class ServerConfig {
        private static String fdb;

        public static void setFdbHost(String host) {
            fdb = host;
        }

        public static String getUrl() {
            return fdb != null ? fdb : System.getProperty("facai.fdb.host", Hosts.getApi());
        }
    }

    /** Web pages served under the API host. */
    public static class AgreementUrls {
        private static String page(String name) {
            return Hosts.getApi() + "/h5/" + name + ".html";
        }

        public static String getUserAgreementUrl() { return page("user_agreement"); }
        /** The app's own privacy policy. */
        public static String getPrivacyPolicyUrl() { return page("privacy"); }
        /** The e-sign provider's privacy statement (loan contracts). */
        public static String getEsignPrivacyUrl() { return page("esign_privacy"); }
        public static String getEsignRegisterUrl() { return page("esign_register"); }
        /** The shop's own sign-up terms. */
        public static String getRegisterAgreementUrl() { return page("register"); }
        public static String getServiceAgreementUrl() { return page("p2p_service"); }
        public static String getReturnAgreementUrl() { return page("return_terms"); }
        public static String getMessageUrl() { return page("message"); }
        public static String getGoodGoodsUrl() { return page("good_goods"); }
        public static String getFilingUrl() { return page("filing"); }
        public static String getHelpUrl() { return page("help"); }
        public static String getAuthUrl() { return page("p2p_auth"); }
        public static String introduceUrl() { return page("p2p_introduce"); }
        public static String vipIntroUrl() { return page("vip_intro"); }
        public static String getAboutUrl() { return page("about"); }
        public static String getLinePayUrl() { return page("line_pay"); }
        public static String getWalletHelpUrl() { return page("wallet_help"); }
    }

    /** Full URLs requested with a plain RequestParams (no builder, no common fields). */
    public static class ApiUrls {
        private static String api(String path) {
            return Hosts.getApi() + "/" + path;
        }

        /** Remote app config, handed to App.saveApiConfig. */
        public static String getBaseUrl() { return api("api/app/config"); }
        public static String getNoOrderUrl() { return api("api/cart/no_order"); }
        public static String getDownloadCountUrl() { return api("api/goods/download_count"); }
        public static String getGroupBuyUrl() { return api("api/groupbuy/apply"); }
        public static String getReturnAddrUrl() { return api("api/return/return_address"); }
        /** Loan ads: content_40 (home) and content_41 (list). */
        public static String getP2PAdUrl() { return api("api/p2p/ad"); }
    }

    /** Filled from the server's pay config (AbsPayActivity.getPayConfig). */
    public static class WxNotifyUrl {
        public static String apiKey, mchId, appId, orderNotifyUrl, walletNotifyUrl;

        public static String getOrderUrl() { return orderNotifyUrl; }
        public static String getWalletUrl() { return walletNotifyUrl; }
    }

    public static class AliNotifyUrl {
        public static String partner, seller, rsaPrivate, orderNotifyUrl, walletNotifyUrl;

        public static String getOrderUrl() { return orderNotifyUrl; }
        public static String getWalletUrl() { return walletNotifyUrl; }
    }
}

/*
 * Holds int ids in three nested groups: a layout, two views and the string entries. StringIds is
 * the group the shown code reads. AppRegister and WXPayEntryActivity hand StringIds.WXAPPID to
 * Context.getString, and WXEntryActivity hands it to ConfigProvider.getString, to get the WeChat
 * app id. The fields are compile-time constants, so code that uses them copies the value in at
 * compile time.
 */
package com.alritra.gamesdk.resource;

public final class ResourceIds {

    public static final class LayoutIds {
        public static final int activity_alritra_h5 = 2131230720;
    }

    public static final class ViewIds {
        public static final int rl_container = 2131099666;
        public static final int webview = 2131099747;
    }

    /**
     * These values repeat StringKeys.ConfigIds one for one, so keep both in step when either one
     * changes.
     */
    public static final class StringIds {
        public static final int app_name = 2131361797;
        public static final int buildNumber = 2131361828;
        public static final int buildType = 2131361829;
        public static final int client_default = 2131361830;
        public static final int defaultSDKs = 2131361831;
        public static final int game_icon = 2131361833;
        public static final int hall_version = 2131361835;
        public static final int LoginSDK = 2131361792;
        public static final int main_channel_default = 2131361836;
        public static final int PaySDKs = 2131361793;
        public static final int paychannel_default = 2131361838;
        public static final int pkgName = 2131361839;
        public static final int platform = 2131361840;
        public static final int special_default = 2131361843;
        public static final int subGameName = 2131361844;
        public static final int sub_channel_default = 2131361845;
        /**
         * Read before any WeChat API call in the entry activities and the registering receiver, so
         * it must name the entry that holds the WeChat app id.
         */
        public static final int WXAPPID = 2131361794;
        public static final int WXAPPKEY = 2131361795;

        public static final int allSdks = 2131361796;

        public static final int alritra_pay_properties = 2131361900;
        public static final int alritra_third_properties = 2131361901;

        public static final int ty_appId = 2131361902;
        public static final int ty_appKey = 2131361903;
        public static final int ty_clientId = 2131361904;
        public static final int ty_cloudId = 2131361905;
        public static final int ty_gameId = 2131361906;
        public static final int ty_sdk_version = 2131361907;
        public static final int ty_server_url = 2131361908;

        public static final int versionCode = 2131361909;
        public static final int versionName = 2131361910;
    }

}

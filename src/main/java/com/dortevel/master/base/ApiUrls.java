/*
 * Builds every API address by appending a fixed path to one base URL. That base URL is resolved
 * once, when the interface's constants are initialised, so setting the property afterwards does
 * not change DYNAMIC_BASE_URL or any getter's result.
 */
package com.dortevel.master.base;

/**
 * Framework API addresses. The base URL follows the Java system property "server.url" when it
 * is set (read in baseUrl()); AppGlobals.baseUrl takes the same value.
 */
public interface ApiUrls {

    String DEFAULT_BASE_URL = "http://127.0.0.1:8765/";

    String DYNAMIC_BASE_URL = ApiEndpoints.baseUrl();
    String APP_REGISTER = DYNAMIC_BASE_URL + "appRegister.php/register";
    String DYNAMIC_DIRTY_URL = DYNAMIC_BASE_URL + "dirtyScreens.php/dirty";

    class ApiEndpoints {

        public static String baseUrl() {
            String url = System.getProperty("server.url");
            // A property that is null or empty falls back to DEFAULT_BASE_URL.
            if (url == null || url.isEmpty()) {
                url = DEFAULT_BASE_URL;
            }
            return url.endsWith("/") ? url : url + "/";
        }

        public static String getLaunchUrl() {
            return DYNAMIC_BASE_URL + "appLaunch.php/launch";
        }

        public static String getPushTokenUrl() {
            return DYNAMIC_BASE_URL + "pushToken.php/token";
        }

        public static String getSearchUrl() {
            return DYNAMIC_BASE_URL + "searchScreen.php/search";
        }

        public static String getFormUrl() {
            return DYNAMIC_BASE_URL + "dynamicForm.php/form";
        }

        public static String getScreenUrl() {
            return DYNAMIC_BASE_URL + "screenData.php/screen";
        }
    }
}

/*
 * Holds app-wide constant values: app identifiers, request codes, header and cookie names, cache
 * and filter key names, intent extra names and a date pattern. It also has one helper, serverUrl,
 * which keeps a URL's path but can swap its scheme and host for the value of a system property.
 */
package vn.cyretro.taskgov.utils

object GovConstant {
    const val APP_ID: String = "TAGO"
    const val APP_ID_2: String = "TASKGO"
    const val APP_TMS_CODE: String = "Task";
    const val APP_VERSION: String = "2.2"
    /**
     * The three request codes have different values (100, 200, 300), so they do not collide with
     * each other.
     */
    const val CHOOSE_FILE_CODE = 100
    const val CHOOSE_IMAGE_CODE = 200
    const val TAKE_IMAGE_CODE = 300
    const val MAX_UPLOAD_IMAGE = 40
    const val IMAGE_PNG = ".JPEG"
    const val SCALE_FACTOR_DEFAULT = 1
    const val MODULE: String = "TaskGov"
    const val COOKIE: String = "COOKIE"
    const val SET_COOKIE: String = "Set-Cookie"
    const val ORGANIZATION_LIST_TASK = "ORGANIZATION_LIST_TASK"
    /**
     * Ends in "=", so a session id appended to it forms a name=value pair.
     */
    const val X_SESSIONID: String = "x-sessionid="
    const val APP_VERSION_KEY: String = "AppVersion"
    const val DEVICE_ID: String = "DeviceId"
    const val DEVICE_NAME: String = "DeviceName"
    const val DEVICE_OS: String = "DeviceOS"
    const val ANDROID: String = "Android"
    const val CACHE_USER: String = "CACHE_USER"
    const val CALENDAR_FILTER: String = "CALENDAR_FILTER"
    const val CACHE_LEADER: String = "CACHE_LEADER"
    const val CACHE_PASSWORD: String = "CACHE_PASSWORD"
    const val CACHE_MISA_ID: String = "CACHE_MISA_ID"
    const val CACHE_PRIORITY: String = "CACHE_PRIORITY"
    const val CONTENT_TYPE = "Content-Type"
    const val DEFAULT_CONTENT_TYPE = "DEFAULT_CONTENT_TYPE"
    const val ORGANIZATION_REPORT = "ORGANIZATION_REPORT"
    const val LIST_APPROVAL_FILTER: String = "LIST_APPROVAL_FILTER"
    const val LIST_TASK_FILTER: String = "LIST_TASK_FILTER"
    const val LIST_REPORT_FILTER: String = "LIST_REPORT_FILTER"
    const val LIST_DETAIL_REPORT_FILTER: String = "LIST_DETAIL_REPORT_FILTER"
    const val CACHE_SHOW_NPS: String = "CACHE_SHOW_NPS"
    const val CACHE_SHOW_CHECK_UPDATE: String = "CACHE_SHOW_CHECK_UPDATE"
    const val CACHE_SHOW_ISMAC: String = "CACHE_SHOW_ISMAC"
    const val APP_CODE = "AppCode"
    object DateFormat {
        /**
         * Month first, with a 12-hour clock and an AM/PM marker.
         */
        const val ISO = "MM/dd/yyyy hh:mm:ss a"
    }

    /**
     * Ends with "username=", so the caller appends the user name as the value of that query
     * parameter.
     */
    const val LINK_FORGOT_PASSWORD = "https://id.vendor.example/account/forgotpassword?returnUrl=%2Fconnect&username="
    const val NEED_REGISTER_DEVICE: String = "NEED_REGISTER_DEVICE"

    const val WIDTH_IMAGE_FULL_DH = 1080;
    /**
     * Allowed extensions as one semicolon-separated, lowercase string with no leading dots.
     */
    const val FileUploadExtention =
        "doc;xls;ppt;docx;xlsx;pptx;odt;ods;odp;pdf;rtf;xmind;mmap;zip;7z;rar;png;jpg;jpeg;gif;html;htm;dwg;dwf;edb;e2k"
    const val RESPONSE_LOGIN: String = "RESPONSE_LOGIN"
    const val USER_ID: String = "USER_ID"
    const val HELP_URL = "https://help.vendor.example/article-categories/taskgomobile/"
    /**
     * Plain text that marks where an HTML mention element opens.
     */
    const val MENTION_START_REGEX =
        "<span class=\"dx-mention\""
    const val EXTRA_VERSION_CODE: String = "EXTRA_VERSION_CODE"
    const val EXTRA_WHAT_NEWS: String = "EXTRA_WHAT_NEWS"
    const val EXTRA_FORCE_UPDATE: String = "EXTRA_FORCE_UPDATE"
    const val EXTRA_URL_NPS: String = "EXTRA_URL_NPS"

    /**
     * The URL unchanged, unless the system property taskgov.server is set (e.g.
     * http://127.0.0.1:18080): then it replaces the URL's scheme and host (and port).
     */
    fun serverUrl(url: String): String {
        val server = System.getProperty("taskgov.server")
        if (server.isNullOrEmpty()) return url
        // If the URL has no "://", the whole string counts as the part after the scheme.
        val afterScheme = url.substringAfter("://")
        // The path keeps everything from the first slash after the host, including any query
        // string; a URL with no path gives an empty string.
        val path = if (afterScheme.contains('/')) afterScheme.substring(afterScheme.indexOf('/')) else ""
        return server.trimEnd('/') + path
    }
}

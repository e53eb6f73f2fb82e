/*
 * Packs four values (ssid, pkey, dev, ip) into one URL parameter and unpacks them again.
 * buildEncodedUrl joins them as a query string, percent-encodes it, Base64-encodes that and
 * appends it after MARKER. decodeUrlParam undoes the last two steps. getQueryParam then reads
 * single values from the string it returns. Each step passes its intermediate form to
 * ModeConstants.checkModeFourth with TAG.
 */
package app.popup;

import android.net.Uri;
import android.util.Base64;

import app.log.StringUtils;

public class UrlUtil {
    // URL参数的键定义
    public static final String SSID_KEY = "ssid";
    public static final String PKEY_KEY = "pkey";
    public static final String DEV_KEY = "dev";
    public static final String IP_KEY = "ip";

    public static final String PAGE_PATH = "/ec.html";
    public static final String MARKER = "BOEG__";
    public static final String TAG = "URLGenTool";


    public String host;
    public String ssidValue;
    public String pkeyValue;
    public String devValue;
    public String ipValue;

    /**
     * 构建编码后的URL，将所有信息整合到一个标记参数中
     */
    public static String buildEncodedUrl(String host, String ssid, String pkey, String dev, String localIp) {
        // 构建URL基础部分
        String baseUrl = "http://" + host + PAGE_PATH + "?u=" + MARKER;
        
        // 首先构建普通参数字符串
        String normalParams = SSID_KEY + "=" + ssid + "&" + PKEY_KEY + "=" + pkey + "&" +
                DEV_KEY + "=" + dev + "&" + IP_KEY + "=" + localIp;
        ModeConstants.checkModeFourth(TAG, "URL input:" + baseUrl + normalParams);
        // 使用Uri.encode编码整个参数字符串
        String encodedParams = Uri.encode(normalParams);
        ModeConstants.checkModeFourth(TAG, "URL encode:" + baseUrl + encodedParams);
        // 使用Base64进行二次编码
        String base64EncodedParams = Base64.encodeToString(encodedParams.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        ModeConstants.checkModeFourth(TAG, "base64 encode:" + baseUrl + base64EncodedParams);
        return StringUtils.concatStrings(baseUrl, base64EncodedParams);
    }

    public static String decodeUrlParam(String param_str) {
        // Returns null when MARKER is absent; otherwise everything after its first occurrence is
        // treated as the Base64 payload.
        if (!param_str.contains(MARKER)) {
            ModeConstants.checkModeFourth(TAG, StringUtils.concatStrings("urlDecode mFlag no found。", param_str));
            return null;
        }
        int parm_index = param_str.indexOf(MARKER);
        ModeConstants.checkModeFourth(TAG, StringUtils.concatObject("parm_index:", parm_index));
        String encodedPart = param_str.substring(parm_index + MARKER.length());
        ModeConstants.checkModeFourth(TAG, StringUtils.concatStrings("Parm_str:", encodedPart));
        // The flags match buildEncodedUrl, so for a built URL this yields
        // "ssid=..&pkey=..&dev=..&ip=.."; malformed Base64 makes Base64.decode throw
        // IllegalArgumentException.
        String base64Decode = new String(Base64.decode(encodedPart.getBytes(), Base64.URL_SAFE |Base64.NO_WRAP| Base64.NO_PADDING));
        ModeConstants.checkModeFourth(TAG, StringUtils.concatStrings("base64Decode:", base64Decode));
        String urlDecode = Uri.decode(base64Decode);
        ModeConstants.checkModeFourth(TAG, StringUtils.concatStrings("urlDecode:", urlDecode));
        return urlDecode;
    }

    /**
     * 解析URL中的查询参数值
     */
    public static String getQueryParam(String url, String key) {
        // With no '?', indexOf gives -1 and the start becomes 0, so the bare string from
        // decodeUrlParam also parses: ("ssid=A&pkey=B&dev=C&ip=D", "dev") gives "C".
        int queryStartIndex = url.indexOf("?") + 1;
        String queryString = url.substring(queryStartIndex);
        String[] params = queryString.split("&");
        
        for (String param : params) {
            // Matching the key plus "=" keeps "ip" from matching a parameter such as "ipx="; the
            // first match wins.
            if (param.startsWith(key + "=")) {
                return param.replace(key + "=", "");
            }
        }
        // A missing key yields an empty string, not null.
        return "";
    }
}

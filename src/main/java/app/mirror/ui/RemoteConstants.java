/*
 * Static lookup of resource ids by key name, plus a few global values. putResult registers an id
 * under a key such as LOGO_KEY and getResult returns it, giving 0 for an unknown name, which
 * DeviceAdapter treats as no logo. lastCode and hasCode record the last code set and whether any
 * was set; currentName is a plain holder.
 */
package app.mirror.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * the constants and values in RemoteConstants class define button names and codes.
 */
public class RemoteConstants {
    public static String currentName;
    public static Map<String, Integer> resultMap;

    public final static String LOGO_KEY = "TVC_LOGO";


    public final static String HIDE_KEY = "BNT_HIDE";
    public final static String SHOW_KEY = "BNT_SHOW";
    public final static String HOME_KEY = "BNT_HOME_KEY";
    public final static String BACK_KEY = "BNT_BACK_KEY";
    public final static String VOL_UP_KEY = "BNT_VOL_UP";
    public final static String VOL_DOWN_KEY = "BNT_VOL_DOWN";
    public final static String TOUCH_KEY = "BNT_TOUCH";
    public final static String PEN_KEY = "BNT_PEN";
    public final static String ERASE_KEY = "BNT_ERASE";
    public final static String CLEAR_KEY = "BNT_CLEAR";
    public final static String SAVE_KEY = "BNT_SAVE";
    public final static String FILES_KEY = "BNT_FILES";
    public final static String CLOSE_KEY = "BNT_CLOSE";
    public static int lastCode = -1;
    public static boolean hasCode = false;

    static{
        resultMap = new HashMap<String, Integer>();
    }

    public static int getLastCode() {
        return lastCode;
    }
    public static String getVersion(){
        return "V1.0.1";
    }
    public static boolean hasCode(){

        return hasCode;
    }

    /**
     * A later put under the same name replaces the earlier id.
     */
    public static void putResult(String name, int code){
        resultMap.put(name, code);
    }

    public static String getCurrentName() {
        return currentName;
    }
    public static void setCurrentName(String name) {
        currentName = name;
    }
    public static int getResult(String name){
        Integer id = resultMap.get(name);
        // Absent names map to 0, which is never a valid Android resource id, so callers can test
        // the result against 0.
        if(id == null){
            return 0;
        }
        return id;

    }
    public static void setLastCode(int code){
        lastCode = code;
        // hasCode stays true once set, even when code is -1, the same as the initial lastCode
        // value.
        hasCode = true;

    }
    public static Map<String, Integer> getResultMap() {
        return resultMap;
    }
}

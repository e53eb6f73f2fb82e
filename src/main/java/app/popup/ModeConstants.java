/*
 * Keeps one process-wide mode value, starting at MODE_SECOND. Each checkMode method compares that
 * value against its own constant and takes a tag and a text, which is how UrlUtil calls
 * checkModeFourth.
 */
package app.popup;

public class ModeConstants {

    // 定义常量表示不同的模式
    public static int MODE_FIRST = 1;
    public static int MODE_SECOND = 2;
    public static int MODE_THIRD = 3;
    public static int MODE_FOURTH = 4;
    public static int MODE_FIFTH = 5;


    /**
     * In this class only setMode changes it, and only ever to MODE_FIFTH or MODE_SECOND.
     */
    public static int currentMode = MODE_SECOND;

    // 设置当前模式
    public static void setMode(final boolean b) {
         // true selects MODE_FIFTH; false returns to the starting MODE_SECOND.
         if (b) {
             currentMode = MODE_FIFTH;
         } else {
             currentMode = MODE_SECOND;
         }

    }

    public static void  checkModeFirst(String logTag,String logText) {
        if (currentMode == MODE_FIRST) {
        }
    }
    public static void  checkModeThird(String logTag,String logText) {
        if (currentMode == MODE_THIRD) {
        }
    }

    public static void  checkModeFifth(String logTag,String logText) {
        if (currentMode == MODE_FIFTH) {
        }
    }

    public static void  checkModeSecond(String logTag,String logText) {
        if (currentMode == MODE_SECOND) {
        }
    }

    public static void  checkModeFourth(String logTag,String logText) {
        if (currentMode == MODE_FOURTH) {
        }
    }
}

/*
 * Orders names case-insensitively, one char at a time. Ordinary chars compare by their UTF-16
 * value. Where both chars exceed 10000 and differ, they compare by the first letter PinyinUtil
 * gives for each. If all shared positions tie, the shorter string comes first.
 */
package app.popup;

public class StringCompareUtil {
    // 主要的字符串比较逻辑
    public static int compareNames(String str1, String str2) {
        // toUpperCase throws NullPointerException on a null name.
        int[] codePoints1 = toCodePoints(str1.toUpperCase());
        int[] codePoints2 = toCodePoints(str2.toUpperCase());
        int minLength = codePoints1.length < codePoints2.length ? codePoints1.length : codePoints2.length;

        for (int i = 0; i < minLength; i++) {
            // Example: "ab" vs "AC" becomes "AB" vs "AC"; A ties, then 66 < 67 returns -1. When
            // two such chars give the same pinyin letter, the position counts as a tie and the
            // loop moves on.
            if (codePoints1[i] > 10000 && codePoints2[i] > 10000 && codePoints1[i] != codePoints2[i]) {
                if (compareAtIndex(str1, str2, i) != 0) {
                    return compareAtIndex(str1, str2, i);
                }
            } else {
                if (compareInts(codePoints1[i], codePoints2[i]) != 0) {
                    return compareInts(codePoints1[i], codePoints2[i]);
                }
            }
        }
        // Reached only when every shared position ties: "abc" vs "AB" returns 1, and equal lengths
        // return 0.
        return compareInts(codePoints1.length, codePoints2.length);
    }

    // 在指定索引处比较字符串
    public static int compareAtIndex(String str1, String str2, int index) {
        // Compares the units at the index by the first letter of their pinyin.
        String substr1 = str1.substring(index, index + 1);
        String substr2 = str2.substring(index, index + 1);
        int code1 = toCodePoints(PinyinUtil.toPinyin(substr1).substring(0, 1))[0];
        int code2 = toCodePoints(PinyinUtil.toPinyin(substr2).substring(0, 1))[0];
        System.out.println(PinyinUtil.toPinyin(substr1).substring(0, 1));
        return compareInts(code1, code2);
    }

    // 将字符串转换为字符编码数组
    public static int[] toCodePoints(String s) {
        // Copies UTF-16 units, not Unicode code points, so a supplementary character fills two
        // entries.
        char[] chars = s.toCharArray();
        int[] codePoints = new int[chars.length];
        for (int i = 0; i < chars.length; i++) {
            codePoints[i] = chars[i];
        }
        return codePoints;
    }

    // 比较两个整数
    public static int compareInts(int a, int b) {
        // Returns exactly -1, 0 or 1 by comparing the values, without subtracting them.
        return a > b ? 1 : a < b ? -1 : 0;
    }
}

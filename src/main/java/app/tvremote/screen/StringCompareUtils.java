/*
 * Orders two strings for sorting, returning -1, 0 or 1. Both strings are uppercased and compared
 * character by character. Where two differing characters both have codes above 10000, the first
 * letters of their pinyin are compared instead of the raw codes. When one string is a prefix of
 * the other, the shorter comes first.
 */
package app.tvremote.screen;

import app.popup.PinyinUtil;

public class StringCompareUtils
{

    public static int compareStrings(String string1, String string2)
    {
        int i;

        // A null on either side returns 0, treating it as equal to any string.
        if (string1 == null) return 0;

        if (string2 == null) return 0;

        string1 = string1.toUpperCase();

        string2 = string2.toUpperCase();

        int[] array1 = toCharCodes(string1);

        int[] array2 = toCharCodes(string2);

        // Compares only the common length; "AB" against "ABC" runs two steps, finds no difference
        // and falls to the length check, giving -1.
        int n = (array1.length < array2.length) ? array1.length : array2.length; // choose the shorter;

        for (i = 0; i < n; i++)
        {
            // Takes the plain code path when either code is 10000 or less or the two are equal. So
            // 'A' (65) against 'B' (66) gives -1, and a Latin letter against a character above
            // 10000 also compares codes.
            if ((array1[i] <= 10000) || (array2[i] <= 10000) || (array1[i] == array2[i])) // check if we are comparing non-chinese characters;
            {
                if (compareInts(array1[i], array2[i]) != 0) return compareInts(array1[i], array2[i]);
            }
            else
            {
                // Indexes the uppercased strings, whose characters the arrays hold.
                if (compareCharsAt(string1, string2, i) != 0) return compareCharsAt(string1, string2, i);
            }
        }
        return compareInts(array1.length, array2.length);
    }

    public static int compareCharsAt(String mys1, String mys2, int pos)
    {
        String s11;
        String s22;
        s11 = mys1.substring(pos, pos + 1);
        s22 = mys2.substring(pos, pos + 1);
        int i1, i2;
        // Only the first pinyin letter counts, so two characters whose pinyin starts with the same
        // letter tie here and the loop moves to the next position.
        i1 = toCharCodes(PinyinUtil.toPinyin(s11).substring(0, 1))[0];
        i2 = toCharCodes(PinyinUtil.toPinyin(s22).substring(0, 1))[0];
        // Prints that letter to standard output on every such comparison.
        System.out.println(PinyinUtil.toPinyin(s11).substring(0, 1));
        return compareInts(i1, i2);

    }

    public static int[] toCharCodes(String s)
    {
        char[] array = s.toCharArray();
        int[] retval = new int[array.length];
        for(int i = 0; i < array.length; i++)
            retval[i] = (int) array[i];
        return retval;
    }

    /**
     * Returns the sign of the difference without subtracting, so extreme values cannot overflow.
     */
    public static int compareInts(int i1, int i2)
    {
        if(i1 > i2) return +1;
        if(i1 < i2) return -1;
        else return 0;
    }
}

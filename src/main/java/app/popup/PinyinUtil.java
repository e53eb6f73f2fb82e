/*
 * Builds a toneless pinyin string one char at a time. Each Chinese character is replaced by its
 * first reading, and every other char is copied as it is. No separator goes between syllables.
 */
package app.popup;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese characters through pinyin4j; other characters are kept as they are.
 */
public class PinyinUtil {

    public static String toPinyin(String s) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            String[] pinyin = null;
            try {
                // For a char with no pinyin the library returns null, which falls through to
                // appending the char itself. A format exception is only printed and treated the
                // same way.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (pinyin != null && pinyin.length > 0) {
                // A character with several readings contributes only the first one.
                out.append(pinyin[0]);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}

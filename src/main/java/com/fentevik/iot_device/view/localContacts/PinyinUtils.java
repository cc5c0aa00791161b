/*
 * Converts Chinese text to pinyin with pinyin4j, either as full lowercase syllables without tones
 * or as initials only. Other characters are copied as they are in the full form. In the initials
 * form, ASCII characters are kept and characters with no reading are dropped, and afterwards all
 * non-word characters are removed.
 */
package com.fentevik.iot_device.view.localContacts;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
    /**
     * Only leading and trailing spaces are trimmed. Each character in U+4E00–U+9FA5 becomes its
     * first listed reading, with ü written as v, and any other character is copied, so "张三 A"
     * gives "zhangsan A". If the format exception is thrown, the part built before it is returned.
     */
    public static String toFullPinyin(String chinese){
        String result="";
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format= new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        // 去除首尾空格后将中文名转换成字符数组
        char[] inputs=chinese.trim().toCharArray();
        try{
            for(char word:inputs){
                if(Character.toString(word).matches("[\\u4E00-\\u9FA5]+")){
                    result+=PinyinHelper.toHanyuPinyinStringArray(word,format)[0];
                }else{
                    result+=Character.toString(word);
                }
            }
        }catch (net.sourceforge.pinyin4j.format.exception. BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return  result;
    }
    /**
     * Characters above 128 become the first letter of their first reading, and ASCII characters
     * are kept. Then \W strips anything that is not a letter, digit or underscore, so "张三-A1"
     * gives "zsA1". A null input throws.
     */
    public static String toPinyinInitials(String char2pinyin){
        StringBuffer buffer=new StringBuffer();
        // 汉字字符串转换成字符数组
        char[] pinyin_char=char2pinyin.toCharArray();
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (char pinyin_ch : pinyin_char) {
            // 非ASCII字符
            if (pinyin_ch > 128) {
                try {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(pinyin_ch,
                            format);
                    // A null array comes back for characters with no reading, and those characters
                    // are skipped.
                    if (temp != null) {
                        // 将拼音首字母放入字符串缓冲区
                        buffer.append(temp[0].charAt(0));
                    }
                }
                // 捕获异常BadHanyuPinyinOutputFormatCombination
                catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                buffer.append(pinyin_ch);
            }
        }
        return buffer.toString().replaceAll("\\W", "").trim();
    }
}

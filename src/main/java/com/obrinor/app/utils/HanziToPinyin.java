package com.obrinor.app.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(大写、无声调)，用于通讯录的字母分组和拼音搜索
 */
public class HanziToPinyin {

    /**
     * Each Chinese character becomes its (first) pinyin, any other character is kept upper-cased,
     * e.g. "张三a" gives "ZHANGSANA"; with firstLetterOnly only each syllable's initial letter is
     * kept ("ZSA"); null gives "" (the contact list's search row has no name).
     */
    public static String getPinYin(String text, boolean firstLetterOnly) {
        if (text == null) return "";
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // not thrown for this format
            }
            String pinyin = pinyins == null || pinyins.length == 0 ? String.valueOf(Character.toUpperCase(c)) : pinyins[0];
            sb.append(firstLetterOnly ? pinyin.substring(0, 1) : pinyin);
        }
        return sb.toString();
    }
}

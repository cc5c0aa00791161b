package com.fentevik.iot_device.view.localContacts;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PinyinUtilsTest {

    @Test
    public void fullPinyinSpellsChineseInLowercaseWithoutTonesAndVForU() {
        assertEquals("zhangsan", PinyinUtils.toFullPinyin("张三"));
        assertEquals("lvbu", PinyinUtils.toFullPinyin("吕布"));
    }

    @Test
    public void fullPinyinTrimsAndKeepsOtherCharacters() {
        assertEquals("wangA-1", PinyinUtils.toFullPinyin(" 王A-1 "));
        assertEquals("Tom Lee", PinyinUtils.toFullPinyin("Tom Lee"));
    }

    @Test
    public void initialsTakeFirstLettersAndDropNonWordCharacters() {
        assertEquals("zs", PinyinUtils.toPinyinInitials("张三"));
        assertEquals("Az1", PinyinUtils.toPinyinInitials("A-张 1"));
        assertEquals("Ab1", PinyinUtils.toPinyinInitials("A-b 1"));
    }
}

/*
 * Orders contacts by sortLetter, putting "@" before every other letter and "#" after every other
 * letter.
 */
package com.fentevik.iot_device.view.localContacts;

import java.util.Comparator;

/**
 * This is a raw Comparator, so any element that is not a ContactSortModel throws
 * ClassCastException in compare.
 */
public class ContactSortComparator implements Comparator {
    @Override
    public int compare(Object o, Object t1) {
        ContactSortModel c1 = (ContactSortModel) o;
        ContactSortModel c2 = (ContactSortModel) t1;
        return compareModels(c1,c2);
    }

    public int compareModels(ContactSortModel c1,ContactSortModel c2){
        return compareSortLetters(c1,c2);
    }

    /**
     * Equal letters are checked first, so "@" against "@" gives 0. Otherwise "@" against "A" gives
     * -1, "#" against "Z" gives 1, and "B" against "A" gives String.compareTo's positive result. A
     * null sortLetter on either side throws.
     */
    public int compareSortLetters(ContactSortModel c1,ContactSortModel c2){
        if (c1.getSortLetter().equals(c2.getSortLetter())) {
            return 0;
        } else if (c1.getSortLetter().equals("@") || c2.getSortLetter().equals("#")) {
            return -1;
        } else if (c1.getSortLetter().equals("#") || c2.getSortLetter().equals("@")) {
            return 1;
        } else {
            return c1.getSortLetter().compareTo(c2.getSortLetter());
        }
    }
}

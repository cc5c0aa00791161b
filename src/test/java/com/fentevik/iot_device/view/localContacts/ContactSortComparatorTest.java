package com.fentevik.iot_device.view.localContacts;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ContactSortComparatorTest {

    private static ContactSortModel contact(String name, String letter) {
        ContactSortModel model = new ContactSortModel(name, "13800000000", name);
        model.setSortLetter(letter);
        return model;
    }

    @Test
    public void localContactsSortAtFirstHashLastLettersBetween() {
        List<ContactSortModel> list = new ArrayList<>();
        list.add(contact("hash", "#"));
        list.add(contact("zhang", "Z"));
        list.add(contact("at", "@"));
        list.add(contact("li", "L"));
        list.add(contact("an", "A"));

        Collections.sort(list, new ContactSortComparator());

        StringBuilder order = new StringBuilder();
        for (ContactSortModel model : list) {
            order.append(model.getSortLetter());
        }
        assertEquals("@ALZ#", order.toString());
    }
}

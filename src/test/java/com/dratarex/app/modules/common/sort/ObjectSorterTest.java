/*
 * Checks ObjectSorter, which sorts a list in place by the value a named getter returns: phone
 * contacts by their pinyin initial, and doctor ranks by numeric id. A null order sorts ascending
 * and "desc" reverses it.
 */
package com.dratarex.app.modules.common.sort;

import static org.junit.Assert.assertEquals;


import com.dratarex.app.model.DoctorRank;
import com.dratarex.app.model.PhoneContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObjectSorterTest {

    private static PhoneContact contact(String pyFirst) {
        PhoneContact c = new PhoneContact();
        c.setPyFirst(pyFirst);
        return c;
    }

    private static DoctorRank rank(int id) {
        DoctorRank r = new DoctorRank();
        r.setId(id);
        return r;
    }

    @Test
    public void contactsSortByPinyinLetterAsTongXunLuDoes() {
        List<PhoneContact> contacts = new ArrayList<>(Arrays.asList(contact("W"), contact("A"), contact("L")));
        // With a null order the initials come out ascending, so A is first and W is last.
        new ObjectSorter<PhoneContact>().sort(contacts, "getPyFirst", null, false);
        assertEquals("A", contacts.get(0).getPyFirst());
        assertEquals("W", contacts.get(2).getPyFirst());
    }

    @Test
    public void numericKeysCompareAsNumbersAndDescReverses() {
        List<DoctorRank> ranks = new ArrayList<>(Arrays.asList(rank(10), rank(9), rank(100)));
        // The last argument set to true compares the ids as numbers, giving 9, 10, 100; compared
        // as text, 10 and 100 would come before 9.
        new ObjectSorter<DoctorRank>().sort(ranks, "getId", null, true);
        assertEquals(Arrays.asList(9, 10, 100), Arrays.asList(ranks.get(0).getId(), ranks.get(1).getId(), ranks.get(2).getId()));
        // The list is already in ascending order here, so only the "desc" order can put 100 first.
        new ObjectSorter<DoctorRank>().sort(ranks, "getId", "desc", true);
        assertEquals(100, ranks.get(0).getId());
    }
}

/*
 * Reads every phone number from the device contacts through one shared instance. Each call empties
 * a static list, refills it from the contacts provider, and returns that same list.
 */
package com.dratarex.app.modules.common.sort;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取通讯录得到电话号码列表
 *
 */
public class ContactReader {
    private static ContactReader instance;
    public static final String[] projection = {Phone.DISPLAY_NAME, Phone.NUMBER};
    /**
     * The same list object is returned by every call, so callers hold a live reference that the
     * next load clears and refills.
     */
    public static List<String> phoneNumbers = new ArrayList<>();

    private ContactReader() {

    }

    public static ContactReader getInstance() {
        if (instance == null)
            instance = new ContactReader();

        return instance;
    }

    /**
     * 加载电话号码
     *
     * @param context 要获取内容提供者的上下文
     */
    public List<String> loadPhoneNumbers(final Context context) {
        phoneNumbers.clear();

        Cursor phonesCursor = null;
        try {
            phonesCursor = context.getContentResolver().query(Phone.CONTENT_URI, projection, null, null, null);
            phonesCursor.moveToFirst();

            while (!phonesCursor.isAfterLast()) {
                // Column 1 is NUMBER, by the order of projection. For example, "+86 139 1234 5678"
                // loses its spaces to become 14 characters and keeps its last 11, "13912345678";
                // shorter numbers and duplicates are kept unchanged.
                String phoneNumber = phonesCursor.getString(1);
                phoneNumber = phoneNumber.replace(" ", "");
                if (phoneNumber.length() > 11)
                    phoneNumber = phoneNumber.substring(phoneNumber.length() - 11);
                phoneNumbers.add(phoneNumber);
                phonesCursor.moveToNext();
            }
        } finally {
            if (phonesCursor != null)
                phonesCursor.close();
        }
        return phoneNumbers;
    }

}

/*
 * Resolves a phone number to a contact display name by querying the contacts provider for rows
 * whose number equals either the raw string or a space-grouped form of it. It returns the input
 * number unchanged when the contacts permission is missing. Otherwise it returns the first
 * matching row's name, or null when nothing matches or the query fails.
 */
package com.realsil.sdk.audioconnect.tts.contacts;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.realsil.sdk.core.logger.ZLogger;

public final class ContactNameLookup {
    public static String lookupContactName(Context context, String phoneNumber) {
        // A null context or an empty number is rejected before any work, so every later branch can
        // assume at least one character.
        if(null == context || TextUtils.isEmpty(phoneNumber)) {
            throw new IllegalArgumentException("context or phoneNumber cannot be null or empty");
        }
        String contactName = null;
        try {
            if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                ZLogger.d("permission denied: " + Manifest.permission.READ_CONTACTS);
                // Without permission the caller gets the input back instead of null.
                return phoneNumber;
            }
            //格式化手机号
            String formattedNumber = "";
            int numberLength = phoneNumber.length();
            // Groups digits with spaces so numbers stored in that layout also match. The 13 digits
            // "8613812345678" become "8613 8123 45678", the 11 digits "13812345678" become "138
            // 1234 5678", 4 to 10 digits are split after the third, and 1 to 3 digits stay as they
            // are.
            if (numberLength >= 12) {
                formattedNumber = phoneNumber.substring(0, 4) + " " + phoneNumber.substring(4, 8) + " " + phoneNumber.substring(8);
            } else if (numberLength == 11) {
                formattedNumber = phoneNumber.substring(0, 3) + " " + phoneNumber.substring(3, 7) + " " + phoneNumber.substring(7);
            } else if (numberLength > 3) {
                formattedNumber = phoneNumber.substring(0, 3) + " " + phoneNumber.substring(3, numberLength);
            } else if (numberLength > 0) {
                formattedNumber = phoneNumber.substring(0, numberLength);
            }
            ZLogger.v("phoneNumber=" + phoneNumber + ", formated=" + formattedNumber);
            //查询的字段
            String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,};
            //查询的条件
            String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " = ? or "
                + ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?";
            String[] selectionArgs = {phoneNumber, formattedNumber};
            //查询
            Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArgs, null);
            if (cursor != null) {
                // Only the first matching row is read, and any further matches are ignored.
                if (cursor.getCount() > 0) {
                    //对游标进行初始化
                    cursor.moveToPosition(0);
                    //获取联系人的名字
                    int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    if (nameIndex >= 0) {
                        contactName = cursor.getString(nameIndex);
                    }
                }
                cursor.close();//用完后关闭
            } else {
                ZLogger.v("cursor is null");
            }
            ZLogger.d("contactName=" + contactName);
            return contactName;
        } catch (Exception e) {
            ZLogger.w(e.toString());
            return contactName;
        }
    }
}

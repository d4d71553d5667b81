/*
 * Lets JavaScript pick a phone contact through the system picker and resolves a promise with that
 * contact's name and phone numbers. selectContact stores the promise in mPromise and launches the
 * picker. The listener registered in the constructor receives the result, rejects or passes the
 * data to handleContactResult, then clears mPromise. handleContactResult reads the contact id from
 * the picked row and calls getContactName and getContactPhoneNumbers, each running its own query.
 * Since mPromise doubles as the in-progress flag, only one selection can be pending.
 */
package com.prilalin.webviewrn.module.phone_contact;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.HashSet;
import java.util.Set;

public class ContactSelectModule extends ReactContextBaseJavaModule {
    /**
     * Tags the picker launch so onActivityResult can tell its result apart from other requests
     * made from the same activity.
     */
    private static final int CONTACT_SELECT_REQUEST_CODE = 1000;
    private ReactApplicationContext context;
    /**
     * Non-null from the moment selectContact accepts a call until a reject path or the result
     * listener clears it.
     */
    private Promise mPromise;
    
    public ContactSelectModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
        // 添加Activity结果监听器
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @Override
    public String getName() {
        return "WsfContactSelect"; // JavaScript 中通过这个名称调用
    }

    @ReactMethod
    public void selectContact(Promise promise) {
        // 检查是否已经有一个待处理的 Promise
        if (mPromise != null) {
            // The second call is rejected at once, and the first pending promise is left
            // untouched.
            promise.reject("OPERATION_IN_PROGRESS", "Contact selection is already in progress");
            return;
        }
        
        // Stored before the activity check so each failure below can reject through mPromise and
        // then reset it, freeing the module for the next call.
        mPromise = promise;
        
        // 打开系统联系人选择器
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            mPromise.reject("NO_ACTIVITY", "No current activity available");
            mPromise = null;
            return;
        }
        
        try {
            // Picking from the phone-data URI returns a URI for one phone row, which
            // handleContactResult needs in order to read CONTACT_ID.
            Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            currentActivity.startActivityForResult(intent, CONTACT_SELECT_REQUEST_CODE);
        } catch (Exception e) {
            mPromise.reject("START_ACTIVITY_FAILED", "Failed to start contact picker: " + e.getMessage());
            mPromise = null;
        }
    }
    
    // Activity结果监听器
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // Registered on the shared React context, the listener sees every activity result; the
            // request code and pending-promise check drop results meant for others or arriving
            // with nothing waiting.
            if (requestCode == CONTACT_SELECT_REQUEST_CODE && mPromise != null) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    // 用户取消了选择
                    mPromise.reject("USER_CANCELED", "User canceled contact selection");
                } else if (resultCode == Activity.RESULT_OK && data != null) {
                    // 用户选择了联系人
                    handleContactResult(data, mPromise);
                } else {
                    // Covers RESULT_OK without data and any other result code.
                    mPromise.reject("INVALID_RESULT", "Invalid result from contact selection");
                }
                // handleContactResult has already settled the promise synchronously by now, so
                // clearing it here lets the next selectContact call through.
                mPromise = null;
            }
        }
    };
    
    // 处理选中的联系人
    private void handleContactResult(Intent data, Promise promise) {
        // Any exception from the queries, such as getColumnIndexOrThrow not finding a column,
        // becomes a CONTACT_PROCESSING_ERROR rejection.
        try {
            Uri contactUri = data.getData();
            if (contactUri == null) {
                promise.reject("NO_CONTACT_URI", "Contact URI is null");
                return;
            }
            
            // 获取联系人ID
            String[] projection = new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
            Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
            
            // Only the first row is read; its CONTACT_ID links the picked phone row back to the
            // whole contact so the other numbers can be found.
            if (cursor != null && cursor.moveToFirst()) {
                int contactIdIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                String contactId = cursor.getString(contactIdIndex);
                cursor.close();
                
                // 获取联系人姓名
                String name = getContactName(contactId);
                
                // 获取所有电话号码
                String[] phoneNumbers = getContactPhoneNumbers(contactId);
                
                // 构建返回结果
                WritableMap contactMap = new WritableNativeMap();
                // Resolves to { name, phoneNumbers }; phoneNumbers is an empty array when no
                // non-empty number exists.
                contactMap.putString("name", name);

                // 创建电话号码数组
                WritableArray phonesArray = new WritableNativeArray();
                for (String number : phoneNumbers) {
                    phonesArray.pushString(number);
                }
                contactMap.putArray("phoneNumbers", phonesArray);
                
                promise.resolve(contactMap);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                promise.reject("CONTACT_ID_ERROR", "Failed to get contact ID");
            }
        } catch (Exception e) {
            promise.reject("CONTACT_PROCESSING_ERROR", "Error processing contact: " + e.getMessage());
        }
    }
    
    // 获取联系人姓名
    private String getContactName(String contactId) {
        // Stays "" when no phone row matches the id; otherwise the first row's DISPLAY_NAME.
        String name = "";
        String[] projection = new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
        String[] selectionArgs = new String[] {contactId};
        
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, selection, selectionArgs, null);
        
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                name = cursor.getString(nameIndex);
            }
            cursor.close();
        }
        
        return name;
    }
    
    // 获取联系人所有电话号码
    private String[] getContactPhoneNumbers(String contactId) {
        // A HashSet drops exact duplicates and loses query order: rows "123", "123", "456" give a
        // two-element array in either order, while differently formatted forms of one number stay
        // separate.
        Set<String> phoneNumbers = new HashSet<>();
        String[] projection = new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER};
        String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
        String[] selectionArgs = new String[] {contactId};
        
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, selection, selectionArgs, null);
        
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int phoneIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String phoneNumber = cursor.getString(phoneIndex);
                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    phoneNumbers.add(phoneNumber);
                }
            }
            cursor.close();
        }
        
        return phoneNumbers.toArray(new String[0]);
    }
}

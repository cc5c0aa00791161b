/*
 * Robolectric test for contacts: the list count, a contact's detail and dialing, and adding a
 * contact to a customer by importing one from the phone's contact store. PhoneContacts is
 * registered under the contacts authority and answers every query with the same two rows, which
 * the import screen lists and from which one is picked into the form. The back key's confirm
 * dialog and the save's result code are checked, then the list count shows the added contact.
 */
package com.fentevik.iot_device.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.AddContactsActivity;
import com.fentevik.iot_device.activity.ContactsActivity;
import com.fentevik.iot_device.activity.ContactsDetailActivity;
import com.fentevik.iot_device.activity.LocalContactsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactsJobsTest extends AppTestBase {

    /** The phone's contact store, holding two contacts. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Returning true reports the provider as ready to serve queries.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI, projection, selection and order are ignored: every query gets the
            // display-name and number columns holding the same two rows, in this order.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(new Object[]{"张三", "13911110000"});
            cursor.addRow(new Object[]{"李四", "13922220000"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The write methods change nothing: insert gives null, and delete and update report 0
         * rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Job 56: contacts list and detail; a contact imported from the phone is added to a customer. */
    @Test
    public void contactImportedFromPhoneIsAddedToCustomer() {
        login();
        // The title count is 3 before the import and 4 after the save.
        assertEquals("联系人(3)", text(start(ContactsActivity.class), R.id.actionbar_title));
        Intent show = new Intent(app, ContactsDetailActivity.class);
        show.putExtra("contacts_id", 611);
        ContactsDetailActivity detail = start(ContactsDetailActivity.class, show);
        assertEquals("陈刚", text(detail, R.id.contacts_detail_tv1));
        assertEquals(app.getString(R.string.male), text(detail, R.id.contacts_detail_tv10));
        // the dialer opens for the confirmed number, with no call permission granted
        click(detail, R.id.contacts_detail_call2);
        tap(dialog(), app.getString(R.string.sure));
        assertEquals("tel:13900000031", nextStarted(detail).getDataString());

        // The provider is registered and READ_CONTACTS granted before the add screen is started.
        Robolectric.buildContentProvider(PhoneContacts.class).create("com.android.contacts");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Intent intent = new Intent(app, AddContactsActivity.class);
        intent.putExtra("user_id", 32);
        intent.putExtra("user_name", "苏州东方机械厂");
        AddContactsActivity add = start(AddContactsActivity.class, intent);
        // Saving with no name is refused.
        click(add, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.input_name), toast());
        click(add, R.id.contacts_mod_iv1);
        answer(add, LocalContactsActivity.class, local -> {
            // Row 0 shows the number from the provider's second row, so the list does not follow
            // the cursor's order.
            assertEquals("13922220000", ((TextView) list(local, R.id.lv_contact).getAdapter()
                    .getView(0, null, null).findViewById(R.id.tv_city_phone)).getText().toString());
            tap(list(local, R.id.lv_contact), "李四");
        });
        assertEquals("李四", text(add, R.id.contacts_mod_tv1));
        assertEquals("13922220000", text(add, R.id.contacts_mod_tv5));
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A full back press must not close the form before the dialog is answered; cancel then
        // keeps it open for the save.
        assertFalse(add.isFinishing());
        tap(dialog(), app.getString(R.string.cancle));
        click(add, R.id.actionbar_save2);
        assertEquals(app.getString(R.string.save_success), toast());
        // A successful save sets result code 200.
        assertEquals(200, shadowOf(add).getResultCode());
        assertEquals("联系人(4)", text(start(ContactsActivity.class), R.id.actionbar_title));
    }
}

/*
 * Lets the user pick one phone contact from the device address book and returns it to the caller.
 * onCreate asks for READ_CONTACTS, at runtime on API 23+ through onRequestPermissionsResult or by
 * a package-manager check below that. Only once access is granted does bindViews find the views,
 * attach listeners and build the adapter from queryContacts. Contacts are sorted by
 * ContactSortComparator and grouped by a sort letter; the side bar jumps to a letter and the
 * search box narrows the list as the user types. Denial or an empty address book shows a toast and
 * closes the screen.
 */
package com.fentevik.iot_device.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.adapter.SortAdapter;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.localContacts.ContactSortComparator;
import com.fentevik.iot_device.view.localContacts.ContactSortModel;
import com.fentevik.iot_device.view.localContacts.PinyinUtils;
import com.fentevik.iot_device.view.localContacts.SideBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 获取本地手机通讯录
 */

public class LocalContactsActivity extends Activity
{
    @ViewInject(R.id.actionbar_back)
    private ImageView back;
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    private EditText searchEdit;
    private SideBar sideBar;
    private TextView dialogText;
    private TextView titleText;
    private ListView contactsList;
    /**
     * The full unfiltered list; filterContacts always filters from it, and queryContacts replaces
     * it with a new list.
     */
    private List<ContactSortModel> contacts;
    private SortAdapter adapter;
    /**
     * Has to match the case label in onRequestPermissionsResult for the grant result to be
     * handled.
     */
    private final int requestCode = 127;

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local2);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getResources().getString(R.string.mobile_contacts));
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // Views are not bound here; bindViews runs only after access is confirmed, so searchEdit,
        // sideBar and the list stay null until then.
        requestContactsPermission();
    }

    /**
     * Listeners are attached before the adapter exists; this works because they read adapter only
     * when the user interacts.
     */
    private void bindViews()
    {
        searchEdit = (EditText) findViewById(R.id.et_search);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialogText = (TextView) findViewById(R.id.dialog);
        titleText = (TextView) findViewById(R.id.tv_title);
        contactsList = (ListView) findViewById(R.id.lv_contact);
        sideBar.setTextView(dialogText);
        bindListeners();

        setupAdapter();
    }

    private void setupAdapter()
    {
        // The list is sorted once here, and the adapter shows it in that order.
        contacts = queryContacts(this);
        if (contacts == null || contacts.size() == 0)
        {
            Toast.makeText(getApplicationContext(), R.string.contacts_tips, Toast
                    .LENGTH_LONG).show();
            finish();
        }
        Collections.sort(contacts, new ContactSortComparator());
        adapter = new SortAdapter(this, contacts);
        contactsList.setAdapter(adapter);
    }

    private void bindListeners()
    {
        sideBar.setOnTouchingLetterChangedListener(new SideBar
                .OnTouchingLetterChangedListener()
        {
            @Override
            public void onTouchingLetterChanged(String s)
            {
                // Only the first character of the touched letter is used; -1 means the adapter has
                // no section for it, so the list stays where it is.
                int position = adapter.getPositionForSelection(s.charAt(0));
                if (position != -1)
                {
                    contactsList.setSelection(position);
                }
            }
        });
        contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                //把选中的联系人返回到之前的界面
                Intent intent = new Intent(LocalContactsActivity.this, ModEmployeeActivity.class);
                // The intent only carries the result, because setResult does not start
                // ModEmployeeActivity; the caller receives result code 233 with the contact as a
                // Parcelable under "local_contacts".
                Bundle bundle = new Bundle();
                ContactSortModel model = adapter.getItem(position);
                //传入一个联系人
                bundle.putParcelable("local_contacts", model);
                intent.putExtras(bundle);
                setResult(233, intent);
                finish();
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The list is filtered again on every text change.
                filterContacts(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    /**
     * Path for API levels below 23, where permissions are granted at install. The package-manager
     * check for this package name decides between binding the views and closing the screen.
     */
    private void checkLegacyPermission()
    {
        PackageManager pkgManager = getPackageManager();
        // 读联系人权限
        boolean readContactsGranted =
                pkgManager.checkPermission(Manifest.permission.READ_CONTACTS, "com.fentevik.iot_device")
                        == PackageManager.PERMISSION_GRANTED;
        if (!readContactsGranted)
        {
            Toast.makeText(getApplicationContext(), R.string.contacts_tips, Toast
                    .LENGTH_LONG).show();
            finish();
        }
        else
        {
            bindViews();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestContactsPermission()
    {
        // On API 23+ a missing permission opens the system dialog, and the flow continues in
        // onRequestPermissionsResult; when access is already granted, the views are bound at once.
        if (Build.VERSION.SDK_INT >= 23)
        {
            List<String> permissionList = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) !=
                    PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.READ_CONTACTS);
            }
            if (permissionList.size() > 0)
            {
                String[] permissions = permissionList.toArray(new String[permissionList.size()]);
                requestPermissions(permissions, requestCode);
            }
            else
            {
                if (checkSelfPermission(Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED)
                {
                    bindViews();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), R.string.contacts_tips, Toast
                            .LENGTH_LONG).show();
                    finish();
                }
            }
        }
        else
        {
            checkLegacyPermission();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults)
    {
        switch (requestCode)
        {
            case 127:
                // Only the first result is checked since only READ_CONTACTS is requested; an empty
                // array, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    bindViews();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), R.string.contacts_tips, Toast
                            .LENGTH_LONG).show();
                    finish();
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A name matches if it contains the filter text anywhere, ignoring case, or if its full pinyin
     * starts with it. For example, "ZH" matches any name whose pinyin begins with ZH even when the
     * name itself lacks those letters. An empty filter shows the full list again, and because list
     * then refers to contacts, that list itself is re-sorted.
     */
    private void filterContacts(String filterStr)
    {
        List<ContactSortModel> list = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr))
        {
            list = contacts;
        }
        else
        {
            list.clear();
            for (ContactSortModel model : contacts)
            {
                String name = model.getName();
                //按名字或拼音匹配
                if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 ||
                        PinyinUtils.toFullPinyin(name).toUpperCase().startsWith(filterStr
                                .toString().toUpperCase()))
                {
                    list.add(model);
                }
            }
        }
        Collections.sort(list, new ContactSortComparator());
        adapter.updateListView(list);
    }

    /**
     * Reads phone data rows, so a contact with several numbers appears once per number, and the
     * contacts field is rebuilt as a side effect. The sort letter is the first character of the
     * full pinyin, uppercased, if it is A–Z, and "#" otherwise: pinyin starting with "l" gives
     * "L", and pinyin starting with a digit gives "#".
     */
    public List<ContactSortModel> queryContacts(Context context)
    {
        contacts = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone
                .CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext())
        {
            String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract
                    .CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract
                    .CommonDataKinds.Phone.NUMBER));
            String fullPinyin = PinyinUtils.toFullPinyin(displayName);
            String sortString = fullPinyin.substring(0, 1).toUpperCase();
            ContactSortModel sortModel = new ContactSortModel(displayName, phoneNumber, fullPinyin);
            if (sortString.matches("[A-Z]"))
            {
                sortModel.setSortLetter(sortString);
            }
            else
            {
                sortModel.setSortLetter("#");
            }
            contacts.add(sortModel);
        }
        cursor.close();
        return contacts;
    }
}

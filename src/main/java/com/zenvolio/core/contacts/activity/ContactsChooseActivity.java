/*
 * Loads the current role's contacts from the server and lists their names, each with a tick box.
 * It ticks those whose ids match the handed "list" and, on 确定, answers the ticked contacts. The
 * list view's positions line up with the contacts field, which is how onAppBarRightClick maps
 * ticks back to Contact objects. The result code is RESULT_CHOSEN, not RESULT_OK, so callers must
 * test for that value.
 */
package com.zenvolio.core.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks contacts among the user's (the handed "list" chosen already; at most "maxCount" of
 * them unless 0). 确定 answers the result code {@link #RESULT_CHOSEN} with the chosen "list".
 */
public class ContactsChooseActivity extends AppBarActivity {

    public static final int RESULT_CHOSEN = 101;

    /**
     * Filled only when the request succeeds. Until then it is empty, and 确定 answers an empty list.
     */
    private final List<Contact> contacts = new ArrayList<>();
    private ListView list;

    /**
     * The reply's contacts are read from t. A reply that fails, or whose t is null, leaves the
     * screen empty.
     */
    public static class ContactListResponse extends ApiResponse {
        private List<Contact> t;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_choose);
        setAppBarTitle("选择联系人");
        setAppBarRightText("确定");
        list = (ListView) findViewById(R.id.contacts);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ApiParam param = new ApiParam();
        param.setUrl(Url.CONTACT_LIST);
        param.setResponseClazz(ContactListResponse.class);
        // The contacts asked for are those of the current user's role for bindIid, sent as rid.
        param.putParam("rid", BaseApplication.getCurrentUserRole(bindIid).getId());
        executeRequest(new ApiRequest<>(param, new MyResponseListener<ContactListResponse>(this) {
            @Override
            public void onResponse(ContactListResponse response) {
                super.onResponse(response);
                if (response.isSuccess() && response.t != null)
                    showContacts(response.t);
            }
        }, new MyResponseErrorListener(this)), true);
    }

    private void showContacts(List<Contact> all) {
        contacts.addAll(all);
        List<String> names = new ArrayList<>();
        for (Contact contact : contacts)
            names.add(contact.getNickename());
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Handed contacts are matched by id, not by object, because they arrive as deserialized
        // copies. With no "list", nothing is pre-ticked.
        List<Contact> chosen = (List<Contact>) getIntent().getSerializableExtra("list");
        for (int i = 0; chosen != null && i < contacts.size(); i++) {
            for (Contact c : chosen) {
                if (c.getId() == contacts.get(i).getId())
                    list.setItemChecked(i, true);
            }
        }
    }

    @Override
    public void onAppBarRightClick() {
        int max = getIntent().getIntExtra("maxCount", 0);
        ArrayList<Contact> chosen = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            // A maxCount of 0 or less means no limit. Otherwise the first ticked contacts in list
            // order are kept: with maxCount 2 and positions 0, 3 and 4 ticked, only 0 and 3 are
            // answered.
            if (list.isItemChecked(i) && (max <= 0 || chosen.size() < max))
                chosen.add(contacts.get(i));
        }
        // An ArrayList, so it can go into the Intent as a Serializable.
        setResult(RESULT_CHOSEN, new Intent().putExtra("list", chosen));
        finish();
    }
}

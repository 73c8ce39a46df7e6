package com.zenvolio.core.util.profile;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.core.activity.PersonalPageActivity;

public class PersonalPageManager {

    /**
     * @return the intent of the personal page of the role
     */
    public static Intent newIntent(Context context, long rid) {
        return new Intent(context, PersonalPageActivity.class).putExtra("rid", rid);
    }
}

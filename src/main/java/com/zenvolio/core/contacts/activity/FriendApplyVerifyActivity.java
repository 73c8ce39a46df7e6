package com.zenvolio.core.contacts.activity;

import com.zenvolio.core.activity.ExtrasActivity;

/**
 * Asking a role to be friends, in its plainest form: it shows what it was handed.
 */
public class FriendApplyVerifyActivity extends ExtrasActivity {
}

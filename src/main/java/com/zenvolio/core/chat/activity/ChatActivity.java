package com.zenvolio.core.chat.activity;

import com.zenvolio.core.activity.ExtrasActivity;

/**
 * A chat with a contact, in its plainest form: it shows what it was handed.
 */
public class ChatActivity extends ExtrasActivity {
}

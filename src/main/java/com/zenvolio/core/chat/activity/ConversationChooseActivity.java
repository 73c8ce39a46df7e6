package com.zenvolio.core.chat.activity;

import com.zenvolio.core.activity.ExtrasActivity;

/**
 * Choosing the chat to share into, in its plainest form: it shows what it was handed.
 */
public class ConversationChooseActivity extends ExtrasActivity {
}

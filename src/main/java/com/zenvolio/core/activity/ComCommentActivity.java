package com.zenvolio.core.activity;

/**
 * The comments on something ("id", of a "load_type"), in its plainest form: it shows what it was
 * handed.
 */
public class ComCommentActivity extends ExtrasActivity {
}

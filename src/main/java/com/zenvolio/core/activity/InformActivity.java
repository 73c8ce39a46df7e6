package com.zenvolio.core.activity;

/**
 * Reporting abuse, in its plainest form: it shows what it was handed.
 */
public class InformActivity extends ExtrasActivity {
}

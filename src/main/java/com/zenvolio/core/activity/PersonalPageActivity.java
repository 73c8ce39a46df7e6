package com.zenvolio.core.activity;

/**
 * A role's personal page, in its plainest form: it shows what it was handed.
 */
public class PersonalPageActivity extends ExtrasActivity {
}

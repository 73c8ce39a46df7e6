/*
 * Shows each extra of the starting intent as a sorted "key: value" line, under a title taken from
 * the activity's label, and prints Object arrays element by element. Example: extras id=5 and
 * load_type=2 give two lines, with id first.
 */
package com.zenvolio.core.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zenvolio.core.R;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * The plainest form of a screen that the app starts: under its title it shows what it was handed.
 */
public class ExtrasActivity extends AppBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extras);
        setAppBarTitle(getTitle().toString());
        StringBuilder text = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The TreeSet sorts the keys alphabetically, so the order of the lines stays stable.
            for (String key : new TreeSet<>(extras.keySet())) {
                Object value = extras.get(key);
                text.append(key).append(": ")
                        .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value).append('\n');
            }
        }
        ((TextView) findViewById(R.id.extras)).setText(text.toString().trim());
    }
}

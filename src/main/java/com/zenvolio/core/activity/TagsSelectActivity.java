/*
 * Starts with the handed tags joined by full-width commas in one text field, and on the right
 * app-bar button returns the edited text split into tags. newInstance and getResultTags wrap the
 * extras that this exchange uses.
 */
package com.zenvolio.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.zenvolio.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks tags: the user writes them, split by commas, at most "max" of them.
 */
public class TagsSelectActivity extends AppBarActivity {

    private int max;

    public static void newInstance(Activity activity, int requestCode, int max, String[] selected, int type) {
        Intent intent = new Intent(activity, TagsSelectActivity.class);
        intent.putExtra("max", max);
        intent.putExtra("tags", selected);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    public static String[] getResultTags(Intent data) {
        // Null when the result carries no tags array.
        return data.getStringArrayExtra("tags");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tags_select);
        setAppBarTitle("选择标签");
        setAppBarRightText("确定");
        // Without a max extra, the number of tags has no limit.
        max = getIntent().getIntExtra("max", Integer.MAX_VALUE);
        String[] tags = getIntent().getStringArrayExtra("tags");
        if (tags != null)
            ((EditText) findViewById(R.id.tags_input)).setText(TextUtils.join("，", tags));
    }

    @Override
    public void onAppBarRightClick() {
        List<String> tags = new ArrayList<>();
        // The text is split on both ASCII and full-width commas, blank parts are skipped and the
        // rest are trimmed. Example: "a, b,,c" with max 2 gives a and b.
        for (String tag : ((EditText) findViewById(R.id.tags_input)).getText().toString().split("[,，]")) {
            if (!tag.trim().isEmpty() && tags.size() < max)
                tags.add(tag.trim());
        }
        setResult(RESULT_OK, new Intent().putExtra("tags", tags.toArray(new String[0])));
        finish();
    }
}

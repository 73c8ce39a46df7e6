/*
 * Edits an article as a single text box. start packs the title, the right-hand button text and the
 * part list into the intent. onCreate puts the text of any type-1 part into the box. The right
 * app-bar button returns the box as a part list under "items", which getResultContentItems reads
 * back. getItemsFromContent and contentToString convert such a list to and from its JSON form
 * through MyGsonUtils.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.zenvolio.app.R;
import com.zenvolio.app.module.outdoors.adapter.ArticleWriteAdapter;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.util.MyGsonUtils;

import java.util.ArrayList;

/**
 * Writes an article's text; an article is a list of parts, kept as JSON [{type, content}].
 */
public class ArticleWriteActivity extends AppBarActivity {

    /**
     * The TypeToken carries the full generic type, so the parsed list holds Content objects; the
     * html flag does not change the result.
     */
    public static ArrayList<ArticleWriteAdapter.Content> getItemsFromContent(String content, boolean html) {
        return (ArrayList<ArticleWriteAdapter.Content>) MyGsonUtils.fromJson(content,
                new TypeToken<ArrayList<ArticleWriteAdapter.Content>>() {
                }.getType());
    }

    public static String contentToString(ArrayList<ArticleWriteAdapter.Content> items, boolean html) {
        return MyGsonUtils.toJson(items);
    }

    public static void start(Activity activity, int requestCode, String leftText, String title, String rightText,
                             ArrayList<ArticleWriteAdapter.Content> items) {
        Intent intent = new Intent(activity, ArticleWriteActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("rightText", rightText);
        // The list travels as a Serializable extra, which is why Content implements Serializable.
        intent.putExtra("items", items);
        activity.startActivityForResult(intent, requestCode);
    }

    public static ArrayList<ArticleWriteAdapter.Content> getResultContentItems(Intent data) {
        // The cast is unchecked; data must be an intent this activity returned, with a Content
        // list under "items".
        return (ArrayList<ArticleWriteAdapter.Content>) data.getSerializableExtra("items");
    }

    private EditText text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_write);
        setAppBarTitle(getIntent().getStringExtra("title"));
        setAppBarRightText(getIntent().getStringExtra("rightText"));
        text = (EditText) findViewById(R.id.article_text);
        // Null when start was given no items, which leaves the box empty.
        ArrayList<ArticleWriteAdapter.Content> items = (ArrayList<ArticleWriteAdapter.Content>) getIntent().getSerializableExtra("items");
        if (items != null) {
            for (ArticleWriteAdapter.Content item : items) {
                // Only text parts reach the box, and each one overwrites the previous one: with
                // two text parts, only the second shows.
                if (item.type == 1)
                    text.setText(item.content);
            }
        }
    }

    @Override
    public void onAppBarRightClick() {
        // The result is built from the box alone, so parts that were not shown, such as type-3
        // images, are not carried into it.
        ArrayList<ArticleWriteAdapter.Content> items = new ArrayList<>();
        // An empty box returns an empty list rather than a part with empty text.
        if (text.length() > 0)
            items.add(new ArticleWriteAdapter.Content(1, text.getText().toString()));
        // Uses the same "items" key that start used, so the caller reads the result with
        // getResultContentItems.
        setResult(RESULT_OK, new Intent().putExtra("items", items));
        finish();
    }
}

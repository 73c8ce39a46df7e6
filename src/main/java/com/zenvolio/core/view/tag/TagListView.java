package com.zenvolio.core.view.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of tags; in delete mode the user may remove them.
 */
public class TagListView extends LinearLayout {

    private boolean deleteMode;

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }
}

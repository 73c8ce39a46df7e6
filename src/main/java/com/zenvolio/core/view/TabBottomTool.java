/*
 * Builds a horizontal bar of equal-width tabs, one TabChildView per menu item, each holding its
 * position and its item. A tap only hands the tab to the listener; selection changes only when
 * setCurrentTab marks one child selected and clears the others. setTabs discards the old tabs, so
 * indices restart at 0 on each call.
 */
package com.zenvolio.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.core.R;
import com.zenvolio.core.network.restful.api.request.account.InterestMenuItem;

import java.util.List;

/**
 * The bottom tab bar: one tab per menu entry; a tapped tab is handed to the listener.
 */
public class TabBottomTool extends LinearLayout {

    public interface OnItemSelect {
        void onItemSelectListener(TabChildView tab);
    }

    private OnItemSelect listener;

    public TabBottomTool(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setListener(OnItemSelect listener) {
        this.listener = listener;
    }

    public void setTabs(List<InterestMenuItem> items) {
        // The old tabs are removed first, so each call rebuilds the whole bar.
        removeAllViews();
        for (int i = 0; i < items.size(); i++)
            addView(new TabChildView(getContext(), i, items.get(i)), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public TabChildView getTab(int index) {
        // getChildAt returns null for an index outside 0 to count minus 1, so this returns null as
        // well.
        return (TabChildView) getChildAt(index);
    }

    public void setCurrentTab(int index) {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setSelected(i == index);
    }

    public class TabChildView extends TextView implements View.OnClickListener {

        private final int index;
        private final InterestMenuItem menuItem;

        TabChildView(Context context, int index, InterestMenuItem item) {
            super(context);
            this.index = index;
            this.menuItem = item;
            setText(item.getName());
            setGravity(Gravity.CENTER);
            // The colour state list lets the text colour follow the selected state set by
            // setCurrentTab.
            setTextColor(getResources().getColorStateList(R.color.tab_text));
            setOnClickListener(this);
        }

        public int getIndex() {
            return index;
        }

        public InterestMenuItem getMenuItem() {
            return menuItem;
        }

        @Override
        public void onClick(View v) {
            // A tap does not select the tab; the listener must call setCurrentTab if it should.
            if (listener != null)
                listener.onItemSelectListener(this);
        }
    }
}

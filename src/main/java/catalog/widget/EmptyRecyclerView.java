/*
 * Swaps a RecyclerView with an empty-state view: checkIfEmpty shows exactly one of the two, based
 * on the adapter's item count. The check runs when the adapter or the empty view is set, and on
 * change, insert and remove notifications through the observer, which setAdapter moves from the
 * old adapter to the new one. setEmptyView can also fill the empty view's icon, title, message and
 * button from an EmptyLayoutData tag.
 */
package catalog.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import catalog.beans.EmptyLayoutData;
import catalog.utils.Utility;

import com.instappy.riyaz.tv.R;

/**
 * RecyclerView that shows its empty view instead of itself while its adapter has no items.
 */
public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * Change, insert and remove notifications trigger a check; the other notifications leave the
     * item count unchanged, so they are not watched.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void checkIfEmpty() {
        // Nothing happens until both the empty view and the adapter exist, so they can be set in
        // either order.
        if (emptyView != null && getAdapter() != null) {
            boolean empty = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            // Unregistering stops the old adapter's changes from toggling this view.
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkIfEmpty();
    }

    /** The empty view; its EmptyLayoutData tag (when set) gives the texts it shows. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        if (emptyView != null && emptyView.getTag() instanceof EmptyLayoutData) {
            EmptyLayoutData data = (EmptyLayoutData) emptyView.getTag();
            // Only the icon gets the icon font, because its string is a glyph of that font.
            setText(emptyView, R.id.emptyIcon, data.iconStrRes, true);
            setText(emptyView, R.id.emptyTitle, data.titleStrRes, false);
            setText(emptyView, R.id.emptyMessage, data.messageStrRes, false);
            setText(emptyView, R.id.emptyButton, data.buttonStrRes, false);
        }
        checkIfEmpty();
    }

    private static void setText(View parent, int id, int strRes, boolean iconFont) {
        View view = parent.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(strRes);
            if (iconFont) {
                ((TextView) view).setTypeface(Utility.getFont());
            }
        }
    }

    public View getEmptyView() {
        return emptyView;
    }
}

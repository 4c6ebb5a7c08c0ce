/*
 * A Spinner that wraps every non-null adapter it is given in PromptAdapter. It then uses
 * reflection on AdapterView's private position setters to set both the next and the current
 * selected position to -1, so that no item is chosen at first. When a view is asked for at a
 * negative position, PromptAdapter answers with item 0's view, its text emptied and the spinner
 * prompt shown as its hint. Every other call goes straight to the wrapped adapter.
 */
package catalog.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * Spinner that starts with nothing selected (position -1) and shows its prompt until the user
 * picks an item.
 */
public class NoDefaultSpinner extends Spinner {

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // A null adapter is passed on without wrapping, so PromptAdapter never holds null.
        super.setAdapter(adapter == null ? null : new PromptAdapter(adapter));
        try {
            // Both the pending and the applied selection are set to -1. If reflection fails, the
            // exception is printed and the spinner keeps the selection the framework gave it.
            Method next = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            next.setAccessible(true);
            next.invoke(this, -1);
            Method selected = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            selected.setAccessible(true);
            selected.invoke(this, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A delegating adapter in which negative positions mean no selection. They are answered with a
     * prompt view, a null item, id -1 and view type 0.
     */
    private class PromptAdapter implements SpinnerAdapter {
        private final SpinnerAdapter adapter;

        PromptAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a fresh view from item 0 without reusing convertView. When that view is a
            // TextView, its text is blanked so the hint shows the prompt; any other kind of view
            // is returned just as item 0 looks.
            if (position < 0) {
                View view = adapter.getView(0, null, parent);
                if (view instanceof TextView) {
                    ((TextView) view).setText("");
                    ((TextView) view).setHint(getPrompt());
                }
                return view;
            }
            return adapter.getView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The drop-down lists only real items, so positions pass through unchanged.
            return adapter.getDropDownView(position, convertView, parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            // No extra prompt row is counted, so positions match those of the wrapped adapter.
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < 0 ? null : adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position < 0 ? -1 : adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 for the prompt; the prompt view is built from item 0.
            return position < 0 ? 0 : adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}

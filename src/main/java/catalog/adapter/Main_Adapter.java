/*
 * Binds one chip per value string. The chosen value is not kept in the adapter but read on every
 * bind from the static AdapterItemSelection, so the choice lasts beyond this adapter. A tap writes
 * its value there and calls notifyDataSetChanged, so the old chip loses its outline and the new
 * one gains it. Type 7 draws filled colour circles; any other type draws text chips.
 */
package catalog.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import catalog.beans.AdapterItemSelection;
import catalog.utils.Utility;

import com.instappy.riyaz.tv.R;

import java.util.ArrayList;

/**
 * One chooser row of a product page: the sizes (type 6) or colours (type 7) of the product. A tap
 * picks the value for the next add-to-cart through AdapterItemSelection; the picked chip is
 * outlined in the theme colour.
 */
public class Main_Adapter extends RecyclerView.Adapter<Main_Adapter.ViewHolder> {

    /**
     * Only this value is tested; any other type, 6 included, is handled as a size.
     */
    private static final int TYPE_COLOR = 7;
    private Activity activity;
    private ArrayList<String> values;
    private int type;

    public Main_Adapter(Activity activity, ArrayList<String> values, String title, int type) {
        this.activity = activity;
        this.values = values;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.properties_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Trimmed before both comparing and storing, so " M" and "M" count as the same choice.
        final String value = values.get(position).trim();
        String selected = type == TYPE_COLOR ? AdapterItemSelection.getColor() : AdapterItemSelection.getSize();
        boolean isSelected = value.equals(selected);
        GradientDrawable background = new GradientDrawable();
        // The selected chip gets a 5-pixel stroke in the theme colour; the others get a 1-pixel
        // gray stroke.
        background.setStroke(isSelected ? 5 : 1, isSelected ? Utility.getThemeColor() : Color.GRAY);
        if (type == TYPE_COLOR) {
            background.setShape(GradientDrawable.OVAL);
            // Color.parseColor accepts "#RRGGBB"-style or named colours and throws
            // IllegalArgumentException for anything else.
            background.setColor(Color.parseColor(value));
            holder.value.setText("");
        } else {
            background.setCornerRadius(8);
            background.setColor(Color.TRANSPARENT);
            holder.value.setText(value);
            holder.value.setTextColor(isSelected ? Utility.getThemeColor() : Color.DKGRAY);
        }
        holder.value.setBackground(background);
        holder.value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == TYPE_COLOR) {
                    AdapterItemSelection.setColor(value);
                } else {
                    AdapterItemSelection.setSize(value);
                }
                // A full refresh is needed because the previously selected chip, at another
                // position, must also repaint.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no chips.
        return values != null ? values.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView value;

        public ViewHolder(View view) {
            super(view);
            value = (TextView) view.findViewById(R.id.propertyValue);
        }
    }
}

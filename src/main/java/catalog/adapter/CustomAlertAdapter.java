/*
 * Shows a list of delivery time slots and lets the user pick at most one, outlined in the theme
 * colour. Slots are looked up by row position, the choice is kept in a SparseBooleanArray, and a
 * newly chosen slot is passed to the cart adapter's onTimeSelected. notifyItems swaps in new slots
 * together with a set of positions drawn faded.
 */
package catalog.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import catalog.beans.TimeDelivery;
import catalog.utils.Utility;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.global.AppGlobals;

import java.util.HashMap;

public class CustomAlertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Looked up by row position; a missing key leaves that row's text as inflated.
     */
    HashMap<Integer, TimeDelivery> timeList = null;
    Context ctx = null;
    private LayoutInflater mInflater = null;

    /**
     * Positions currently chosen; clearSelections followed by toggleSelection keeps this at one
     * entry or none.
     */
    private SparseBooleanArray selecteditems;
    /**
     * Positions drawn at half opacity.
     */
    private SparseBooleanArray dimmedItems;
    private CartDetailsNewAdapter cartDetailsNewAdapter = null;

    public CustomAlertAdapter(Activity activity, CartDetailsNewAdapter cartDetailsNewAdapter, HashMap<Integer, TimeDelivery> timeList) {
        this.ctx = activity;
        mInflater = activity.getLayoutInflater();
        this.timeList = timeList;
        selecteditems = new SparseBooleanArray();
        this.cartDetailsNewAdapter = cartDetailsNewAdapter;
        this.dimmedItems = new SparseBooleanArray();
    }

    public void notifyItems(HashMap<Integer, TimeDelivery> timeList, SparseBooleanArray dimmedItems) {
        this.timeList = timeList;
        this.dimmedItems = dimmedItems;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(AppGlobals.getInstance().mainActivity);
        View view = layoutInflater.inflate(R.layout.alertlistrow, parent, false);
        return new AlertRowHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        try {
            final TimeDelivery time = timeList.get(position);
            // A selected row gets a rounded outline, radius 17 with a 4 px stroke in the theme
            // colour, and matching text; other rows get grey text on a plain transparent
            // background.
            if (selecteditems.get(position, false)) {
                GradientDrawable selectedBackground = new GradientDrawable();
                selectedBackground.setColor(AppGlobals.getInstance().mainActivity.getResources().getColor(R.color.transparent));
                selectedBackground.setCornerRadius(17);
                selectedBackground.setStroke(4, Utility.getThemeColor());
                ((AlertRowHolder) holder).preferredTime.setBackground(selectedBackground);
                ((AlertRowHolder) holder).preferredTime.setTextColor(Utility.getThemeColor());
            } else {

                ((AlertRowHolder) holder).preferredTime.setTextColor(Color.parseColor("#4b4b4b"));

                GradientDrawable plainBackground = new GradientDrawable();
                plainBackground.setColor(AppGlobals.getInstance().mainActivity.getResources().getColor(R.color.transparent));
                ((AlertRowHolder) holder).preferredTime.setBackground(plainBackground);
            }

            if (time != null) {
                if (!time.getTime().isEmpty()) {
                    ((AlertRowHolder) holder).preferredTime.setText(time.getTime());
                }
            }



            if(dimmedItems.get(position)){
                ((AlertRowHolder) holder).preferredTime.setAlpha(0.5f);
              }



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return timeList.size();
    }



    /**
     * Drops the current choice unless the tapped row is the chosen one, so the following toggle
     * either moves the choice or clears it. For example with row 2 chosen, tapping row 5 clears
     * then selects 5, and tapping row 2 keeps then unselects it.
     */
    public void clearSelections(int tappedPosition) {


        if (!selecteditems.get(tappedPosition)) {
            selecteditems.clear();
        }
    }


    private class AlertRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView preferredTime;
        private LinearLayout parentLayout;

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public AlertRowHolder(View itemLayoutView) {
            super(itemLayoutView);

            // Holders are kept out of the recycled pool.
            setIsRecyclable(false);

            this.preferredTime = (TextView) itemLayoutView.findViewById(R.id.preferred_time);
            this.parentLayout = (LinearLayout) itemLayoutView.findViewById(R.id.parent_layout);
            parentLayout.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Clearing must come before toggling, or a tap on a new row would leave two rows
            // chosen.
            clearSelections(getAdapterPosition());
            toggleSelection(getAdapterPosition());
        }

        /**
         * Unselecting reports nothing to the cart adapter; only a newly chosen slot reaches
         * onTimeSelected. Every row is then rebound to redraw the outlines.
         */
        public void toggleSelection(int pos) {

            if (selecteditems.get(pos, false)) {
                selecteditems.delete(pos);
            } else {
                selecteditems.put(pos, true);
                cartDetailsNewAdapter.onTimeSelected(timeList.get(pos));
            }
            notifyDataSetChanged();
        }
    }

}

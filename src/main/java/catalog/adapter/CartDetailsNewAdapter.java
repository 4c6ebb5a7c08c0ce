/*
 * Drives a checkout list of exactly three rows: address, delivery time slots and order summary, in
 * that order. The hosting screen feeds data through setAddress, setTimeSlots and setSummary, and
 * each setter calls notifyDataSetChanged so every row rebinds. The slot row holds a nested
 * CustomAlertAdapter, built with this adapter and the same timeList map. The picked slot is stored
 * by onTimeSelected and read back with getSelectedTime. The address row's button opens
 * AddNewAddressFragment through the global main activity and passes it the current address.
 */
package catalog.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import catalog.beans.Address;
import catalog.beans.TimeDelivery;
import catalog.ui.fragment.AddNewAddressFragment;
import catalog.utils.Constants;
import catalog.utils.Utility;

import com.dortevel.master.global.AppGlobals;
import com.instappy.riyaz.tv.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Checkout details, one row each: the delivery address (add or change it), the delivery time slots
 * (CustomAlertAdapter; the picked one comes back through onTimeSelected) and the order summary.
 */
public class CartDetailsNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This array fixes both the row count and the row order: getItemViewType indexes it directly
     * by position, so reordering it reorders the screen. onCreateViewHolder maps each view type
     * back to its holder.
     */
    private static final Constants.CartDetailViewType[] ROWS = {Constants.CartDetailViewType.TYPE_ADDRESS,
            Constants.CartDetailViewType.TYPE_PREFERED_TIME_SLOTS, Constants.CartDetailViewType.TYPE_ORDERSUMMARY};

    private final Activity activity;
    private Address address;
    /**
     * Separates "not fetched yet" from "fetched, none". Before setAddress the text is blank; after
     * setAddress(null) it shows the no_address message.
     */
    private boolean addressLoaded;
    /**
     * Keys are slot positions 0..n-1. Being final, this one instance is cleared and refilled in
     * place by setTimeSlots. The same instance is given to CustomAlertAdapter's constructor and to
     * notifyItems.
     */
    private final HashMap<Integer, TimeDelivery> timeList = new HashMap<Integer, TimeDelivery>();
    /**
     * Shares its keys with timeList; true at index i when slot i is not available.
     */
    private final SparseBooleanArray dimmedTimes = new SparseBooleanArray();
    /**
     * Stays null until onTimeSelected is called. setTimeSlots does not reset it, so a pick made
     * before a slot reload is still returned.
     */
    private TimeDelivery selectedTime;
    /**
     * All five are 0 until setSummary is called.
     */
    private float subtotal, promoDiscount, serviceTax, vatTax, totalAmount;

    public CartDetailsNewAdapter(Activity activity) {
        this.activity = activity;
    }

    /** The customer's address from the server (null = none yet). */
    public void setAddress(Address address) {
        this.address = address;
        // Set even when address is null, so the row moves from blank text to the no-address
        // message.
        this.addressLoaded = true;
        notifyDataSetChanged();
    }

    /** The delivery slots the shop offers (the cart's reply). */
    public void setTimeSlots(ArrayList<TimeDelivery> slots) {
        timeList.clear();
        dimmedTimes.clear();
        // A null list leaves the map empty, which hides the slot row. Example: three slots with
        // the second unavailable give keys 0, 1, 2 with dimmed flags false, true, false.
        for (int i = 0; slots != null && i < slots.size(); i++) {
            timeList.put(i, slots.get(i));
            dimmedTimes.put(i, !slots.get(i).isAvailable());
        }
        notifyDataSetChanged();
    }

    public void setSummary(float subtotal, float promoDiscount, float serviceTax, float vatTax, float totalAmount) {
        this.subtotal = subtotal;
        this.promoDiscount = promoDiscount;
        this.serviceTax = serviceTax;
        this.vatTax = vatTax;
        this.totalAmount = totalAmount;
        notifyDataSetChanged();
    }

    public Address getAddress() {
        return address;
    }

    public void onTimeSelected(TimeDelivery time) {
        selectedTime = time;
    }

    public TimeDelivery getSelectedTime() {
        return selectedTime;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the address row, 1 the slots, 2 the summary.
        return ROWS[position].getViewType();
    }

    @Override
    public int getItemCount() {
        return ROWS.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == Constants.CartDetailViewType.TYPE_ADDRESS.getViewType()) {
            return new AddressHolder(inflater.inflate(R.layout.cart_detail_address, parent, false));
        } else if (viewType == Constants.CartDetailViewType.TYPE_PREFERED_TIME_SLOTS.getViewType()) {
            return new TimeSlotsHolder(inflater.inflate(R.layout.cart_detail_time_slots, parent, false));
        }
        // Any view type other than address or slots falls through to the summary holder.
        return new SummaryHolder(inflater.inflate(R.layout.cart_summary, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AddressHolder) {
            AddressHolder row = (AddressHolder) holder;
            if (address != null) {
                // Lines are name, street, "city pincode", "state, country" and phone, joined by
                // newlines.
                row.addressText.setText(address.getName() + "\n" + address.getAddress() + "\n" + address.getCity() + " "
                        + address.getPincode() + "\n" + address.getState() + ", " + address.getCountry() + "\n" + address.getPhone());
                row.changeAddress.setText(R.string.change_address);
            } else {
                // An empty string before setAddress has run; the no_address text once it has run
                // with null. The button then offers to add an address instead of changing one.
                row.addressText.setText(addressLoaded ? activity.getString(R.string.no_address) : "");
                row.changeAddress.setText(R.string.add_new_address);
            }
        } else if (holder instanceof TimeSlotsHolder) {
            TimeSlotsHolder row = (TimeSlotsHolder) holder;
            // The whole row is GONE when there are no slots, but the map and flags are still
            // pushed to the nested adapter below.
            row.itemView.setVisibility(timeList.isEmpty() ? View.GONE : View.VISIBLE);
            row.slots.notifyItems(timeList, dimmedTimes);
        } else {
            SummaryHolder row = (SummaryHolder) holder;
            row.summary.setTextColor(Utility.getThemeColor());
            // Amounts show as the float's default string, e.g. 150.5f becomes "150.5" and 150f
            // becomes "150.0".
            row.subtotal.setText(subtotal + "");
            row.promoDiscount.setText(promoDiscount + "");
            row.serviceTax.setText(serviceTax + "");
            // Service tax and VAT are hidden when zero or below; subtotal, discount and total
            // always show.
            row.serviceTax.setVisibility(serviceTax > 0 ? View.VISIBLE : View.GONE);
            row.vatTax.setText(vatTax + "");
            row.vatTax.setVisibility(vatTax > 0 ? View.VISIBLE : View.GONE);
            row.total.setText(totalAmount + "");
            row.total.setTextColor(Utility.getThemeColor());
        }
    }

    private class AddressHolder extends RecyclerView.ViewHolder {
        final TextView addressText;
        final Button changeAddress;

        AddressHolder(View view) {
            super(view);
            addressText = (TextView) view.findViewById(R.id.addressText);
            changeAddress = (Button) view.findViewById(R.id.changeAddress);
            Utility.setBackground(changeAddress);
            changeAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddNewAddressFragment fragment = new AddNewAddressFragment();
                    Bundle bundle = new Bundle();
                    // The address field is read at click time, not when the holder was built, so a
                    // later setAddress is passed on. It is null when the customer has none.
                    bundle.putParcelable(Constants.INTENT_ADDRESS_STRING, address);
                    fragment.setArguments(bundle);
                    AppGlobals.getInstance().mainActivity.showFragment(fragment);
                }
            });
        }
    }

    private class TimeSlotsHolder extends RecyclerView.ViewHolder {
        final CustomAlertAdapter slots;

        TimeSlotsHolder(View view) {
            super(view);
            RecyclerView list = (RecyclerView) view.findViewById(R.id.timeSlots);
            list.setLayoutManager(new LinearLayoutManager(activity));
            // Built once per holder, with this outer adapter and the shared timeList map.
            slots = new CustomAlertAdapter(activity, CartDetailsNewAdapter.this, timeList);
            list.setAdapter(slots);
        }
    }

    /**
     * Static because it reads nothing from the outer adapter; the other holders need the activity,
     * the address or the map.
     */
    private static class SummaryHolder extends RecyclerView.ViewHolder {
        final TextView summary, subtotal, promoDiscount, serviceTax, vatTax, total;

        SummaryHolder(View view) {
            super(view);
            summary = (TextView) view.findViewById(R.id.summaryTextView);
            subtotal = (TextView) view.findViewById(R.id.subtotal_amount);
            promoDiscount = (TextView) view.findViewById(R.id.promo_discount);
            serviceTax = (TextView) view.findViewById(R.id.service_tax);
            vatTax = (TextView) view.findViewById(R.id.vat_tax);
            total = (TextView) view.findViewById(R.id.total_amount);
        }
    }
}

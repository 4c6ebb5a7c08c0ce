/*
 * Shows a list of user reviews, each with a colour-coded rating badge, title, author, date and
 * description. getItemViewType maps each readable entry to the single review type, and
 * onCreateViewHolder inflates the review row for it. onBindViewHolder then fills that row from the
 * entry's UserRatingDetails. notifyDataSet swaps in a new list and redraws all rows.
 */
package catalog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import catalog.beans.ColorForRatings;
import catalog.beans.CommonRatingReviewSummary;
import catalog.beans.UserRatingDetails;
import catalog.utils.Utility;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.global.AppGlobals;

import java.util.ArrayList;

public class UserRatingAndReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context mContext;
	private ArrayList<CommonRatingReviewSummary> commonRatingReviewSummaries;
	/**
	 * The only view type this adapter inflates. getItemViewType returns it for each readable
	 * position and returns 0 when reading the entry throws.
	 */
	private static final int USER_REVIEW_ITEM_TYPE = 1;



	public UserRatingAndReviewAdapter(Context context, ArrayList<CommonRatingReviewSummary> commonRatingReviewSummaries) {
		mContext = context;
		this.commonRatingReviewSummaries = commonRatingReviewSummaries;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		View view = null;
		switch (viewType) {
			case USER_REVIEW_ITEM_TYPE:
				view = LayoutInflater.from(AppGlobals.getInstance().mainActivity).inflate(R.layout.user_review_item, parent, false);
				holder = new RatingReviewItem(view);
				break;
		}
		// Every type this adapter produces is above -1, so its holders are always allowed to be
		// recycled.
		if (viewType>-1) {
			holder.setIsRecyclable(true);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final CommonRatingReviewSummary commonRatingReviewSummary = commonRatingReviewSummaries.get(position);
		switch (getItemViewType(position)) {
			case USER_REVIEW_ITEM_TYPE:
				try {
					UserRatingDetails userRatingDetails  = commonRatingReviewSummary.getUserRatingDetails();
					// This cast needs the badge background to be a GradientDrawable in the layout.
					// Its fill colour comes from the numeric rating, so a rating that does not
					// parse as a float throws and skips the rest of the bind.
					GradientDrawable gradientDrawableRatingNum = (GradientDrawable) ((RatingReviewItem)holder).ratingNumBox.getBackground();
					gradientDrawableRatingNum.setColor(ColorForRatings.getColorByRatingType(Float.parseFloat(userRatingDetails.getRating())));

					((RatingReviewItem)holder).review_title.setText(""+userRatingDetails.getTitle());
					((RatingReviewItem)holder).by_user.setText("by "+userRatingDetails.getUser_name());
					((RatingReviewItem)holder).review_date.setText(userRatingDetails.getUpdated());
					// Runs of whitespace, line breaks included, collapse to single spaces. For
					// example, "Great" followed by two line breaks, some spaces and "phone"
					// becomes "Great phone".
					String reviewDesc = userRatingDetails.getDescription();
					if(reviewDesc != null){
						reviewDesc = reviewDesc.replaceAll("\\s+", " ").trim();
					}
					((RatingReviewItem)holder).review_text.setText("" + reviewDesc);
					((RatingReviewItem)holder).review_num.setText(userRatingDetails.getRating());

					// Only the first row shows the top divider, while every row shows the bottom
					// one, so adjacent rows share a single line between them.
					if(position == 0){
						((RatingReviewItem)holder).topLine.setVisibility(View.VISIBLE);
						((RatingReviewItem)holder).bottom_line.setVisibility(View.VISIBLE);
					}else{
						((RatingReviewItem)holder).topLine.setVisibility(View.GONE);
						((RatingReviewItem)holder).bottom_line.setVisibility(View.VISIBLE);
					}



				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}

	}

	@Override
	public int getItemCount() {
		return commonRatingReviewSummaries.size();
	}

	/**
	 * Ids are positions, so an item's id changes when earlier items are added or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Stays 0 if reading the entry throws, for example for an out-of-range position or a null
		// entry.
		int viewType = 0;
		try {
			commonRatingReviewSummaries.get(position).getItemType();
			// every item type is shown as a user review
			viewType = USER_REVIEW_ITEM_TYPE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return viewType;
	}

	//	===============================================================
	// Rating and Review item view
	//===============================================================

	public class RatingReviewItem extends RecyclerView.ViewHolder {

		private LinearLayout ratingNumBox;
		private TextView review_num,by_user,review_date,review_text,review_title;
		private TextView star_icon;
		private View topLine,bottom_line;


		/**
		 * Looks up all the row views once and styles the star icon, which is the same for every
		 * review: a filled star in white, using Utility.getFont's typeface.
		 */
		public RatingReviewItem(View view) {
			super(view);
			ratingNumBox = (LinearLayout) view.findViewById(R.id.box_rating);
			review_num = (TextView) view.findViewById(R.id.review_num);
			review_title = (TextView) view.findViewById(R.id.review_title);
			by_user = (TextView) view.findViewById(R.id.by_user);
			review_date = (TextView) view.findViewById(R.id.review_date);
			review_text=(TextView)view.findViewById(R.id.review_text);
			review_num =(TextView)view.findViewById(R.id.review_num);
			topLine=view.findViewById(R.id.view_top);
			bottom_line=view.findViewById(R.id.view_bottom);
			star_icon = (TextView) view.findViewById(R.id.star_icon);
			star_icon.setTypeface(Utility.getFont());
			star_icon.setText(AppGlobals.getInstance().mainActivity.getString(R.string.star_icon_color_filled));
			star_icon.setTextColor(Color.WHITE);

		}

	}

	/**
	 * Replaces the list reference instead of copying the list, then redraws every row with
	 * notifyDataSetChanged.
	 */
	public void notifyDataSet(ArrayList<CommonRatingReviewSummary> commonRatingReviewSummaries){
    	this.commonRatingReviewSummaries = commonRatingReviewSummaries;
    	notifyDataSetChanged();
    }

}

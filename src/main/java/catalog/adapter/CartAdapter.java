/*
 * Shows a shopping cart in a RecyclerView where every row is a Cart_Bean and the row's title picks
 * one of three layouts: a product row, a summary row or a promo-code row. On a product row the
 * user can change the quantity with a spinner or delete the item. Both actions, and applying a
 * promo code, go out through ApiRequests with this adapter as the AppRequest listener. The
 * callbacks show and hide one shared progress dialog, parse the JSON reply and then redraw rows,
 * ask the CartFragment to reload, or change the coupon state. The subtotal and the coupon fields
 * are shared by the promo row, the summary row and the callbacks, so the summary reflects a change
 * only after the next rebind.
 */
package catalog.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import catalog.beans.CartTotalAmountWithTaxes;
import catalog.beans.Cart_Bean;
import catalog.beans.CouponCode;
import catalog.beans.ResponseBean;
import catalog.beans.ResponseDetail;
import catalog.beans.ScreenData;
import catalog.beans.WishItemBean;
import catalog.db.WishlistDBHelper;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.ui.fragment.CartFragment;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.BaseImageView;
import catalog.widget.CurrencyTextView;
import catalog.widget.HtmlTextView;

import com.google.gson.Gson;
import com.instappy.riyaz.tv.R;
import com.dortevel.master.global.AppGlobals;

import java.util.ArrayList;

/**
 * The adapter is also its own request listener, so every ApiRequests call below passes
 * CartAdapter.this and its reply arrives in onRequestCompleted or onRequestFailed.
 */
public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AppRequest {
	/**
	 * The promo state decides what the promo row shows on bind: an empty field with Apply, the
	 * field with an invalid-code error, a success message with Remove, or a cleared field with
	 * Apply.
	 */
	private static final int PROMO_CODE_NOT_APPLIED = 0;
	private static final int PROMO_CODE_NOT_VALID = 1;
	private static final int PROMO_CODE_SUCCESS = 2;
	private static final int PROMO_CODE_REMOVE = 3;
	/**
	 * A new ArrayAdapter is built on each product-row bind and put in this field, so it holds
	 * whichever row was bound last.
	 */
	private ArrayAdapter<Integer> adapter;
	public String cartId;
	/**
	 * This is the subtotal before coupon and taxes. It starts from the constructor's totalAmount,
	 * is shifted in place by spinner changes and is replaced by notifyDataSet.
	 */
	public float cartTotal = 0;
	/**
	 * The list also holds the summary and promo rows, which getItemViewType picks out by title, so
	 * its size is the adapter's item count.
	 */
	public ArrayList<Cart_Bean> cartItemList = null;
	/**
	 * One non-cancelable dialog is shared by every request. It is shown when a request starts and
	 * dismissed when it completes or fails.
	 */
	private ProgressDialog progressDialog;
	private final static int CART_ITEM = 0, CART_SUMMERY = 1, CART_PROMO_CODE = 2;
	private final static int ITEM_VIEW_TYPE = 2;
	private CartFragment cartFragment = null;
	/**
	 * This is the row copied to the wishlist when a delete completes with addedToWishlist set. It
	 * starts at -1.
	 */
	private int tempWishlistPosition = -1;
	private Context mContext;
	/**
	 * This field is shared and overwritten on each bind and in each spinner callback, so it holds
	 * the last row touched, not the row of any given holder. The listeners find their row through
	 * the view tag instead.
	 */
	private Cart_Bean cart_bean = null;

	private int promo_code_state = PROMO_CODE_NOT_APPLIED;
	/**
	 * This is an absolute discount already converted from any percentage; it is zero when no code
	 * is applied. A percentage coupon is worked out again from the subtotal on each summary bind.
	 */
	public float couponCodeAmount = 0;
	/**
	 * This is the rate of a percentage coupon, or 0 for a fixed-amount coupon or no coupon. When
	 * it is above zero, the summary bind works couponCodeAmount out again from it. For example, 10
	 * on a subtotal of 250 gives 25.
	 */
	private float couponPercent = 0;

	private float serviceTaxValue = 0, vatTaxValue = 0;
	/**
	 * These are the tax amounts from the last summary bind. Each is set only when its rate is
	 * above zero, so otherwise an earlier value stays.
	 */
	public float serviceTax = 0, vatTax = 0;
	private boolean addedToWishlist = false;

	private ColorDrawable applyPromocodeColorDrawable = null;
	/**
	 * This is the grand total after coupon and taxes, taken from the last summary bind.
	 */
	public float totalAmount = 0;

	public CartAdapter(Context context, ArrayList<Cart_Bean> cartItemList, CartFragment cartFragment, float totalAmount) {
		this.mContext = context;
		this.cartItemList = cartItemList;
		this.cartTotal = totalAmount;
		this.cartFragment = cartFragment;
		// The dialog is built on AppGlobals' main activity rather than on the context passed in,
		// so that activity must already be set when the adapter is created.
		progressDialog = new ProgressDialog(AppGlobals.getInstance().mainActivity);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(AppGlobals.getInstance().mainActivity.getString(R.string.wait));
		// getItemId returns the position itself, so a stable id follows the slot, not the product
		// in it.
		setHasStableIds(true);
		applyPromocodeColorDrawable = new ColorDrawable(Utility.getThemeColor());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder mViewHolder = null;
		View layoutView = null;

		// Each of the three view types inflates its own layout with the main activity's inflater.
		if (viewType == CART_ITEM) {
			layoutView = LayoutInflater.from(AppGlobals.getInstance().mainActivity).inflate(R.layout.cart_items, parent, false);
			mViewHolder = new CartItemViewHolder(layoutView);
		} else if (viewType == CART_SUMMERY) {
			layoutView = LayoutInflater.from(AppGlobals.getInstance().mainActivity).inflate(R.layout.cart_summary, parent, false);
			mViewHolder = new CartSummaryViewHolder(layoutView);
		} else if (viewType == CART_PROMO_CODE) {
			layoutView = LayoutInflater.from(AppGlobals.getInstance().mainActivity).inflate(R.layout.cart_promo_layout, parent, false);
			mViewHolder = new CartPromoViewHolder(layoutView);
		}
		// All three view types defined here are zero or above, so this line runs for each of them.
		if (viewType > -1)
			mViewHolder.setIsRecyclable(true);
		return mViewHolder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		// The row is read before the switch. Only the product case uses it; the summary and promo
		// cases work from the adapter's fields.
		cart_bean = cartItemList.get(position);
		switch (getItemViewType(position)) {
			case CART_ITEM:
				((CartItemViewHolder) holder).deleteIcon.setTypeface(Utility.getFont());
				((CartItemViewHolder) holder).deleteIcon.setTag(position);
				((CartItemViewHolder) holder).deleteIcon.setTextColor(Utility.hexToColor("#808080"));

				// The spinner index i stands for quantity i + 1. The bind selects quantity - 1,
				// and the listener stores position + 1. A null quantity array gives an empty
				// spinner.
				adapter = new ArrayAdapter<Integer>(AppGlobals.getInstance().mainActivity, android.R.layout.simple_spinner_item, cart_bean.getQuantityArray() == null ? new ArrayList<Integer>() : cart_bean.getQuantityArray());
				((CartItemViewHolder) holder).quantitySpin.setAdapter(adapter);
				((CartItemViewHolder) holder).quantitySpin.setTag(position);

				((CartItemViewHolder) holder).quantitySpin.getBackground().setColorFilter(Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
				// Max_quantity is a string parsed with Integer.valueOf. If quantity is 2 and the
				// maximum is "5", index 1 is selected. If quantity is 7, it is clamped to index 4,
				// which shows quantity 5.
				if (cart_bean.getQuantity() < Integer.valueOf(cart_bean.getMax_quantity())) {
					((CartItemViewHolder) holder).quantitySpin.setSelection(cart_bean.getQuantity() - 1, false);
					((CartItemViewHolder) holder).quantityText.setText("Quantity :");
					((CartItemViewHolder) holder).quantitySpin.setVisibility(View.VISIBLE);
				} else {
					if (cart_bean.getQuantity() == 0) {
						((CartItemViewHolder) holder).quantityText.setText("OUT OF STOCK");
						((CartItemViewHolder) holder).quantitySpin.setVisibility(View.GONE);
						((CartItemViewHolder) holder).quantityText.setTextColor(Utility.getThemeColor());
					} else {
						((CartItemViewHolder) holder).quantityText.setText("Quantity :");
						((CartItemViewHolder) holder).quantitySpin.setVisibility(View.VISIBLE);
						((CartItemViewHolder) holder).quantitySpin.setSelection(Integer.valueOf(cart_bean.getMax_quantity()) - 1, false);
					}
					// This toast sits after the inner if/else, so it shows for an out-of-stock row
					// as well as for a clamped one.
					Utility.displayToastMessage(R.string.quantity_limit_reached);
				}
				((CartItemViewHolder) holder).quantitySpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						String actualPrice = null;
						// The row comes from the spinner's tag, since the position parameter here
						// is the selected index.
						int itemPosition = (Integer) parent.getTag();
						if (itemPosition >= 0 && cartItemList != null && cartItemList.size() > 0) {
							cart_bean = cartItemList.get(itemPosition);
							if (cart_bean != null) {
								//TO change the cart total when spinner is selected
								int oldQuantity = cart_bean.getQuantity();
								// The bean's quantity is changed locally before the server
								// answers. The failure callbacks reload the cart to undo this.
								cart_bean.setQuantity(position + 1);
								// When quantity is selected from spinner
								float oldTotal = 0;
								try {
									String discountPrice = null;
									if (cart_bean != null && cart_bean.getPrice() != null) {
										discountPrice = Utility.removeCommas(cart_bean.getPrice());
									}
									if (cart_bean != null && cart_bean.getActualPrice() != null) {
										actualPrice = Utility.removeCommas(cart_bean.getActualPrice());
									}
									oldTotal = cartTotal;

									// The discounted price is used when it is present and not
									// zero; otherwise the actual price is used. For example, a
									// price of "200" with a subtotal of 500 and a quantity going
									// from 1 to 3 gives 500 - 200 + 600 = 900.
									if (discountPrice != null && !discountPrice.isEmpty() && !discountPrice.equalsIgnoreCase("0") && !discountPrice.equalsIgnoreCase("0.00")) {
										cartTotal = cartTotal - (oldQuantity * Float.parseFloat(discountPrice));
										cartTotal = (cartTotal) + (Float.parseFloat(discountPrice) * cart_bean.getQuantity());
									} else {
										cartTotal = cartTotal - (oldQuantity * Float.parseFloat(actualPrice));
										cartTotal = (cartTotal) + (Float.parseFloat(actualPrice) * cart_bean.getQuantity());
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

								// The request goes out only when the recomputed subtotal differs.
								// This is what screens out a selection that keeps the same
								// quantity, such as the spinner reporting its initial selection.
								if (cartTotal != oldTotal)
									ApiRequests.getInstance().updateQuantityinCart(AppGlobals.getInstance().mainActivity, CartAdapter.this, Constants.RequestParam.UPDATE_QUANTITY, cart_bean);
							}

						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				((CartItemViewHolder) holder).productImage.setTag(cart_bean.getImage());
				((CartItemViewHolder) holder).productImage.getMyJson();

				((CartItemViewHolder) holder).productTitle.setTag(cart_bean.getTitle());
				((CartItemViewHolder) holder).productTitle.setMyText();
				((CartItemViewHolder) holder).productTitle.setTextColor(Utility.getThemeColor());


				if (cart_bean.getPrice() == null || cart_bean.getPrice().isEmpty()) {
					((CartItemViewHolder) holder).price.setTag("1");
				} else {
					((CartItemViewHolder) holder).price.setTag("0");
				}

				((CartItemViewHolder) holder).actual_price.setText(cart_bean.getActualPrice());
				((CartItemViewHolder) holder).price.setText(cart_bean.getPrice());

				// With no discount, only the actual price is shown, at a larger size. Otherwise
				// the actual price is struck through next to the discounted one. Both branches set
				// all three, as a rebound row may come from the other kind of item.
				if (cart_bean.getPrice() == null || cart_bean.getPrice().isEmpty()
						|| cart_bean.getPrice().equalsIgnoreCase("0")
						|| cart_bean.getPrice().equalsIgnoreCase("0.00")
						|| cart_bean.getActualPrice().equalsIgnoreCase("0")
						|| cart_bean.getActualPrice().equalsIgnoreCase("0.00")) {
					((CartItemViewHolder) holder).actual_price.setTextSize(16);
					((CartItemViewHolder) holder).actual_price.setPaintFlags(((CartItemViewHolder) holder).actual_price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					((CartItemViewHolder) holder).price.setVisibility(View.GONE);
				} else {
					((CartItemViewHolder) holder).actual_price.setTextSize(13);
					((CartItemViewHolder) holder).actual_price.setPaintFlags(((CartItemViewHolder) holder).actual_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					((CartItemViewHolder) holder).price.setVisibility(View.VISIBLE);
				}
				((CartItemViewHolder) holder).actual_price.setTextColor(Utility.getTextColor());
				((CartItemViewHolder) holder).price.setTextColor(Utility.getDiscountColor());

				// The layout is hidden only when both values are null. Empty strings leave it
				// visible and hide the size and color parts one by one below.
				if (cart_bean.getSize() == null && cart_bean.getColor() == null) {
					((CartItemViewHolder) holder).sizeColorLayout.setVisibility(View.GONE);
				} else {
					if (cart_bean.getSize() != null && !cart_bean.getSize().isEmpty()) {
						((CartItemViewHolder) holder).product_size.setBackgroundResource(R.drawable.selectedproperties);
						// The cast requires selectedproperties to resolve to a GradientDrawable.
						// The stroke is 5 pixels wide in the theme color.
						final GradientDrawable gradientDrawable = (GradientDrawable) (((CartItemViewHolder) holder).product_size.getBackground());
						gradientDrawable.setStroke(5, Utility.getThemeColor());
						((CartItemViewHolder) holder).product_size.setText(cart_bean.getSize());
					} else {
						((CartItemViewHolder) holder).productSizeLayout.setVisibility(View.GONE);
					}

					if (cart_bean.getColor() != null && !cart_bean.getColor().isEmpty()) {
						((CartItemViewHolder) holder).product_color.setTextColor(Color.parseColor(cart_bean.getColor()));
						((CartItemViewHolder) holder).product_color.setText(R.string.star_icon);
						((CartItemViewHolder) holder).product_color.setTypeface(Utility.getFont());
					} else {
						((CartItemViewHolder) holder).product_color.setVisibility(View.GONE);
					}
				}
				((CartItemViewHolder) holder).deleteIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (view != null) {
							// The flag is cleared so that the completion callback shows the delete
							// toast instead of copying the row to the wishlist. The row is found
							// through the icon's tag.
							addedToWishlist = false;
							ApiRequests.getInstance().sendDeleteFromCartRequest(mContext, CartAdapter.this, Constants.RequestParam.DELETE_FROM_CART, cartItemList.get((Integer) view.getTag()));
						}
					}
				});

				break;
			case CART_SUMMERY:
				// A percentage coupon is worked out again against the current subtotal, so
				// quantity changes carry through. For example, 10 percent of 400 is 40. A fixed
				// coupon keeps its stored amount.
				if (couponPercent > 0)
					couponCodeAmount = (couponPercent / 100) * cartTotal;
				// Utility.getTotalAmountBasisOfTaxes returns the tax amounts and the grand total.
				// The rates it reports decide which tax lines stay visible.
				CartTotalAmountWithTaxes cartTaxes = Utility.getTotalAmountBasisOfTaxes(cartTotal, couponCodeAmount);
				((CartSummaryViewHolder) holder).summaryTextView.setTextColor(Utility.getThemeColor());

				((CartSummaryViewHolder) holder).subtotal_amount.setText(cartTotal + "");
				((CartSummaryViewHolder) holder).promo_discount.setText(couponCodeAmount + "");

				if (cartTaxes.getServiceTaxValue() > 0) {
					serviceTax = cartTaxes.getServiceTax();
					((CartSummaryViewHolder) holder).service_tax.setText(serviceTax + "");
				} else {
					((CartSummaryViewHolder) holder).service_tax.setVisibility(View.GONE);
				}

				if (cartTaxes.getVatTaxValue() > 0) {
					vatTax = cartTaxes.getVatTax();
					((CartSummaryViewHolder) holder).vat_tax.setText(vatTax + "");
				} else {
					((CartSummaryViewHolder) holder).vat_tax.setVisibility(View.GONE);
				}

				totalAmount = cartTaxes.getTotalAmount();
				((CartSummaryViewHolder) holder).total_amount.setText(totalAmount + "");
				((CartSummaryViewHolder) holder).total_amount.setTextColor(Utility.getThemeColor());
				break;
			case CART_PROMO_CODE:
				// The promo row always starts with the success text hidden. The switch below then
				// sets the rest from promo_code_state.
				Utility.setBackground(((CartPromoViewHolder) holder).promoVerify);
				((CartPromoViewHolder) holder).promoSuccess.setVisibility(View.GONE);
				((CartPromoViewHolder) holder).promoEditTextWrapper.setHint(AppGlobals.getInstance().mainActivity.getString(R.string.promo_code));
				try {
					((CartPromoViewHolder) holder).promoEditText.getBackground().setColorFilter(Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
				} catch (Exception e) {
				}

				((CartPromoViewHolder) holder).promoEditText.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable s) {
						if (s.toString().trim().isEmpty() && ((CartPromoViewHolder) holder).promoEditTextWrapper.getError() != null) {
							((CartPromoViewHolder) holder).promoEditTextWrapper.setError(null);
							// When the wrapper has exactly two children, the second one is hidden
							// along with the error.
							if (((CartPromoViewHolder) holder).promoEditTextWrapper.getChildCount() == 2)
								((CartPromoViewHolder) holder).promoEditTextWrapper.getChildAt(1).setVisibility(View.GONE);
						}
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
						try {
							if (((CartPromoViewHolder) holder).promoEditTextWrapper.getError() != null) {
								((CartPromoViewHolder) holder).promoEditTextWrapper.setError(null);
							}
							if (((CartPromoViewHolder) holder).promoEditTextWrapper.getChildCount() == 2)
								((CartPromoViewHolder) holder).promoEditTextWrapper.getChildAt(1).setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				switch (promo_code_state) {
					case PROMO_CODE_NOT_APPLIED:
						((CartPromoViewHolder) holder).promoEditText.setText("");
						((CartPromoViewHolder) holder).promoEditTextWrapper.setVisibility(View.VISIBLE);
						((CartPromoViewHolder) holder).promoSuccess.setVisibility(View.GONE);
						((CartPromoViewHolder) holder).promoVerify.setText(AppGlobals.getInstance().mainActivity.getString(R.string.apply));
						if (((CartPromoViewHolder) holder).promoEditTextWrapper.getError() != null) {
							((CartPromoViewHolder) holder).promoEditTextWrapper.setError(null);
						}
						((CartPromoViewHolder) holder).promoEditText.setText("");
						break;
					case PROMO_CODE_NOT_VALID:
						((CartPromoViewHolder) holder).promoEditTextWrapper.setVisibility(View.VISIBLE);
						((CartPromoViewHolder) holder).promoSuccess.setVisibility(View.GONE);
						((CartPromoViewHolder) holder).promoVerify.setText(AppGlobals.getInstance().mainActivity.getString(R.string.apply));
						((CartPromoViewHolder) holder).promoEditTextWrapper.setError(AppGlobals.getInstance().mainActivity.getString(R.string.invalid_promocode));
						try {
							if (((CartPromoViewHolder) holder).promoEditTextWrapper.getChildCount() == 2)
								((CartPromoViewHolder) holder).promoEditTextWrapper.getChildAt(1).setVisibility(View.VISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case PROMO_CODE_SUCCESS:
						((CartPromoViewHolder) holder).promoEditTextWrapper.setVisibility(View.GONE);
						((CartPromoViewHolder) holder).promoSuccess.setText("Promo code " + ((CartPromoViewHolder) holder).promoEditText.getText().toString().toUpperCase() + " applied sucessfully.");
						((CartPromoViewHolder) holder).promoSuccess.setVisibility(View.VISIBLE);
						((CartPromoViewHolder) holder).promoVerify.setText(AppGlobals.getInstance().mainActivity.getString(R.string.remove));
						((CartPromoViewHolder) holder).promoVerify.setTextSize(14);
						try {
							((CartPromoViewHolder) holder).promoEditTextWrapper.setError(null);
							if (((CartPromoViewHolder) holder).promoEditTextWrapper.getChildCount() == 2)
								((CartPromoViewHolder) holder).promoEditTextWrapper.getChildAt(1).setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case PROMO_CODE_REMOVE:
						((CartPromoViewHolder) holder).promoEditTextWrapper.setVisibility(View.VISIBLE);
						((CartPromoViewHolder) holder).promoSuccess.setVisibility(View.GONE);
						((CartPromoViewHolder) holder).promoVerify.setText(AppGlobals.getInstance().mainActivity.getString(R.string.apply));
						if (((CartPromoViewHolder) holder).promoEditTextWrapper.getError() != null) {
							((CartPromoViewHolder) holder).promoEditTextWrapper.setError(null);
						}
						((CartPromoViewHolder) holder).promoEditText.setText("");
						break;
				}
				((CartPromoViewHolder) holder).promoVerify.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The button's label decides the action. Apply sends the code,
						// lower-cased. Any other label, such as Remove after a success, clears the
						// coupon locally.
						if (((Button) v).getText().toString().equalsIgnoreCase(AppGlobals.getInstance().mainActivity.getString(R.string.apply))) {
							// An empty field shows the invalid-code error at once and sends no
							// request.
							if (((CartPromoViewHolder) holder).promoEditText.getText().toString().isEmpty()) {
								if (((CartPromoViewHolder) holder).promoEditTextWrapper.getChildCount() == 2)
									((CartPromoViewHolder) holder).promoEditTextWrapper.getChildAt(1).setVisibility(View.VISIBLE);
								((CartPromoViewHolder) holder).promoEditTextWrapper.setError(AppGlobals.getInstance().mainActivity.getString(R.string.invalid_promocode));
							} else {
								ApiRequests.getInstance().applyPromoCode(AppGlobals.getInstance().mainActivity, CartAdapter.this,
										Constants.RequestParam.PROMO_CODE_API, ((CartPromoViewHolder) holder).promoEditText.getText().
												toString().toLowerCase());
								try {
									InputMethodManager inputManager = (InputMethodManager) AppGlobals.getInstance().mainActivity.
											getSystemService(Context.INPUT_METHOD_SERVICE);

									// getCurrentFocus can return null. Any exception here is
									// caught, and the request has already been sent by then.
									inputManager.hideSoftInputFromWindow(AppGlobals.getInstance().mainActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							// Removing a coupon sends no request. A full refresh lets the summary
							// drop the discount and the promo row show an empty field.
							promo_code_state = PROMO_CODE_REMOVE;
							couponCodeAmount = 0;
							couponPercent = 0;
							notifyDataSetChanged();
						}

					}
				});
				break;
		}
	}

	@Override
	public int getItemCount() {
		return cartItemList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {

		try {
			// Titles are compared without regard to case. A null list, a null title or an
			// exception such as an index out of range all fall back to CART_ITEM.
			if (cartItemList != null && cartItemList.get(position).getTitle() != null) {
				if (cartItemList.get(position).getTitle().equalsIgnoreCase("Cart summery")) {
					return CART_SUMMERY;
				} else if (cartItemList.get(position).getTitle().equalsIgnoreCase("Promo Code")) {
					return CART_PROMO_CODE;
				}
				return CART_ITEM;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return CART_ITEM;
	}

	@Override
	public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam requestParam) {
		// The check keeps overlapping requests from calling show on an open dialog.
		if (progressDialog != null && !progressDialog.isShowing())
			progressDialog.show();
	}

	@Override
	public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam requestParam) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		// A null response becomes the text "null", which Gson parses to null, and the null check
		// below then skips all handling.
		ResponseBean responseBean = new Gson().fromJson(task.getJsonResponse() + "", ResponseBean.class);
		if (responseBean != null) {
			ResponseDetail responseDetail = responseBean.getResponse();
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			if (requestParam == Constants.RequestParam.DELETE_FROM_CART) {
				if (responseDetail.result.equalsIgnoreCase("success")) {
					try {
						ScreenData screenData = responseBean.screen_data;
						// Success also needs this exact status text, ignoring case. Any other
						// status leaves the cart unchanged on screen.
						if (screenData != null && screenData.getStatus().equalsIgnoreCase("Product deleted from cart.")) {
							//Showing deleted success message and decrementing cart count
							int cartCount = Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).getInt("CART_COUNT", 0);
							// The stored cart count is lowered by the task's quantity, defaulting
							// to 0. For example, a count of 5 with a deleted quantity of 2 leaves
							// 3.
							Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putInt("CART_COUNT", (cartCount - task.getQuantity())).apply();

							if (addedToWishlist) {
								// The wishlist entry copies the title, image, id and both prices,
								// with removeCommas applied to the prices, from the row at
								// tempWishlistPosition.
								WishlistDBHelper.getInstance(mContext).insert(new WishItemBean(cartItemList.get(tempWishlistPosition).getTitle(), cartItemList.get(tempWishlistPosition).getImage(),
										cartItemList.get(tempWishlistPosition).getItemId(), Utility.removeCommas(cartItemList.get(tempWishlistPosition).getActualPrice()),
										Utility.removeCommas(cartItemList.get(tempWishlistPosition).getPrice())));
								notifyDataSetChanged();
								Toast.makeText(AppGlobals.getInstance().mainActivity, "Added to wishList", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, "Product deleted from cart.", Toast.LENGTH_SHORT).show();
							}
							// Both branches then ask the fragment to rebuild the cart, which
							// replaces the rows through notifyDataSet.
							cartFragment.updateView();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(AppGlobals.getInstance().mainActivity, responseDetail.errorMsg, Toast.LENGTH_SHORT).show();
				}
			} else if (requestParam == Constants.RequestParam.UPDATE_QUANTITY) {
				if (responseDetail.result.equalsIgnoreCase("success")) {
					ScreenData screenData = responseBean.screen_data;
					if (screenData != null && screenData.getStatus().equalsIgnoreCase("Cart updated successfully.")) {
						// The subtotal was already moved by the spinner listener, so a full redraw
						// is enough for the summary to show it.
						notifyDataSetChanged();
					}
				} else {
					// a refused quantity: the cart is shown again as the server has it
					cartFragment.updateView();
				}
			} else if (requestParam == Constants.RequestParam.PROMO_CODE_API) {
				if (responseDetail.result.equalsIgnoreCase("success")) {
					ScreenData screenData = responseBean.screen_data;
					if (screenData != null) {
						CouponCode couponCode = screenData.getCoupon_data();
						// An is_percent of "1" marks a percentage coupon. For example, an amount
						// of "10" on a subtotal of 300 gives 30. Otherwise an amount of "50" is a
						// flat 50, and couponPercent is reset to 0 so that the summary keeps it as
						// it is.
						if (Integer.parseInt(couponCode.getIs_percent()) == 1) {
							couponPercent = Float.valueOf(couponCode.getAmount());
							couponCodeAmount = (couponPercent / 100) * cartTotal;
						} else {
							couponPercent = 0;
							couponCodeAmount = Float.valueOf(couponCode.getAmount());
						}
						promo_code_state = PROMO_CODE_SUCCESS;
						notifyDataSetChanged();
					}
				} else {
					// The coupon amounts are left as they were; only the promo row's state
					// changes.
					promo_code_state = PROMO_CODE_NOT_VALID;
					try {
						// The promo row is taken to be second to last in the list. Only that row
						// is refreshed to show the invalid-code error.
						if (getItemViewType(cartItemList.size() - 2) == CART_PROMO_CODE)
							notifyItemChanged(cartItemList.size() - 2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam requestParam) {
		// A failed request closes the dialog; a failed quantity change also shows the cart again
		// as the server has it, as the local quantity and subtotal already moved.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if (requestParam == Constants.RequestParam.UPDATE_QUANTITY)
			cartFragment.updateView();
	}

	/**
	 * This holds the product-row views from cart_items, looked up once so that a rebind only sets
	 * values.
	 */
	public class CartItemViewHolder extends RecyclerView.ViewHolder {
		TextView quantityText;
		Spinner quantitySpin;
		TextView deleteIcon;
		BaseImageView productImage;
		HtmlTextView productTitle;
		CurrencyTextView price, actual_price;
		TextView uploadImageButton;
		TextView product_size, product_color;
		LinearLayout productSizeLayout;
		View layoutView;
		RelativeLayout sizeColorLayout;

		public CartItemViewHolder(View view) {
			super(view);
			this.layoutView = view;
			quantityText = (TextView) view.findViewById(R.id.quantityText);
			quantitySpin = (Spinner) view.findViewById(R.id.quantity);
			deleteIcon = (TextView) view.findViewById(R.id.deleteIcon);
			productImage = (BaseImageView) view.findViewById(R.id.cartitemImage);
			productTitle = (HtmlTextView) view.findViewById(R.id.title);
			price = (CurrencyTextView) view.findViewById(R.id.price);
			actual_price = (CurrencyTextView) view.findViewById(R.id.actual_price);
			product_size = (TextView) view.findViewById(R.id.product_size);
			productSizeLayout = (LinearLayout) view.findViewById(R.id.productSizeLayout);
			product_color = (TextView) view.findViewById(R.id.product_color);
			sizeColorLayout = (RelativeLayout) view.findViewById(R.id.sizeColorLayout);
		}
	}

	/**
	 * totalAmountTextView and total_amount both look up R.id.total_amount, so they refer to the
	 * same view.
	 */
	public class CartSummaryViewHolder extends RecyclerView.ViewHolder {
		TextView subtotal_amount, promo_discount, service_tax, vat_tax, total_amount;
		View layoutView;
		TextView totalAmountTextView, summaryTextView;

		public CartSummaryViewHolder(View view) {
			super(view);
			this.layoutView = view;
			totalAmountTextView = (TextView) view.findViewById(R.id.total_amount);
			summaryTextView = (TextView) view.findViewById(R.id.summaryTextView);

			subtotal_amount = (TextView) view.findViewById(R.id.subtotal_amount);
			promo_discount = (TextView) view.findViewById(R.id.promo_discount);
			service_tax = (TextView) view.findViewById(R.id.service_tax);
			vat_tax = (TextView) view.findViewById(R.id.vat_tax);
			total_amount = (TextView) view.findViewById(R.id.total_amount);
		}
	}

	/**
	 * This holds the promo-row views from cart_promo_layout. The bind step chooses among them by
	 * promo_code_state.
	 */
	public class CartPromoViewHolder extends RecyclerView.ViewHolder {
		EditText promoEditText;
		TextInputLayout promoEditTextWrapper;
		View layoutView;
		Button promoVerify;
		TextView promoSuccess;

		public CartPromoViewHolder(View view) {
			super(view);
			this.layoutView = view;
			promoEditTextWrapper = (TextInputLayout) view.findViewById(R.id.promoEditTextWrapper);
			promoEditText = (EditText) view.findViewById(R.id.promoEditText);
			promoSuccess = (TextView) view.findViewById(R.id.promoSuccess);
			promoVerify = (Button) view.findViewById(R.id.promoVerify);
		}
	}

	/**
	 * This replaces the rows, subtotal and cart id but keeps the coupon and promo state.
	 */
	public void notifyDataSet(ArrayList<Cart_Bean> cartBeanList, float cartTotal, String cartId) {
		this.cartItemList = cartBeanList;
		this.cartId = cartId;
		this.cartTotal = cartTotal;
		// The full redraw rebinds the summary, which works any percentage coupon out again against
		// the new subtotal.
		notifyDataSetChanged();
	}
}

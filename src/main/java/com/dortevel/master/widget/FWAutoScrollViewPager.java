/*
 * Auto-scrolling image pager that, when attached, loads its pages from a view tag chosen by
 * jsonKey and sets its own height from the first page's image size. getMyJson fills items and, for
 * list_array only, builds the PageAdapter, starts a 5000 ms cyclic auto scroll and links the
 * circle indicator; onAttachedToWindow then scales the height to the screen width.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;

import catalog.widget.CustomCircleIndicator;
import catalog.widget.MyCustomAutoScroll;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.ComponentLayouts;
import com.dortevel.master.adapter.PageAdapter;
import com.dortevel.master.bean.Screen;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.base.ComponentHolder;

import java.util.List;

import org.json.JSONObject;

public class FWAutoScrollViewPager extends MyCustomAutoScroll {

	String text;
	/**
	 * Number of parent hops to the view whose tag carries the ComponentHolder; read from attribute
	 * index 1, default 0.
	 */
	int parentLevel;
	String  jsonKey;
	List<ComponentHolder> items;
	/**
	 * Both stay 0 unless the list_array branch reads the first page's image size.
	 */
	private int imageHeight=0;
	private int imageWidth=0;
	private Context context;

	public FWAutoScrollViewPager(Context context) {
		super(context);
	}

	public FWAutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		readAttributes(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getMyJson();
		
		try {
			Display display = AppGlobals.getInstance().mainActivity.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			// With no image height read, the screen height is used as the numerator of the ratio.
			if(imageHeight==0)
			{
				imageHeight=height;
			}
			
			// scale the height to the screen width keeping the image's aspect ratio
			imageHeight = Math.round(width * imageHeight/imageWidth);
			// Example: a 600 wide, 400 high image on a 1080-wide screen gives 1080 * 400 / 600 =
			// 720; with imageWidth 0 the integer division throws and is caught below, leaving the
			// height unchanged.
			this.getLayoutParams().height=imageHeight;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}

	public void getMyJson() {
		View v = this;
		for (int i = 0; i < this.parentLevel; i++) {
			v = (View) v.getParent();
		}
		try {
			// A null jsonKey throws here and is caught at the end, leaving items unset.
			if (this.jsonKey.equalsIgnoreCase("comp_array")) {
				Screen screen = (Screen) this.getTag();
				items = AppGlobals.getInstance().screenManager.loadComponents(screen.screenId, 0, false);
			} else if (this.jsonKey.equalsIgnoreCase("list")) {
				// Pages come directly from this view's own tag as a list of ComponentHolder.
				items = (List<ComponentHolder>) this.getTag();
			} else if (this.jsonKey.equalsIgnoreCase("list_array")) {
				ComponentHolder componentHolder = (ComponentHolder) v.getTag();
				items = AppGlobals.getInstance().screenManager.parseSubComponents(componentHolder.component.screenId,
						componentHolder.component.componentId,
						componentHolder.componentJsonObject
								.getJSONArray(this.jsonKey), "5");
				// A first page without a readable image size leaves the height as it is; the pages
				// are still shown.
				if(items.size()>0)
				{
					try {
						JSONObject imageJson=  items.get(0).componentJsonObject.getJSONObject("image");
						String heightText=imageJson.getString("height");
						String widthText=imageJson.getString("width");
						imageHeight=(int) Float.parseFloat(heightText);
						imageWidth=(int) Float.parseFloat(widthText);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				final PageAdapter pageAdapter = new PageAdapter(
						AppGlobals.getInstance().context, items);
				this.setAdapter(pageAdapter);
				
				// Pages advance every 5000 ms and wrap around after the last page.
				this.setInterval(5000);
			    this.setCycle(true);
			    this.setDirection(2);
			    this.startAutoScroll();
				// The indicator and pager are both looked up by id under the ancestor view v.
				CustomCircleIndicator indicator = (CustomCircleIndicator) v
						.findViewById(R.id.circle);
				final FWAutoScrollViewPager backgroundAutoScrollViewPager = (FWAutoScrollViewPager) v
						.findViewById(R.id.pager);
				backgroundAutoScrollViewPager
						.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
							}

							@Override
							public void onPageScrolled(int position,
									float positionOffset,
									int positionOffsetPixels) {
							}

							@Override
							public void onPageScrollStateChanged(int state) {
							}
						});
				if (indicator != null) {
					indicator.setViewPager(backgroundAutoScrollViewPager);
				}

				pageAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads indices 0, 1 and 3 of the TextViewPlus styleable; an exception leaves the defaults,
	 * and the array is recycled either way.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,ComponentLayouts.Styleables.TextViewPlus);
		try {
			this.text = a.getString(0);
			this.parentLevel=a.getInt(1, 0);
			this.jsonKey=a.getString(3);
		} catch (Exception e) {
		}
		a.recycle();
	}
}

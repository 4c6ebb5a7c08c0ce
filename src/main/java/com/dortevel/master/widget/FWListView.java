/*
 * Builds a list from component holders stored in the view's own tag, and turns item clicks into
 * app navigation. The layout attributes read at construction pick the mode. With a listType of
 * "nav_list", a NavigationAdapter is created once and refreshed on the UI thread after that; its
 * clicks open catalogue screens, tagged fragments or linked screens, then close the drawer. Any
 * other listType gets a ComponentListAdapter whose clicks with a non-zero link go to the screen
 * manager. getMyJson reads the tag on every call, so the tag must hold the list first. With
 * "list_array", onMeasure grows the list to its full content height.
 */
package com.dortevel.master.widget;

import android.app.Fragment;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import catalog.common.CatalogueGlobalSinglton;
import catalog.ui.fragment.CartFragment;
import catalog.ui.fragment.OrderFragment;
import catalog.ui.fragment.ProductInfo_Screen_new;
import catalog.ui.fragment.Screen_1_updated;
import catalog.ui.fragment.Screen_2;
import catalog.ui.fragment.Screen_3;
import catalog.utils.Utility;
import catalog.widget.CommonMergeFragment;

import com.google.gson.Gson;
import com.instappy.riyaz.tv.R;
import com.dortevel.master.adapter.ComponentListAdapter;
import com.dortevel.master.adapter.NavigationAdapter;
import com.dortevel.master.base.ActionHandler;
import com.dortevel.master.base.ComponentHolder;
import com.dortevel.master.bean.CatalogJsonBean;
import com.dortevel.master.bean.Component;
import com.dortevel.master.fragment.screen.Login_Fragment;
import com.dortevel.master.fragment.screen.Screen_14;
import com.dortevel.master.fragment.screen.Screen_16;
import com.dortevel.master.fragment.screen.Screen_19;
import com.dortevel.master.listener.ScrollListener;
import com.dortevel.master.global.AppGlobals;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the items, mode and adapter between calls of getMyJson. Both click listeners read the
 * items field at click time, so a later call that replaces items changes what an earlier listener
 * sees.
 */
public class FWListView extends ListView implements ActionHandler {

    /**
     * Declares no methods; an instance is only stored and returned by the accessors below.
     */
    public interface ImageChangeListener {
    }

    /**
     * textValue, parentDepth and listType come from styled attribute indices 0, 1 and 3. The
     * one-argument constructor skips readAttributes, so there they stay null, 0 and null.
     */
    String textValue;
    int parentDepth;
    String listType;
    /**
     * Filled from this view's tag in getMyJson; the clicked position indexes into it directly.
     */
    List<ComponentHolder> items;
    private boolean loaded = false;

    public ImageChangeListener getImageChangeListener() {
        return imageChangeListener;
    }

    public void setImageChangeListener(ImageChangeListener imageChangeListener) {
        this.imageChangeListener = imageChangeListener;
    }

    private ImageChangeListener imageChangeListener;

    public FWListView(Context context) {
        super(context);
        init();
    }

    public FWListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        init();
    }

    public FWListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        init();
    }

    private void init() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Kept so that a later nav_list call updates the existing NavigationAdapter instead of setting
     * a new one.
     */
    private NavigationAdapter adapter;

    /**
     * Reads the component list from the tag and binds it to an adapter chosen by listType. Any
     * exception thrown while binding, such as a tag of another type or a null listType, is caught
     * and only printed. Exceptions thrown later inside the click listeners are outside this try.
     */
    public void getMyJson() {
        View v = this;
        for (int i = 0; i < parentDepth; i++) {
            v = (View) v.getParent();
        }
        try {
            if (listType.equalsIgnoreCase("nav_list")) {
                items = (List<ComponentHolder>) getTag();
                // The first call creates, sets and notifies the adapter; later calls take the else
                // branch.
                if (adapter == null) {
                    adapter = new NavigationAdapter(AppGlobals.getInstance().mainActivity, items);
                    setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    // Later calls post updateItems to the main activity's UI thread, so the
                    // adapter changes there even if getMyJson runs on another thread.
                    AppGlobals.getInstance().mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.updateItems(items);
                        }
                    });
                }

                // A new listener replaces the previous one on each call.
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        ComponentHolder component = items.get(position);

                        // A value of "1" (case-insensitive) for is_link_to_catalogue switches the
                        // app into catalogue mode. A missing key gives an empty string, which does
                        // not match.
                        if (component.componentJsonObject.optString("is_link_to_catalogue")
                                .equalsIgnoreCase("1")) {

                            try {
                                // The nested catalogue_component string is parsed with Gson. A
                                // parse failure or a bad number anywhere in this block is
                                // swallowed, and the click then only closes the drawer.
                                CatalogJsonBean catalogJsonBean = new Gson().fromJson(component.componentJsonObject
                                                .optString("catalogue_component"),
                                        CatalogJsonBean.class);
                                if (catalogJsonBean != null) {
                                    // App id and type are stored in the catalogue singleton and in
                                    // preferences before any screen is shown. Integer.valueOf
                                    // throws on a non-numeric app type, which ends the block
                                    // before navigation.
                                    CatalogueGlobalSinglton.getInstance().appId = catalogJsonBean.getCatalogue_app_id();
                                    CatalogueGlobalSinglton.getInstance().appType = Integer.valueOf(catalogJsonBean.getApp_type());
                                    Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putString
                                            ("home_screen_id", catalogJsonBean.getHome_screen_id()).apply();

                                    Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putInt("APP_TYPE", Integer.valueOf(catalogJsonBean.getApp_type())).apply();

                                    Fragment fragment;

                                    Bundle bundle = new Bundle();
                                    bundle.putString("category_id", catalogJsonBean.getCategory_id());


                                    int fragmentType = 0;


                                    // Maps screen_type to an index. For example, "3" gives 2,
                                    // which later picks Screen_3, and an unknown string gives -1.
                                    // A null screen type throws in the string switch and lands in
                                    // the catch.
                                    switch (catalogJsonBean.getScreen_type()) {
                                        case "1":
                                            fragmentType = 0;
                                            break;
                                        case "2":
                                            fragmentType = 1;
                                            break;
                                        case "3":
                                            fragmentType = 2;
                                            break;
                                        case "4":
                                            fragmentType = 3;
                                            break;
                                        default:
                                            fragmentType = -1;
                                            break;
                                    }


                                    // Index 0 and the default branch both return the shared
                                    // Screen_1_updated instance, so an unknown screen type opens
                                    // that screen.
                                    switch (fragmentType) {
                                        case 0:
                                            fragment = Screen_1_updated.getInstance();
                                            break;
                                        case 1:
                                            fragment = new Screen_2();
                                            break;
                                        case 2:
                                            fragment = new Screen_3();
                                            break;
                                        case 3:
                                            fragment = new ProductInfo_Screen_new();
                                            break;
                                        default:
                                            fragment = Screen_1_updated.getInstance();
                                            break;
                                    }

                                    // Every catalogue screen receives the bean's category_id as
                                    // its only argument.
                                    fragment.setArguments(bundle);

                                    AppGlobals.getInstance().mainActivity.showFragment(fragment);
                                    // After the screen is shown, the menu is rebuilt from the
                                    // catalogue categories and isCatalogue is stored as true.
                                    AppGlobals.getInstance().mainActivity.updateMenu(Utility.getCategories());
                                    Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putBoolean("isCatalogue", true
                                    ).apply();


                                }
                            } catch (Exception ex) {
                            }


                        } else if (component.componentJsonObject.optBoolean("isCatalaogue")) {
                            // Components with isCatalaogue true are routed by catlaogue_tag.
                            // "Home" and "Login_Fragment" are handled directly; any other tag goes
                            // to Utility.createFragmentByClass together with the isMerge flag.
                            if (component.componentJsonObject.optString("catlaogue_tag").
                                    equalsIgnoreCase("Home")) {
                                int iHomeScreenId = AppGlobals.getInstance().preferences.getHomeScreenId();
                                // Navigation happens only for a positive stored home screen id;
                                // otherwise the click just closes the drawer.
                                if (iHomeScreenId > 0) {
                                    AppGlobals.getInstance().screenManager.navigateToScreen(iHomeScreenId,
                                            ActionHandler.NavigationMode.SCREEN_NAVIGATION_FORWARD
                                                    .ordinal(), true, 0, 0, true, "", null, true);
                                }
                            } else if (component.componentJsonObject.optString("catlaogue_tag").
                                    equalsIgnoreCase("Login_Fragment")) {
                                // The shared login instance is logged out of Facebook and reset to
                                // the title "Login" and flag 2. It then becomes the activity's
                                // current fragment and is shown.
                                Login_Fragment.getInstance().logoutFromFacebook();
                                Login_Fragment.getInstance().title = "Login";
                                Login_Fragment.getInstance().flag = 2;
                                AppGlobals.getInstance().mainActivity.currentFragment = Login_Fragment.getInstance();
                                AppGlobals.getInstance().mainActivity.showFragment(Login_Fragment.getInstance());
                            } else {
                                Fragment fragment = Utility.createFragmentByClass(component.componentJsonObject.optString("catlaogue_tag"),
                                        component.componentJsonObject.optBoolean("isMerge"));
                                // A Screen_2 result is not shown itself. IS_CHILD_CATEGORY decides
                                // the screen: "1" opens a new Screen_2 and any other value a
                                // Screen_3. Either way, screen_id is passed as category_id.
                                if (fragment instanceof Screen_2) {
                                    try {
                                        // getString throws when either key is missing; in that
                                        // case no screen opens and the trace is printed.
                                        String categoryId = component.componentJsonObject.getString("screen_id");
                                        String isChildCategory = component.componentJsonObject.getString("IS_CHILD_CATEGORY");
                                        if (categoryId != null) {
                                            Fragment categoryScreen = null;
                                            if (isChildCategory.equalsIgnoreCase("1")) {
                                                categoryScreen = new Screen_2();
                                            } else {
                                                categoryScreen = new Screen_3();
                                            }

                                            Bundle arguments = new Bundle();
                                            arguments.putString("category_id", categoryId);
                                            categoryScreen.setArguments(arguments);

                                            AppGlobals.getInstance().mainActivity.showFragment(categoryScreen);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (fragment instanceof CartFragment || fragment instanceof OrderFragment) {
                                    // Cart and orders need a logged-in user
                                    String loginStatus = Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).getString("email", "");
                                    // An empty stored email means no login. A toast is shown and
                                    // the login screen opens with FROM_FRAGMENT 0 instead of the
                                    // cart or orders.
                                    if (loginStatus.equalsIgnoreCase("")) {
                                        Utility.displayToastMessage(R.string.login_msg);
                                        Login_Fragment.getInstance().logoutFromFacebook();
                                        Login_Fragment.getInstance().title = "Login";
                                        Login_Fragment.getInstance().flag = 2;
                                        Bundle arguments = new Bundle();
                                        arguments.putInt("FROM_FRAGMENT", 0);
                                        Login_Fragment.getInstance().setArguments(arguments);
                                        AppGlobals.getInstance().mainActivity.showFragment(Login_Fragment.getInstance());
                                    } else {
                                        AppGlobals.getInstance().mainActivity.showFragment(fragment);
                                    }
                                } else if (fragment instanceof CommonMergeFragment) {
                                    // Screen_14, Screen_16 and Screen_19 get a fixed title and
                                    // flag 0 before being shown; other merge fragments are shown
                                    // as created.
                                    CommonMergeFragment commonMerge = (CommonMergeFragment) fragment;
                                    if (commonMerge instanceof Screen_14) {
                                        commonMerge.title = "Report Misconduct";
                                        commonMerge.flag = 0;
                                    } else if (commonMerge instanceof Screen_16) {
                                        commonMerge.title = "Help & Feedback";
                                        commonMerge.flag = 0;
                                    } else if (commonMerge instanceof Screen_19) {
                                        commonMerge.title = "Contact Us";
                                        commonMerge.flag = 0;
                                    }

                                    AppGlobals.getInstance().mainActivity.showFragment(fragment);

                                } else {
                                    AppGlobals.getInstance().mainActivity.showFragment(fragment);
                                }
                            }
                        } else {
                            // Without catalogue flags, checks run in order: the Contact Us,
                            // Feedback and Report Misconduct titles (each only when its preference
                            // flag is positive), then linkto_screenid, then linkto_type. A missing
                            // linkto_screenid reads as 0. Because && stops at a non-positive flag,
                            // the title is read only when that flag is positive.
                            int linkTO = component.componentJsonObject.optInt("linkto_screenid");
                            if (AppGlobals.getInstance().preferences.getContactUsFlag() > 0
                                    && component.componentJsonObject.optJSONObject("title").optString("text")
                                    .equalsIgnoreCase("Contact Us")) {
                                Fragment fragment = Utility.createFragmentByClass(
                                        Screen_19.class
                                                .getSimpleName(), true);
                                CommonMergeFragment commonMerge = (CommonMergeFragment) fragment;
                                commonMerge.title = "Contact Us";
                                commonMerge.flag = 0;
                                AppGlobals.getInstance().mainActivity.showFragment(fragment);
                            } else if (AppGlobals.getInstance().preferences.getFeedbackFlag() > 0
                                    && component.componentJsonObject.optJSONObject("title")
                                    .optString("text")
                                    .equalsIgnoreCase("Feedback")) {
                                Fragment fragment = Utility.createFragmentByClass(
                                        Screen_16.class
                                                .getSimpleName(), true);
                                AppGlobals.getInstance().mainActivity.showFragment(fragment);

                                CommonMergeFragment commonMerge = (CommonMergeFragment) fragment;
                                commonMerge.title = "Help & Feedback";
                                commonMerge.flag = 0;

                            } else if (AppGlobals.getInstance().preferences.getReportMisconductFlag() > 0
                                    && component.componentJsonObject.optJSONObject("title")
                                    .optString("text")
                                    .equalsIgnoreCase("Report Misconduct")) {
                                Fragment fragment = Utility.createFragmentByClass(
                                        Screen_14.class
                                                .getSimpleName(), true);
                                AppGlobals.getInstance().mainActivity.showFragment(fragment);

                                CommonMergeFragment commonMerge = (CommonMergeFragment) fragment;
                                commonMerge.title = "Report Misconduct";
                                commonMerge.flag = 0;
                            } else if (linkTO > 0) {
                                // Navigates forward to the linked screen id, with the same
                                // arguments as the Home navigation above.
                                AppGlobals.getInstance().screenManager.navigateToScreen(linkTO, ActionHandler.NavigationMode.SCREEN_NAVIGATION_FORWARD
                                        .ordinal(), true, 0, 0, true, "", null, true);
                            } else {
                                int link_type = component.componentJsonObject.optInt("linkto_type");

                                if (link_type > 0) {
                                    try {
                                        // linkto_type is passed as the screen id with a final
                                        // argument of false, unlike the other calls; any exception
                                        // is ignored.
                                        AppGlobals.getInstance().screenManager.navigateToScreen(link_type, ActionHandler.NavigationMode.SCREEN_NAVIGATION_FORWARD
                                                .ordinal(), true, 0, 0, true, "", null, false);

                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }

                        // Runs after each branch that returns normally, so an open start-edge
                        // drawer closes after navigation.
                        if (AppGlobals.getInstance()
                                .mainActivity.drawerLayout.isDrawerOpen(Gravity.START)) {
                            AppGlobals.getInstance().mainActivity.drawerLayout.closeDrawers();
                        }
                    }
                });
            } else {
                // In any mode other than nav_list, dividers are removed and the tag must be an
                // ArrayList of ComponentHolder. A new ComponentListAdapter is set on every call.
                setDividerHeight(0);
                items = (ArrayList<ComponentHolder>) getTag();

                setAdapter(new ComponentListAdapter(items));


                // Replaces any earlier scroll listener with a ScrollListener built from this
                // view's context.
                setOnScrollListener(new ScrollListener(getContext()));
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Component component = items.get(position).component;
                        // Only a non-zero linkTO navigates. The clicked component's screenId and
                        // componentId go along with it, and the third argument is false here.
                        if (component.linkTO != 0) {
                            AppGlobals.getInstance().screenManager.navigateToScreen(component.linkTO, ActionHandler.NavigationMode.SCREEN_NAVIGATION_FORWARD
                                    .ordinal(), false, component.screenId, component.componentId, true, "", null, true);
                        }

                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads indices 0, 1 and 3 of the TextViewPlus styleable. A failure is swallowed and leaves
     * the fields at their defaults; recycle runs either way.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                com.dortevel.master.ComponentLayouts.Styleables.TextViewPlus);

        try {

            textValue = attributes.getString(0);
            parentDepth = attributes.getInt(1, 0);
            listType = attributes.getString(3);

        } catch (Exception e) {

        }

        attributes.recycle();
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // A null listType (the one-argument constructor) measures as usual. MeasureSpec keeps the
        // top two bits for the mode, so the size must fit in 30 bits. Integer.MAX_VALUE >> 2 is
        // 536870911, which fits.
        if ("list_array".equalsIgnoreCase(listType)) {
            // Measure at full content height so the list does not scroll on its own
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                            MeasureSpec.AT_MOST));
            // Writing the measured height into the layout params makes the parent lay the list out
            // at that full height.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = getMeasuredHeight();
        } else {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

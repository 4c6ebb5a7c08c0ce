/*
 * Drives screen-to-screen navigation and builds screens and components by reflection, either from
 * rows of the local component database or from JSON arrays. navigateToScreen picks a screen by id
 * and builds it from its database row (loadScreenFromDb, createScreen) or from the class named
 * after the id. It then adjusts parentId and the back-stack flag from the types of the current and
 * new screens and hands the screen to the main activity's showScreen. Network loads go through the
 * global data fetcher, and their results come back as Messages to handleUiMessage, which updates
 * the current screen on the UI thread. The currentScreen field steers nearly every method. Most
 * loaders replace the dbHelper field with a fresh ComponentDatabase, so code that navigates while
 * holding a database keeps its own reference to close.
 */
package com.dortevel.master.navigation;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import catalog.common.CatalogueGlobalSinglton;
import catalog.ui.fragment.ProductInfo_Screen_new;
import catalog.ui.fragment.Screen_1_updated;
import catalog.ui.fragment.Screen_2;
import catalog.ui.fragment.Screen_3;
import catalog.utils.Utility;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.instappy.riyaz.tv.R;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.base.ActionHandler;
import com.dortevel.master.base.BaseScreen2;
import com.dortevel.master.base.BaseListScreen;
import com.dortevel.master.core.RequestConfig;
import com.dortevel.master.base.BasicScreen;
import com.dortevel.master.base.ComponentHolder;
import com.dortevel.master.database.ComponentDatabase;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.util.AppUtils;
import com.dortevel.master.bean.CatalogJsonBean;
import com.dortevel.master.fragment.component.Component_Unknown;
import com.dortevel.master.fragment.screen.ScreenFragmentSplash;
import com.dortevel.master.fragment.screen.Screen_17;
import com.dortevel.master.fragment.screen.Screen_21;
import com.dortevel.master.fragment.screen.Screen_Unknown;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All shared state other than its two fields is reached through the AppGlobals singleton: the main
 * activity, context, preferences, data fetcher, tracker and the loading and no-internet views.
 */
public class ScreenNavigator implements ActionHandler {

	/**
	 * Public so that other code can read and replace it. Every branch of handleUiMessage is
	 * skipped while it is null, and navigateToScreen only touches the back stack when it is set.
	 */
	public BasicScreen currentScreen;
	/**
	 * Reassigned to a new instance by loadScreenFromDb, loadComponents, loadAllComponents,
	 * refreshScreenProperties, refreshDirtyScreen and retryLoading, so its value after any of
	 * those calls is that method's helper.
	 */
	ComponentDatabase dbHelper;

	/**
	 * A retry, or preferences reporting that no data is loaded yet, shows the splash screen.
	 * Otherwise the menu is cleared with null and the initial screen opens straight away.
	 */
	public void showSplash(boolean isRetry) {

		if (isRetry || !AppGlobals.getInstance().preferences.isDataLoaded()) {
			currentScreen = new ScreenFragmentSplash();
			// The splash is shown with no navigation mode and is added to the back stack.
			AppGlobals.getInstance().mainActivity.showScreen(currentScreen,
					NavigationMode.SCREEN_NAVIGATION_NONE.ordinal(), true);
		} else {
			AppGlobals.getInstance().mainActivity.updateMenu(null);
			openInitialScreen();
		}
	}

	/**
	 * An initial screen id of 0 means none is configured, so the home screen row from the database
	 * is used. Any other id is opened directly.
	 */
	public void openInitialScreen() {

		int initialScreen = AppGlobals.getInstance().preferences.getInitialScreenId();

		if (initialScreen == 0) {
			// A local helper: the navigation below replaces the field, and this one must still close.
			ComponentDatabase dbHelper = new ComponentDatabase(AppGlobals.getInstance().context);

			try {
				dbHelper.open();

				Cursor cursor = dbHelper.getHomeScreen();

				int screenID = cursor.getInt(ScreenColumn.COLUMN_SCREEN_ID.ordinal());

				// Caller ids 0 and 0 mean no component opened this screen. The final true makes
				// navigateToScreen build the screen from its database row.
				navigateToScreen(screenID, NavigationMode.SCREEN_NAVIGATION_FORWARD.ordinal(), false, 0, 0, true, "",
						null, true);
				try {
					showRatingDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}

			dbHelper.close();

		} else {
			// The initial screen is loaded only when nothing is current. Its type then picks the
			// build path: a BaseScreen2 is built from the database, and anything else comes from
			// the class named by the id itself, so an id of 17 gives Screen_17.
			if (currentScreen == null)
				currentScreen = loadScreenFromDb(initialScreen);
			navigateToScreen(initialScreen, NavigationMode.SCREEN_NAVIGATION_FORWARD.ordinal(), false, 0, 0, true, "",
					null, currentScreen instanceof BaseScreen2);
		}
	}

	/**
	 * Does nothing once the app is marked rated. The first call only records the current time as
	 * the start of the waiting period, so the prompt cannot appear before a full interval has
	 * passed.
	 */
	private void showRatingDialog() {
		if (!AppGlobals.getInstance().preferences.isAppRated()) {
			int ratingInterval = AppGlobals.getInstance().preferences.getRatingInterval();

			long lastPrompt = AppGlobals.getInstance().preferences.getRatingPromptTime();

			if (lastPrompt == 0) {
				lastPrompt = System.currentTimeMillis();
				AppGlobals.getInstance().preferences.setRatingPromptTime(lastPrompt);
			}

			long now = System.currentTimeMillis();

			// The interval is doubled and turned into milliseconds. With a ratingInterval of 3,
			// the prompt waits 6 days, which is 518,400,000 ms. The 2L keeps the product in long
			// arithmetic so it cannot overflow an int.
			if ((now - lastPrompt) > (ratingInterval * 2L * 24 * 60 * 60 * 1000)) {
				// The time is stored before the dialog shows, so both buttons restart the waiting
				// period. Only the positive button stops future prompts.
				AppGlobals.getInstance().preferences.setRatingPromptTime(now);
				AppGlobals.getInstance().preferences.onRatingPromptShown();

				AlertDialog.Builder builder = new AlertDialog.Builder(AppGlobals.getInstance().mainActivity);

				builder.setTitle(AppGlobals.getInstance().context.getResources().getString(R.string.title_for_rating_app));
				builder.setMessage(AppGlobals.getInstance().context.getResources().getString(R.string.msg_for_rating_app));
				builder.setPositiveButton(AppGlobals.getInstance().context.getResources().getString(R.string.Rate_button),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Opens the store page for this package. The NEW_TASK flag lets
								// the start work when the context used is not an Activity.
								Intent rateIntent = new Intent(Intent.ACTION_VIEW);
								rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								rateIntent.setData(Uri.parse("market://details?id="
										+ AppGlobals.getInstance().mainActivity.getPackageName()));
								AppGlobals.getInstance().context.startActivity(rateIntent);
								AppGlobals.getInstance().preferences.setAppRated(true);

							}
        });

				builder.setNegativeButton(AppGlobals.getInstance().context.getResources().getString(R.string.rate_later), null);

				// The dialog cannot be dismissed by back or an outside tap, so the user must pick
				// Rate or Later. Later has a null listener and only closes the dialog.
				builder.setCancelable(false);
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	/**
	 * Pops or checks the back stack, builds the screen and reports one that is unknown. It then
	 * checks the network for screens without local data, sets parentId and the stack flag, shows
	 * the screen, and finally follows the skip_to value of the component that opened it.
	 */
	public void navigateToScreen(int screenId, int navigationMode, boolean popTillScreen, int calledByScreenId,
			int calledByComponentId, boolean calledByComponent, String notId, JSONObject notJsonObject,
			Boolean loadFromDB) {
		// Set to 1 when the top back-stack entry already carries this screen id. In that case
		// showScreen is not called again, though the skip_to lookup still runs.
		int screenFound = 0;
		if (currentScreen != null) {
			if (popTillScreen) {
				// A null name with the inclusive flag pops every entry, which clears the whole
				// back stack before the new screen is shown.
				AppGlobals.getInstance().mainActivity.getFragmentManager().popBackStack(null,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} else {
				int stackEntryCount = AppGlobals.getInstance().mainActivity.getFragmentManager().getBackStackEntryCount();

				if (stackEntryCount > 0) {
					// Back-stack entries are matched by name against the id as text, so screen 17
					// matches an entry named "17" in any letter case.
					if (AppGlobals.getInstance().mainActivity.getFragmentManager().getBackStackEntryAt(stackEntryCount - 1)
							.getName().equalsIgnoreCase("" + screenId)) {
						screenFound = 1;
					}
				}
			}

			if (currentScreen instanceof BaseScreen2) {
				if (((BaseScreen2) currentScreen).isByPassScreen) {

				}
			}
		}

		BasicScreen screen = null;

		// The database path takes the class from the row's screen type. The other path names the
		// class after the id and sets hasData to 1, so the offline check further down never blocks
		// it.
		if (loadFromDB) {
			screen = loadScreenFromDb(screenId);
		} else {
			try {
				screen = (BasicScreen) Class.forName(screenClassName(screenId)).newInstance();
				screen.hasData = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// a screen that could not be built (no class for it, its type is no BaseScreen2, or the database failed)
		if (screen == null) {
			screen = new Screen_Unknown();
		}

		// The caller ids are kept on the screen and are also the key for the skip_to lookup at the
		// end of this method.
		screen.calledByScreenId = calledByScreenId;
		screen.calledByComponentId = calledByComponentId;
		screen.calledByComponent = calledByComponent;

		// An unsupported screen only gets an alert. It is not shown, and the skip_to lookup below
		// is not run for it.
		if (screen instanceof Screen_Unknown) {
			new android.app.AlertDialog.Builder(AppGlobals.getInstance().mainActivity).setTitle("")
					.setMessage("This screen is not supported in current version. Please update your app.")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
							// nothing to do here as if now
        }
					}).setIcon(android.R.drawable.ic_dialog_alert).show();
		} else {

			// Stays true unless the current screen is a BaseListScreen that is not the splash and
			// the parent rules below do not apply. In that case the new screen is shown without a
			// back-stack entry.
			boolean addToStack = true;
			if (screenFound == 0) {
				// parentId is overwritten with the current screen's id only when both screens are
				// BaseScreen2 and the new one already has a nonzero parentId.
				if (currentScreen != null && currentScreen instanceof BaseScreen2 && screen instanceof BaseScreen2
						&& screen.parentId != 0) {
					screen.parentId = currentScreen.screenId;
				} else {
					if (!(currentScreen instanceof ScreenFragmentSplash) && (currentScreen instanceof BaseListScreen)) {
						addToStack = false;
					}
				}

				// A screen whose hasData is not 1 needs the network. When offline it gets an alert
				// and is not shown.
				if (screen.hasData != 1 && !AppUtils.isNetworkAvailable(AppGlobals.getInstance().context)) {
					new android.app.AlertDialog.Builder(AppGlobals.getInstance().mainActivity)
							.setTitle("Alert")
							.setMessage(
									AppGlobals.getInstance().mainActivity.getResources().getString(R.string.internet_not_available))
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
									// nothing to do here as if now
            }
							}).setIcon(android.R.drawable.ic_dialog_alert).show();

				} else {
					if (screen != null) {
						// A second pass over the parent rules. Here a BaseListScreen current
						// screen also passes its id to a BaseScreen2, and the stack flag is
						// cleared only when neither parent rule applies.
						if (screen.parentId != 0 && currentScreen != null) {

							if ((currentScreen instanceof BaseListScreen) && screen instanceof BaseScreen2) {
								screen.parentId = currentScreen.screenId;
							} else {
								if (currentScreen instanceof BaseScreen2 && screen instanceof BaseScreen2) {
									screen.parentId = currentScreen.screenId;
								} else {
									if (!(currentScreen instanceof ScreenFragmentSplash)) {
										if (currentScreen instanceof BaseListScreen) {
											addToStack = false;
										}
									}
								}
							}

						}

						AppGlobals.getInstance().mainActivity.showScreen(screen, navigationMode, addToStack);
					}
				}
			}

			ComponentDatabase dbHelper = null;
			try {
				// This reuses the dbHelper field as it stands; a new instance is made only when
				// no database method has run yet. The local keeps the one opened here for the
				// close below, as the nested navigation replaces the field.
				if (this.dbHelper == null) {
					this.dbHelper = new ComponentDatabase(AppGlobals.getInstance().context);
				}
				dbHelper = this.dbHelper;
				dbHelper.open();

				// Finds the component that opened this screen. If its skip_to column is, say, 34,
				// screen 34 is opened at once from the database. The nested call passes caller ids
				// 0 and 0, so its own lookup searches for component 0 of screen 0.
				Cursor cursor = dbHelper.getComponent(calledByScreenId, calledByComponentId);
				if (cursor.moveToFirst()) {
					if (cursor.getInt(ComponentColumn.COLUMN_SKIP_TO.ordinal()) > 0) {
						navigateToScreen(cursor.getInt(ComponentColumn.COLUMN_SKIP_TO.ordinal()),
								NavigationMode.SCREEN_NAVIGATION_FORWARD.ordinal(), false, 0, 0, true, "", null,
								true);

					}

				}

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				try {
					dbHelper.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A missing row gives a Screen_Unknown carrying a message. Any exception, including one from
	 * createScreen, leaves null as the result, which navigateToScreen turns into Screen_Unknown.
	 */
	public BasicScreen loadScreenFromDb(int screenId) {
		BasicScreen screen = null;
		dbHelper = new ComponentDatabase(AppGlobals.getInstance().context);
		try {
			dbHelper.open();
			Cursor cursor = dbHelper.getScreen(screenId);

			if (cursor.getCount() > 0)
				screen = createScreen(cursor);
			else {
				screen = new Screen_Unknown();
				// For screen 5 the properties read " screenId = 5 not found".
				screen.screenProperties = " screenId = " + screenId + " not found";
				screen.initializeScreen();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}

		return screen;
	}

	/**
	 * Builds the stored components of one screen under one parent. An empty top-level result
	 * starts a network load at offset 0 and returns the empty list, and the data arrives later
	 * through handleUiMessage.
	 */
	public List<ComponentHolder> loadComponents(int screenId, int parentId, boolean requested) {
		List<ComponentHolder> componentList = new ArrayList<ComponentHolder>();
		dbHelper = new ComponentDatabase(AppGlobals.getInstance().context);
		try {
			dbHelper.open();
			Cursor cursor = dbHelper.getComponents(screenId, parentId);

			// createComponent reads the cursor's current row, so the loop moves the cursor itself
			// from the first row until it passes the last.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				componentList.add(createComponent(cursor));
				cursor.moveToNext();
			}
			cursor.close();

			if ((componentList.size() == 0) && (parentId == 0)) {

				// A screen id of -1 with no components restarts the app: the activity finishes and
				// a new MainActivity is started in its place.
				if (screenId != -1) {
					loadScreenData(screenId, 0, requested);
				} else {

					AppGlobals.getInstance().mainActivity.finish();
					AppGlobals.getInstance().mainActivity.startActivity(
							new Intent(AppGlobals.getInstance().mainActivity, MainActivity.class));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dbHelper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return componentList;
	}

	/**
	 * Unlike the other loaders this has no try block, so a database exception reaches the caller
	 * before close is called.
	 */
	public List<ComponentHolder> loadAllComponents() {
		List<ComponentHolder> componentList = new ArrayList<ComponentHolder>();
		dbHelper = new ComponentDatabase(AppGlobals.getInstance().context);
		dbHelper.open();
		Cursor cursor = dbHelper.getAllComponents();

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			componentList.add(createComponent(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		dbHelper.close();

		return componentList;
	}

	/**
	 * Re-reads only the stored JSON of the current screen. updateView runs even when the row is
	 * missing, and then the screen keeps its old properties.
	 */
	private void refreshScreenProperties(int screenID) {

		dbHelper = new ComponentDatabase(AppGlobals.getInstance().context);

		try {
			dbHelper.open();
			Cursor cursor = dbHelper.getScreen(screenID);

			if (cursor.getCount() > 0) {
				currentScreen.screenProperties = cursor.getString(ScreenColumn.COLUMN_SCREEN_JSON.ordinal());
			}

			currentScreen.updateView();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			dbHelper.close();
		}
	}

	/**
	 * The class comes from the row's screen type, not its id, and all row fields are copied before
	 * initializeScreen so that it can read them. A class that is not a BaseScreen2 fails at the
	 * casts with a ClassCastException, which no catch here handles. loadScreenFromDb then returns
	 * null.
	 */
	public BasicScreen createScreen(Cursor cursor) {
		BasicScreen screen = null;
		// Only the first row is used, whatever the cursor's position was.
		cursor.moveToFirst();

		try {
			screen = (BasicScreen) Class.forName(screenClassName(cursor.getInt(ScreenColumn.COLUMN_SCREEN_TYPE.ordinal()))).newInstance();
			screen.parentId = cursor.getInt(ScreenColumn.COLUMN_PARENT_ID.ordinal());
			screen.screenId = cursor.getInt(ScreenColumn.COLUMN_SCREEN_ID.ordinal());
			screen.screenType = cursor.getInt(ScreenColumn.COLUMN_SCREEN_TYPE.ordinal());
			screen.childCount = cursor.getInt(ScreenColumn.COLUMN_SCREEN_CHILD_COUNT.ordinal());
			screen.tag = cursor.getString(ScreenColumn.COLUMN_TAG.ordinal());
			screen.dirtyFlag = cursor.getInt(ScreenColumn.COLUMN_DIRTY_FLAG.ordinal());
			screen.timeStamp = cursor.getString(ScreenColumn.COLUMN_TIMESTAMP.ordinal());
			screen.hasData = cursor.getInt(ScreenColumn.COLUMN_SCREEN_HAS_DATA.ordinal());
			screen.screenProperties = cursor.getString(ScreenColumn.COLUMN_SCREEN_JSON.ordinal());

			((BaseScreen2) screen).isByPassScreen = cursor.getInt(ScreenColumn.COLUMN_IS_BYPASS.ordinal()) == 1;
			// True only when the pagination column reads "cof", in any letter case.
			screen.pagination = cursor.getString(ScreenColumn.COLUMN_PAGINATION.ordinal()).equalsIgnoreCase("cof");
			((BaseScreen2) screen).containsAdd = cursor.getInt(ScreenColumn.COLUMN_IS_CONTAINS_ADD.ordinal()) == 1;
			try {
				// A failure while initializing is logged, and the screen is still returned with
				// its copied fields.
				screen.initializeScreen();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (ClassNotFoundException e) {

			e.printStackTrace();
			// For a missing type 99 the properties read " screenType  Screen_99 not found".
			screen = new Screen_Unknown();
			screen.screenProperties = " screenType  Screen_"
					+ cursor.getInt(ScreenColumn.COLUMN_SCREEN_TYPE.ordinal())
					+ " not found";
			screen.initializeScreen();

		} catch (InstantiationException e) {
			// These two cases leave the screen null, because newInstance failed before the
			// assignment.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return screen;
	}

	/**
	 * Uses the cursor's current row without moving it. Fields are copied before
	 * initializeComponent so that it can use them. loadComponents and getFavorites add the result
	 * as it is, so a null from the instantiation failures below enters their lists.
	 */
	public ComponentHolder createComponent(Cursor cursor) {
		ComponentHolder component = null;

		try {
			component = (ComponentHolder) Class.forName(componentClassName(cursor)).newInstance();
			component.component.screenId = cursor.getInt(ComponentColumn.COLUMN_SCREEN_ID.ordinal());
			component.component.componentId = cursor.getInt(ComponentColumn.COLUMN_COMPONENT_ID.ordinal());
			component.component.componentType = cursor.getInt(ComponentColumn.COLUMN_COMPONENT_TYPE.ordinal());
			component.component.tag = cursor.getString(ComponentColumn.COLUMN_TAG.ordinal());
			component.component.linkTO = cursor.getInt(ComponentColumn.COLUMN_COMPONENT_LINK_TO.ordinal());
			component.component.timeStamp = cursor.getLong(ComponentColumn.COLUMN_TIMESTAMP.ordinal());
			component.componentProperties = cursor.getString(ComponentColumn.COLUMN_COMPONENT_JSON.ordinal());
			component.component.skipTO = cursor.getInt(ComponentColumn.COLUMN_SKIP_TO.ordinal());
			component.component.islinked_to_catalogue = cursor.getInt(ComponentColumn.COLUMN_IS_LINKED_TO_CATALOGUE.ordinal());
			component.component.catalogue_component = cursor.getString(ComponentColumn.COLUMN_CATALOGUE_COMPONENT.ordinal());

			component.initializeComponent();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			component = new Component_Unknown();
			// For a missing type 99 the properties hold "99", and the JSON becomes
			// {"unknown_comp":{"text":"unknown component 99"}}.
			component.componentProperties = "" + cursor.getInt(ComponentColumn.COLUMN_COMPONENT_TYPE.ordinal());

			JSONObject unknowncomp = new JSONObject();
			JSONObject unknowncomptext = new JSONObject();

			try {
				unknowncomptext.put("text",
						"unknown component " + cursor.getInt(ComponentColumn.COLUMN_COMPONENT_TYPE.ordinal()));
				unknowncomp.put("unknown_comp", unknowncomptext);

				component.componentJsonObject = unknowncomp;

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			component.initializeComponent();

		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return component;
	}

	/**
	 * Every entry is given the same SubComponent_ class, named from the parent's type rather than
	 * from the entry. screenId and componentId are set after initializeComponent, and componentId
	 * takes the parent's id.
	 */
	public List<ComponentHolder> parseSubComponents(int screenId, int parentId, JSONArray subComponents,
			String parentComponentType) {

		List<ComponentHolder> componentList = new ArrayList<ComponentHolder>();

		if (subComponents != null) {
			for (int i = 0; i < subComponents.length(); i++) {
				ComponentHolder component = null;
				try {
					JSONObject subComponentJson = subComponents.getJSONObject(i);
					String compClassName;

					try {
						compClassName = subComponentClassFor(parentComponentType);
						component = (ComponentHolder) Class.forName(compClassName).newInstance();
						component.componentJsonObject = subComponentJson;

						try {
							// A missing or non-integer "linkto_screenid" leaves linkTO at its
							// default.
							component.component.linkTO = subComponentJson.getInt("linkto_screenid");
						} catch (Exception e) {
						}

						component.initializeComponent();

						component.component.screenId = screenId;
						component.component.componentId = parentId;
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
						component = new Component_Unknown();
						// The fallback text names the class for the entry's own "sub_comp_type". A
						// type of "5" gives " sub
						// com.dortevel.master.fragment.sub.component.SubComponent_5".
						component.componentProperties = " sub "
								+ subComponentClassFor(subComponentJson.getString("sub_comp_type"));

						component.initializeComponent();
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					// An entry that is not a JSON object leaves the component null, so the entry
					// is skipped.
					e.printStackTrace();
				}

				if (component != null) {
					componentList.add(component);
				}
			}
		}

		return componentList;
	}

	/**
	 * Follows the same steps as parseSubComponents but uses Component_ classes, again named from
	 * the parent type for every entry.
	 */
	public List<ComponentHolder> parseComponents(int screenId, int parentId, JSONArray subComponents,
			String parentComponentType) {

		List<ComponentHolder> componentList = new ArrayList<ComponentHolder>();

		if (subComponents != null) {
			for (int i = 0; i < subComponents.length(); i++) {
				ComponentHolder component = null;
				try {
					JSONObject subComponentJson = subComponents.getJSONObject(i);
					String compClassName;

					try {
						compClassName = componentClassFor(parentComponentType);
						component = (ComponentHolder) Class.forName(compClassName).newInstance();
						component.componentJsonObject = subComponentJson;

						try {
							component.component.linkTO = subComponentJson.getInt("linkto_screenid");
						} catch (Exception e) {
						}

						component.initializeComponent();

						component.component.screenId = screenId;
						component.component.componentId = parentId;
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
						component = new Component_Unknown();
						component.componentProperties = " sub "
								+ componentClassFor(subComponentJson.getString("sub_comp_type"));

						component.initializeComponent();
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (component != null) {
					componentList.add(component);
				}
			}
		}

		return componentList;
	}

	/**
	 * Screen classes must match this pattern exactly: 17 gives
	 * com.dortevel.master.fragment.screen.Screen_17.
	 */
	public String screenClassName(int screenType) {
		return "com.dortevel.master.fragment.screen.Screen_" + screenType;
	}

	/**
	 * The component type column picks the class, so type 42 gives Component_42.
	 */
	public String componentClassName(Cursor cursor) {
		return "com.dortevel.master.fragment.component.Component_"
				+ cursor.getInt(ComponentColumn.COLUMN_COMPONENT_TYPE.ordinal());
	}

	/**
	 * The type text is appended as given, so it must exactly match a class suffix for
	 * Class.forName to find it.
	 */
	public String componentClassFor(String type) {
		return "com.dortevel.master.fragment.component.Component_" + type;
	}

	public String subComponentClassFor(String type) {
		return "com.dortevel.master.fragment.sub.component.SubComponent_" + type;
	}

	/**
	 * May be called from any thread, because the work is posted to the UI thread. message.what is
	 * compared with MessageType ordinals, and message.obj carries the RequestConfig of the
	 * finished request.
	 */
	public void handleUiMessage(final Message message) {
		AppGlobals.getInstance().mainActivity.runOnUiThread(new Runnable() {
			public void run() {

				int messageType = message.what;
				RequestConfig requestConfig = (RequestConfig) message.obj;

				if (currentScreen != null) {
					// Screen_17 ignores screen updates. A response for the current screen hides
					// both progress views, clears the component list when the dirty flag is
					// nonzero so the reload replaces the old items, and then re-reads the screen
					// JSON. A response for another screen only redraws the current one.
					if (messageType == MessageType.SCREEN_DATA_UPDATE.ordinal()) {
						if (!(currentScreen instanceof Screen_17)) {

							if (currentScreen.screenId == requestConfig.screenId) {
								AppGlobals.getInstance().progressView.setVisibility(View.GONE);
								AppGlobals.getInstance().loadingView.setVisibility(View.GONE);

								try {
									if (currentScreen.dirtyFlag != 0) {
										currentScreen.componentList.clear();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								refreshScreenProperties(currentScreen.screenId);
							} else {
								currentScreen.updateView();
							}
						}
					}

					// The splash redraws itself. Other screens, except Screen_17, check their own
					// dirty flag through refreshDirtyScreen.
					if (messageType == MessageType.SCREEN_DIRTY_FINISHED.ordinal()) {
						if (currentScreen instanceof ScreenFragmentSplash) {
							currentScreen.updateView();
						} else {
							if (!(currentScreen instanceof Screen_17)) {
								refreshDirtyScreen();
							}
						}
					}

					if (messageType == MessageType.SEARCH_DATA_UPDATE.ordinal()) {
						if (currentScreen instanceof Screen_17) {
							AppGlobals.getInstance().progressView.setVisibility(View.GONE);
							AppGlobals.getInstance().loadingView.setVisibility(View.GONE);

							((Screen_17) AppGlobals.getInstance().screenManager.currentScreen).onDataReceive(
									requestConfig.response, requestConfig.requestParam);
						}
					}

					if (messageType == MessageType.DYNAMIC_FORMRESULT.ordinal()) {
						if (currentScreen instanceof Screen_21) {
							((Screen_21) currentScreen).result(message.arg1);
						}
					}

					if (messageType == MessageType.COMPONENT_DATA_UPDATE.ordinal()) {

						// The view's tag must hold its ComponentHolder. The response's "data"
						// object is passed on as text, and any failure is only logged.
						ComponentHolder uiComponent = (ComponentHolder) requestConfig.view.getTag();
						try {
							uiComponent.upDateView(requestConfig.view, requestConfig.response.getJSONObject("data")
									.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (messageType == MessageType.TAB_SCREEN_RESULT.ordinal()) {
						AppGlobals.getInstance().progressView.setVisibility(View.GONE);
						AppGlobals.getInstance().loadingView.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * When offline, the no-internet view is shown instead. retryLoading acts only while that view
	 * is visible.
	 */
	public void loadScreenData(int screenId, int offset, boolean requested) {
		if (AppUtils.isNetworkAvailable(AppGlobals.getInstance().context)) {
			AppGlobals.getInstance().noInternetView.setVisibility(View.GONE);

			AppGlobals.getInstance().dataFetcher.loadScreen(screenId, offset, true, requested);
		} else {
			AppGlobals.getInstance().noInternetView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * When offline, a toast is shown instead of the no-internet view.
	 */
	public void loadComponentData(int screenId, View uiComponent, List<Pair> componentParam, String method) {
		if (AppUtils.isNetworkAvailable(AppGlobals.getInstance().context)) {

			AppGlobals.getInstance().dataFetcher.loadComponent(screenId, uiComponent, componentParam, method, true);
		} else {
			Toast.makeText(
					AppGlobals.getInstance().context,
					AppGlobals.getInstance().context.getResources()
							.getString(R.string.internet_not_available), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * When offline, nothing happens and the user is not told.
	 */
	public void loadViewData(View uiComponent, List<Pair> componentParam, String method) {
		if (AppUtils.isNetworkAvailable(AppGlobals.getInstance().context)) {
			AppGlobals.getInstance().dataFetcher.loadComponentFromUrl(uiComponent, componentParam, method, true);
		}
	}

	/**
	 * The analytics event is sent first, and its failure is caught so that navigation still
	 * happens. The click then opens a catalogue, a social feed or a linked screen, in that order
	 * of checks.
	 */
	public void onComponentClick(ComponentHolder component) {
		try {
			AppGlobals.getInstance().tracker.send(new HitBuilders.EventBuilder().setCategory("Android: Component Click")
					.setLabel("Component_id: " + component.component.componentId + "  Screen ID: " + component.component.linkTO)
					.setAction("Open Screen").build());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (component.component.islinked_to_catalogue == 1) {

			Gson gson = new Gson();

			// The stored catalogue JSON gives the app id, the category passed as "category_id",
			// and a screen type. Types "1" to "4" each pick a fragment, and any other value falls
			// back to the first one.
			CatalogJsonBean bean = gson.fromJson(component.component.catalogue_component, CatalogJsonBean.class);
			Fragment fragment;
			CatalogueGlobalSinglton.getInstance().appId = bean.getCatalogue_app_id();

			Bundle bundle = new Bundle();
			bundle.putString("category_id", bean.getCategory_id());

			switch (bean.getScreen_type()) {
				case "1":
					fragment = new Screen_1_updated();
					break;
				case "2":
					fragment = new Screen_2();

					break;
				case "3":
					fragment = new Screen_3();
					break;
				case "4":
					fragment = new ProductInfo_Screen_new();
					break;
				default:
					fragment = new Screen_1_updated();
					break;
			}

			fragment.setArguments(bundle);

			AppGlobals.getInstance().mainActivity.showFragment(fragment);
			AppGlobals.getInstance().mainActivity.updateMenu(Utility.getCategories());

			// The "isCatalogue" preference is set to true after the catalogue fragment and its
			// category menu are shown.
			Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putBoolean("isCatalogue", true).apply();

		} else {

			// 42: Facebook feed component, 43: Twitter feed component
			if (component.component.componentType == 42) {

				// optString gives an empty string when "page_id" is missing, and that empty id is
				// passed on.
				String pageId = component.componentJsonObject.optString("page_id");

				AppGlobals.getInstance().socialFeedHandler.openFeed(null, 10, pageId, "facebook", component, "");

			} else if (component.component.componentType == 43) {

				String screenName = component.componentJsonObject.optString("screen_name");

				AppGlobals.getInstance().socialFeedHandler.openFeed(null, 10, screenName, "twitter", component, "");
			} else if (component.component.linkTO > 0) {

				navigateToScreen(component.component.linkTO, NavigationMode.SCREEN_NAVIGATION_FORWARD.ordinal(),
						false, component.component.screenId, component.component.componentId, true, "", null,
						true);

			}

		}
	}

	/**
	 * When offline, the no-internet view is shown, and retryLoading later repeats the search from
	 * Screen_17's saved text.
	 */
	public void searchScreen(String query, int offset) {
		if (AppUtils.isNetworkAvailable(AppGlobals.getInstance().context)) {
			AppGlobals.getInstance().noInternetView.setVisibility(View.GONE);
			AppGlobals.getInstance().dataFetcher.searchItems(query, offset, true);
		} else {
			AppGlobals.getInstance().noInternetView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends the form only when online. Offline there is no message, and the no-internet view is
	 * left as it is.
	 */
	public void fetchComponentData(int componentId, String componentObject) {
		if (AppUtils.isNetworkAvailable(AppGlobals.getInstance().context)) {
			AppGlobals.getInstance().noInternetView.setVisibility(View.GONE);
			AppGlobals.getInstance().dataFetcher.sendDynamicForm(componentId, componentObject);
		}
	}

	/**
	 * Runs only when online. Once the global dirty check is complete, a stored flag of 1 sets the
	 * screen's dirtyFlag to 2 and reloads from offset 0. The nonzero flag then makes the
	 * SCREEN_DATA_UPDATE branch clear the list. Before that check is complete it starts the sync
	 * instead, and the SCREEN_DIRTY_FINISHED branch calls back here.
	 */
	public void refreshDirtyScreen() {

		try {
			if (AppUtils.isNetworkAvailable(AppGlobals.getInstance().context)) {
				if (AppGlobals.getInstance().dirtyCheckCompleted) {

					int screenId = currentScreen.screenId;

					dbHelper = new ComponentDatabase(AppGlobals.getInstance().context);
					dbHelper.open();

					// Screens with an id of 0 or less are never checked for dirty data.
					if (screenId > 0) {
						if (dbHelper.getScreenDirtyFlag(screenId) == 1) {

							currentScreen.dirtyFlag = 2;
							loadScreenData(screenId, 0, false);
						}
					}
				} else {
					Log.e("DIRTY", "FROM SCREEN");
					AppGlobals.getInstance().dataFetcher.syncDirtyScreens();
				}

				if (dbHelper != null) {
					try {
						dbHelper.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}

	}

	/**
	 * Acts only while the no-internet view is visible, which means an earlier load failed offline.
	 * The view is hidden first, so if the device is still offline nothing reloads and the view
	 * stays hidden.
	 */
	public void retryLoading() {
		if (AppGlobals.getInstance().noInternetView.getVisibility() == View.VISIBLE) {
			AppGlobals.getInstance().noInternetView.setVisibility(View.GONE);

			if (AppUtils.isNetworkAvailable(AppGlobals.getInstance().context)) {

				if (currentScreen != null) {
					if (currentScreen instanceof ScreenFragmentSplash) {
						((ScreenFragmentSplash) currentScreen).recursiveLoop();
					} else {

						// Clearing the in-progress flag lets the sync start again even if an
						// earlier attempt was cut off.
						if (!AppGlobals.getInstance().dirtyCheckCompleted) {
							Log.e("DIRTY", "FROM retry mechanism");
							AppGlobals.getInstance().dirtyCheckInProgress = false;
							AppGlobals.getInstance().dataFetcher.syncDirtyScreens();
						}

						if (currentScreen instanceof Screen_17) {
							String searchQuery = ((Screen_17) currentScreen).searchText;
							// An empty search text means nothing is searched again.
							if (!searchQuery.isEmpty()) {
								((Screen_17) currentScreen).getText(searchQuery);
							}
						} else {
							int screenId = currentScreen.screenId;

							// Screens with an id of 0 or less are not reloaded.
							if (screenId > 0) {
								if (currentScreen.componentList.size() > 0) {

									dbHelper = new ComponentDatabase(AppGlobals.getInstance().context);

									try {
										dbHelper.open();

										// A dirty screen reloads with size 0; otherwise the count
										// already held is passed, so 20 loaded components give
										// offset 20. A screen with no components also uses 0.
										if (dbHelper.getScreenDirtyFlag(screenId) == 1) {

											loadScreenData(screenId, 0, false);
										} else {
											loadScreenData(screenId, currentScreen.componentList.size(), false);
										}
									} catch (SQLException e) {
										e.printStackTrace();
									} finally {
										try {
											dbHelper.close();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

								} else {
									loadScreenData(screenId, 0, false);
								}
							}
						}
					}
				}

			}
		}
	}

	/**
	 * The favourites the user added, newest last.
	 */
	public List<ComponentHolder> getFavorites() {
		List<ComponentHolder> favorites = new ArrayList<ComponentHolder>();
		// Uses its own local helper and leaves the dbHelper field alone.
		ComponentDatabase db = new ComponentDatabase(AppGlobals.getInstance().context);
		try {
			db.open();
			Cursor cursor = db.getFavorites();
			// The loop starts before the first row, so moveToNext visits every row, and an empty
			// result adds nothing.
			while (cursor.moveToNext()) {
				favorites.add(createComponent(cursor));
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return favorites;
	}

	/**
	 * Keeps the component (its row and current JSON) among the favourites.
	 */
	public void addFavorite(ComponentHolder holder) {
		// The column names follow the component table, so getFavorites can rebuild each row with
		// createComponent. The live JSON is stored when present, and componentProperties is stored
		// otherwise.
		android.content.ContentValues values = new android.content.ContentValues();
		values.put("screen_id", holder.component.screenId);
		values.put("component_id", holder.component.componentId);
		values.put("component_type", holder.component.componentType);
		values.put("tag", holder.component.tag);
		values.put("link_to", holder.component.linkTO);
		values.put("time_stamp", holder.component.timeStamp);
		values.put("component_json", holder.componentJsonObject != null ? holder.componentJsonObject.toString()
				: holder.componentProperties);
		values.put("skip_to", holder.component.skipTO);
		values.put("is_linked_to_catalogue", holder.component.islinked_to_catalogue);
		values.put("catalogue_component", holder.component.catalogue_component);
		ComponentDatabase db = new ComponentDatabase(AppGlobals.getInstance().context);
		try {
			db.open();
			db.addFavorite(values);
			// The toast appears only when the insert throws no SQLException.
			Toast.makeText(AppGlobals.getInstance().context, "Added to Favorites", Toast.LENGTH_SHORT).show();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
}

/*
 * Builds and dispatches the app's HTTP requests to its server, each on its own RequestThread
 * stored in a slot of requestThreads chosen by a type byte. Registration (0), launch (1), dirty
 * sync (4), push token (6) and form (7) run one at a time and are skipped while the same slot is
 * still busy. Screen (2), component (3) and search (5) requests go through per-type lists where
 * the newest entry runs first, and duplicates of a queued or running request are rejected.
 * onRequestFinished advances a type's list when its thread ends, and startNext also switches the
 * shared progress and load-more views in AppGlobals.
 */
package com.dortevel.master.f;

import android.database.Cursor;
import android.database.SQLException;
import android.os.Build;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.View;

import com.dortevel.master.base.ActionHandler;
import com.dortevel.master.base.ApiUrls;
import com.dortevel.master.core.RequestConfig;
import com.dortevel.master.database.ComponentDatabase;
import com.dortevel.master.fragment.screen.Screen_17;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.j.RequestThread;
import com.dortevel.master.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager implements ActionHandler, ApiUrls {

    final String TAG = RequestManager.class.getSimpleName();

    /**
     * One slot per request type byte. The same byte is given to the RequestThread constructor and
     * used to index this array, so the two must stay in step.
     */
    public RequestThread[] requestThreads = new RequestThread[11];
    /**
     * Waiting screen loads. New entries are inserted at index 0 and startNext takes index 0, so
     * the most recent request runs before older ones.
     */
    ArrayList<QueuedRequest> screenQueue = new ArrayList<QueuedRequest>(5);
    ArrayList<QueuedRequest> searchQueue = new ArrayList<QueuedRequest>(2);
    ArrayList<QueuedRequest> componentQueue = new ArrayList<QueuedRequest>(2);

    /**
     * Sends its own four parameters instead of addCommonParams, and does nothing while slot 0
     * holds a live, unfinished thread.
     */
    public void registerApp() {
        if (!isRequestPending(0)) {
            List<Pair> list = new ArrayList<Pair>(4);
            list.add(new Pair("app_id", AppGlobals.getInstance().appId));
            list.add(new Pair("device_id", AppGlobals.getInstance().deviceId));
            list.add(new Pair("Framework_Version", "1.9"));
            list.add(new Pair("platform", "1"));
            RequestConfig config = new RequestConfig();
            config.tag = "register_data_tag";
            config.key = "";
            RequestThread thread = new RequestThread(list, APP_REGISTER, config, (byte) 0);
            requestThreads[0] = thread;
            thread.start();
        }
    }

    /**
     * Also skipped while the global dirtyCheckInProgress flag is set. A request goes out only when
     * the database reports at least one dirty screen.
     */
    public void syncDirtyScreens() {
        // Marks the visible screen with dirtyFlag 4 before querying, whether or not any dirty rows
        // are found.
        if (!isRequestPending(4) && !AppGlobals.getInstance().dirtyCheckInProgress) {
            if (AppGlobals.getInstance().screenManager.currentScreen != null) {
                AppGlobals.getInstance().screenManager.currentScreen.dirtyFlag = 4;
            }
            // Set from the cursor's row count, not from how many JSON objects were built, so a row
            // that failed JSON conversion still counts. If open() or the query throws
            // SQLException, it stays false and nothing is sent.
            boolean isDirty = false;

            ComponentDatabase dbHelper = new ComponentDatabase(AppGlobals.getInstance().context);
            JSONArray array = new JSONArray();
            String timeStamp = "";
            try {
                dbHelper.open();
                Cursor cur = dbHelper.getDirtyScreens();
                if (cur.getCount() > 0) {
                    isDirty = true;
                }
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    JSONObject dirtyScreen = new JSONObject();
                    try {
                        dirtyScreen.put("screen_id", cur.getInt(cur.getColumnIndex("screen_id")));
                        timeStamp = cur
                                .getString(cur
                                        .getColumnIndex("time_stamp"));
                        dirtyScreen.put("server_time", timeStamp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Keeps only objects that received both screen_id and server_time. An object
                    // left partial by a JSONException is dropped.
                    if (dirtyScreen.length() == 2) {
                        array.put(dirtyScreen);
                    }
                    cur.moveToNext();
                }
                cur.close();

            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                try {
                    dbHelper.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // Sends the common parameters plus the whole array serialised as one string under
            // screen_data.
            if (isDirty) {
                Log.e("=DIRTY Array", array.toString());
                List<Pair> list = new ArrayList<Pair>(
                        8);
                addCommonParams(list);
                list.add(new Pair("screen_data", array.toString()));
                Log.e("= DIRTY URL", "=========" + DYNAMIC_DIRTY_URL);
                RequestConfig config = new RequestConfig();
                config.tag = "dirty_request";
                config.key = "";
                RequestThread thread = new RequestThread(list, DYNAMIC_DIRTY_URL, config, (byte) 4);
                requestThreads[4] = thread;
                thread.start();
            }
        }
    }

    /**
     * Sends only the common parameters, guarded by slot 1.
     */
    public void sendLaunchData() {
        if (!isRequestPending(1)) {
            List<Pair> list = new ArrayList<Pair>(
                    7);
            addCommonParams(list);
            RequestConfig config = new RequestConfig();
            config.tag = "launch_data_tag";
            config.key = "";
            RequestThread thread = new RequestThread(list, ApiEndpoints.getLaunchUrl(), config, (byte) 1);
            requestThreads[1] = thread;
            thread.start();
        }
    }

    /**
     * Guarded by slot 6, so a token given while the previous one is still being sent is ignored.
     */
    public void sendPushToken(String pushToken) {
        if (!isRequestPending(6)) {
            List<Pair> list = new ArrayList<Pair>(8);
            addCommonParams(list);
            list.add(new Pair("pushToken", pushToken));
            RequestConfig config = new RequestConfig();
            config.tag = "pushToken";
            config.key = "";
            RequestThread thread = new RequestThread(list, ApiEndpoints.getPushTokenUrl(), config, (byte) 6);
            requestThreads[6] = thread;
            thread.start();
        }
    }

    /**
     * Parameters end up at fixed indices: the seven common ones at 0 to 6, searchItem at 7 and
     * offset at 8. startNext reads the offset back from index 8 to pick the loading indicator.
     */
    public boolean searchItems(String searchItem, int offset, boolean mayCancel) {
        List<Pair> list = new ArrayList<Pair>(9);
        addCommonParams(list);
        list.add(new Pair("searchItem", searchItem));
        list.add(new Pair("offset", "" + offset));
        RequestConfig config = new RequestConfig();
        config.tag = "search_data";
        config.key = searchItem;
        QueuedRequest queuedRequest = new QueuedRequest(list,
                ApiEndpoints.getSearchUrl(), config, (byte) 5);
        // A duplicate is the same URL with equal parameters in the same order, either on the
        // unfinished slot-5 thread or anywhere in searchQueue. For a duplicate, false is returned
        // and nothing is queued.
        if (isSameThreadRequest(requestThreads[5], queuedRequest) || containsRequest((byte) 5, queuedRequest)) {
            return false;
        } else {
            // The request is queued and started only when mayCancel is true. True is returned for
            // every non-duplicate either way.
            if (mayCancel) {
                searchQueue.add(0, queuedRequest);
                startNext((byte) 5);
            }
            return true;
        }

    }

    /**
     * screenId is stored as a boxed Integer rather than a String, unlike the other builders.
     */
    public void sendDynamicForm(int screenId, String fields) {
        if (!isRequestPending(7)) {
            List<Pair> list = new ArrayList<Pair>(9);
            addCommonParams(list);
            RequestConfig config = new RequestConfig();
            list.add(new Pair("screen_id", screenId));
            list.add(new Pair("form_data", fields));
            list.add(new Pair("send_email", "1"));
            config.tag = "dynamic_form";
            config.key = "";
            RequestThread thread = new RequestThread(list,
                    ApiEndpoints.getFormUrl(),
                    config,
                    (byte) 7);
            requestThreads[7] = thread;
            thread.start();
        }
    }

    /**
     * Like searchItems, puts screen_id at index 7 and offset at index 8. For example,
     * loadScreen(12, 20, true, false) stores "12" and "20", and startNext then shows the load-more
     * view if screen 12 is current.
     */
    public boolean loadScreen(int screenId, int offset, boolean mayCancel, boolean mayUsePopup) {
        List<Pair> list = new ArrayList<Pair>(9);
        addCommonParams(list);
        list.add(new Pair("screen_id", "" + screenId));
        list.add(new Pair("offset", "" + offset));
        RequestConfig config = new RequestConfig();

        // The tag and key chosen here go to the RequestThread through config. A popup-capable load
        // carries the screen id as its key, while a plain load leaves the key empty.
        if (mayUsePopup) {
            config.tag = "tab_screen";
            config.key = "" + screenId;
        } else {
            config.tag = "screen_data";
            config.key = "";
        }

        config.screenId = screenId;
        QueuedRequest queuedRequest = new QueuedRequest(list,
                ApiEndpoints.getScreenUrl(), config, (byte) 2);
        // Same duplicate rule as search, checked against slot 2 and screenQueue.
        if (isSameThreadRequest(requestThreads[2], queuedRequest) || containsRequest((byte) 2, queuedRequest)) {
            return false;
        } else {
            if (mayCancel) {
                screenQueue.add(0, queuedRequest);
                startNext((byte) 2);
            }
            return true;
        }
    }

    /**
     * Adds screen_id and the common parameters to the caller's list itself, so the list passed in
     * is changed. The URL is DYNAMIC_BASE_URL with url appended.
     */
    public boolean loadComponent(int screenId, View view, List<Pair> list,
                                 String url, boolean mayCancel) {

        list.add(new Pair("screen_id", "" + screenId));
        addCommonParams(list);
        RequestConfig config = new RequestConfig();
        config.tag = "component_data";
        config.key = "" + screenId;
        config.screenId = screenId;
        config.view = view;
        QueuedRequest queuedRequest = new QueuedRequest(list,
                DYNAMIC_BASE_URL + url, config, (byte) 3);
        if (isSameThreadRequest(requestThreads[3], queuedRequest) || containsRequest((byte) 3, queuedRequest)) {
            return false;
        } else {
            if (mayCancel) {
                componentQueue.add(0, queuedRequest);
                startNext((byte) 3);
            }
            return true;
        }
    }

    /**
     * Uses url as given, as a GET with requestType 1, and adds no common parameters.
     * config.screenId is not set here, so startNext's screen match depends on RequestConfig's
     * default.
     */
    public boolean loadComponentFromUrl(View view, List<Pair> list, String url,
                                        boolean mayCancel) {
        RequestConfig config = new RequestConfig();
        config.tag = "component_data";
        config.view = view;
        config.requestType = 1;
        config.httpMethod = "GET";
        QueuedRequest queuedRequest = new QueuedRequest(list, url,
                config, (byte) 3);
        if (isSameThreadRequest(requestThreads[3], queuedRequest) || containsRequest((byte) 3, queuedRequest)) {
            return false;
        } else {
            if (mayCancel) {
                componentQueue.add(0, queuedRequest);
                startNext((byte) 3);
            }
            return true;
        }
    }

    /**
     * Linear scan of the list for the given type. Types other than 2, 3 and 5 have no list and
     * always give false.
     */
    private boolean containsRequest(byte type, QueuedRequest request) {
        boolean found = false;
        switch (type) {
            case 2:
                for (int i = 0; i < screenQueue.size(); i++) {
                    if (isSameRequest(screenQueue.get(i), request)) {
                        found = true;
                        break;
                    }
                }
                break;
            case 3:
                for (int i = 0; i < componentQueue.size(); i++) {
                    if (isSameRequest(componentQueue.get(i), request)) {
                        found = true;
                        break;
                    }
                }
                break;
            case 5:
                for (int i = 0; i < searchQueue.size(); i++) {
                    if (isSameRequest(searchQueue.get(i), request)) {
                        found = true;
                        break;
                    }
                }
                break;
        }
        return found;
    }

    /**
     * Returns true only when the slot's thread has not reached FINISHED and is still alive. An
     * empty slot, a finished thread or a dead unfinished thread all count as free.
     */
    protected boolean isRequestPending(int type) {
        boolean flag = true;
        RequestThread requestThread = requestThreads[type];
        if (requestThread != null) {
            // A finished thread is interrupted on the way out. Any exception from that is printed
            // and ignored, and the slot is reported free.
            if (requestThread.state == ActionHandler.RequestState.FINISHED.ordinal()) {
                try {
                    requestThread.interrupt();
                } catch (Exception exception) {
                    exception.printStackTrace();

                }
            } else {
                if (requestThread.isAlive()) {
                    return flag;
                }
                if (requestThread.isInterrupted()) ;
            }
        }
        return false;
    }

    /**
     * URLs must match exactly before parameters are compared.
     */
    private boolean isSameRequest(QueuedRequest a, QueuedRequest b) {
        if (a.url.equals(b.url)) {
            return sameParams(a.params, b.params);
        } else {
            return false;
        }
    }

    /**
     * A finished thread never matches, so a repeat of a completed request can be queued again.
     * Only an unfinished thread is compared by URL and parameters.
     */
    private boolean isSameThreadRequest(RequestThread a, QueuedRequest b) {
        boolean flag = false;
        if (a != null) {
            if (a.state == ActionHandler.RequestState.FINISHED.ordinal()) {
                try {
                    a.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else {
                if (a.getUrl().equals(b.url)) {
                    flag = sameParams(a.getParams(), b.params);
                }
            }
        }
        return flag;
    }

    /**
     * Order-sensitive: two lists holding the same pairs in different order are treated as
     * different. Names and values are compared with equals, so a String "5" and an Integer 5
     * differ.
     */
    private boolean sameParams(List<Pair> paramsA, List<Pair> paramsB) {
        boolean flag = false;
        if (paramsA.size() != paramsB.size()) {
            return false;
        }

        for (int i = 0; i < paramsA.size(); i++) {
            Pair pairA = paramsA.get(i);
            Pair pairB = paramsB.get(i);
            if (!pairA.first.equals(pairB.first) || !pairA.second.equals(pairB.second)) {
                return flag;
            }
        }

        flag = true;
        return flag;

    }

    /**
     * Runs when a request thread reports completion with its type byte. For types without a list,
     * getQueue returns null and startNext does nothing.
     */
    @Override
    public void onRequestFinished(RequestThread requestThread, byte type) {
        startNext(type);
    }

    /**
     * Starts the head of the type's list only when that slot is free. If the slot is busy, the
     * entry stays queued until the running thread finishes and onRequestFinished calls back here.
     */
    private void startNext(byte type) {
        if (getQueue(type) != null && getQueue(type).size() > 0) {
            QueuedRequest queuedRequest = getQueue(type).get(0);
            if (!isRequestPending(type)) {
                switch (type) {
                    case 2:
                        requestThreads[2] = new RequestThread(
                                queuedRequest.params, queuedRequest.url,
                                queuedRequest.config, queuedRequest.type);
                        requestThreads[2].start();
                        try {
                            if (queuedRequest.config.screenId != -1) {
                                // UI changes only when the request belongs to the screen now
                                // shown. Offset 0 means a first page and shows the full progress
                                // view. Any other offset shows the load-more view instead.
                                if (AppGlobals.getInstance().screenManager.currentScreen != null && queuedRequest.config.screenId == AppGlobals.getInstance().screenManager.currentScreen.screenId) {
                                    // Index 8 holds the offset String added by loadScreen. A parse
                                    // failure or a missing index is caught below, and the thread
                                    // has already been started by then.
                                    int offset = Integer.parseInt((String) queuedRequest.params.get(8).second);
                                    if (offset == 0) {
                                        AppGlobals.getInstance().progressView.setVisibility(View.VISIBLE);
                                        AppGlobals.getInstance().loadMoreView.setVisibility(View.GONE);
                                    } else {
                                        AppGlobals.getInstance().loadMoreView.setVisibility(View.VISIBLE);
                                        AppGlobals.getInstance().progressView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Removes the entry just started. This runs after the catch, so a UI
                        // failure still dequeues it.
                        getQueue(type).remove(0);
                        break;
                    case 3:
                        requestThreads[3] = new RequestThread(
                                queuedRequest.params, queuedRequest.url,
                                queuedRequest.config, queuedRequest.type);
                        requestThreads[3].start();
                        try {
                            if (queuedRequest.config.screenId != -1) {
                                // Component loads for the visible screen always use the full
                                // progress view and never the load-more view.
                                if (AppGlobals.getInstance().screenManager.currentScreen != null && queuedRequest.config.screenId == AppGlobals.getInstance().screenManager.currentScreen.screenId) {


                                    AppGlobals.getInstance().progressView.setVisibility(View.VISIBLE);
                                    AppGlobals.getInstance().loadMoreView.setVisibility(View.GONE);

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getQueue(type).remove(0);
                        break;
                    case 5:
                        requestThreads[5] = new RequestThread(
                                queuedRequest.params, queuedRequest.url,
                                queuedRequest.config, queuedRequest.type);
                        requestThreads[5].start();
                        try {
                            // The loading indicators only matter when the search screen
                            // (Screen_17) is showing. Otherwise every other waiting search is
                            // discarded, though the one just started keeps running.
                            if (AppGlobals.getInstance().screenManager.currentScreen != null && AppGlobals.getInstance().screenManager.currentScreen instanceof Screen_17) {
                                int offset = Integer.parseInt((String) queuedRequest.params.get(8).second);
                                if (offset == 0) {
                                    AppGlobals.getInstance().progressView.setVisibility(View.VISIBLE);
                                    AppGlobals.getInstance().loadMoreView.setVisibility(View.GONE);
                                } else {
                                    AppGlobals.getInstance().loadMoreView.setVisibility(View.VISIBLE);
                                    AppGlobals.getInstance().progressView.setVisibility(View.GONE);
                                }
                            } else {
                                // Not on the search screen: drop any pending searches
                                searchQueue.clear();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The list may already have been emptied by the clear above, so removal is
                        // guarded.
                        if (!getQueue(type).isEmpty()) {
                            getQueue(type).remove(0);
                        }

                        break;
                }
            }
        }
    }

    /**
     * Returns null for any type without a list, which callers test before use.
     */
    private ArrayList<QueuedRequest> getQueue(byte type) {
        ArrayList<QueuedRequest> requests = null;
        switch (type) {
            case 2:
                requests = screenQueue;
                break;
            case 3:
                requests = componentQueue;
                break;
            case 5:
                requests = searchQueue;
                break;

        }
        return requests;
    }

    /**
     * Appends exactly seven pairs in a fixed order: app_id, device_id, authToken, api_version,
     * app_call, device_os, device_version. The index-based offset reads in startNext rely on that
     * count. Returns the same list it was given.
     */
    private List<Pair> addCommonParams(List<Pair> params) {
        params.add(new Pair("app_id", "" + AppGlobals.getInstance().appId));
        Log.e("##app_id == ", "" + AppGlobals.getInstance().appId);
        params.add(new Pair("device_id", AppGlobals.getInstance().deviceId));
        Log.e("##deviceid == ", AppGlobals.getInstance().deviceId);
        params.add(new Pair("authToken", AppGlobals.getInstance().preferences.getAuthToken()));

        params.add(new Pair("api_version", "1.9"));
        Log.e("##api_version == ", "1.9");
        // The package name, compared without regard to case, decides whether the server is told
        // "wizard" or "client".
        if (AppGlobals.getInstance().context.getPackageName().equalsIgnoreCase("com.dortevel.wizard")) {
            params.add(new Pair("app_call", "wizard"));
        } else {
            params.add(new Pair("app_call", "client"));

        }
        params.add(new Pair("device_os", AppUtils.getDeviceOs()));
        params.add(new Pair("device_version", "" + Build.VERSION.SDK_INT));


        return params;

    }

    /**
     * Holds everything needed to build a RequestThread later. type is the slot index the thread
     * will occupy.
     */
    class QueuedRequest {
        List<Pair> params;
        RequestConfig config;
        String url;
        byte type;

        public QueuedRequest(List<Pair> params, String url, RequestConfig conf, byte type) {
            this.params = params;
            this.config = conf;
            this.url = url;
            this.type = type;
        }
    }

}

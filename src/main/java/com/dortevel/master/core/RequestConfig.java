package com.dortevel.master.core;

import android.view.View;

import org.json.JSONObject;

/**
 * What a request is for and, once answered, its reply: tag names the kind of request, key its
 * subject (screen id or search text), response the parsed reply.
 */
public class RequestConfig {
    public String tag;
    public String key;
    public int screenId = -1;
    public View view;
    public int requestType;
    public String httpMethod = "POST";
    public JSONObject response;
    public String requestParam;
}

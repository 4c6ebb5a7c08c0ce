/*
 * Shows a web page in a JavaScript-enabled WebView, taking its address from the first component's
 * JSON. onCreateView wires up the WebView and progress bar, then setScreen reads the address and
 * starts loading. The inner WebChromeClient forwards load progress to setValue, which fills the
 * bar and hides it at 100. updateView fetches the components again and repeats setScreen.
 */
package com.dortevel.master.fragment.tabscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.base.BaseScreen;

import org.json.JSONObject;

public class Screen_4 extends BaseScreen {

    public WebView myWebView;
    private ProgressBar progress;
    String url;


    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.screen_4, container, false);
        myWebView = (WebView) mView.findViewById(R.id.webview);
        progress = (ProgressBar) mView.findViewById(R.id.progressBar);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        progress = (ProgressBar) mView.findViewById(R.id.progressBar);
        progress.setMax(100);
        getScreenComponent();
        setBackground();
        setScreen();
        return mView;
    }

    private void setScreen() {
        if (componentList.size() > 0) {

            // Only the first component is read, and the address comes from the "text" field of its
            // "url" object. A missing "url" object throws JSONException, which the empty catch
            // absorbs, so nothing loads.
            JSONObject object = componentList.get(0).componentJsonObject;
            try {
                url = object.getJSONObject("url").optString("text");
                myWebView.setWebChromeClient(new MyWebViewClient());
                // A new pair of clients is attached on every setScreen call, so each updateView
                // replaces the previous ones.
                myWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                    }
                });
                myWebView.loadUrl(url);
                progress.setProgress(0);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void updateView() {
        super.updateView();
        getScreenComponent();
        setScreen();
    }

    private class MyWebViewClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setValue(newProgress);
            super.onProgressChanged(view, newProgress);
        }

    }

    /**
     * The bar's max is 100, so a newProgress of 100 fills it and makes it invisible, while lower
     * values only move it.
     */
    public void setValue(int progress) {
        this.progress.setProgress(progress);
        if (this.progress.getProgress() == 100) {
            this.progress.setVisibility(View.INVISIBLE);
        }
    }
}

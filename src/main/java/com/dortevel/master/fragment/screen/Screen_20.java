/*
 * Opens a chat activity with a key read from the screen's first component, then pops this screen
 * off the back stack. setScreen runs from onCreateView and again on each updateView. It parses
 * details.action_data of the first component as JSON and reads "zoopim_key". A non-empty key
 * starts ZopimActivity with the key and the screen title. An empty key shows a toast instead. The
 * back-stack pop happens in both cases, but only when the component list is not empty.
 */
package com.dortevel.master.fragment.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.activity.ZopimActivity;
import com.dortevel.master.base.BaseScreen2;
import com.dortevel.master.global.AppGlobals;

import org.json.JSONObject;

public class Screen_20 extends BaseScreen2{

    View rootView;

    public Screen_20() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_20, container, false);
        setScreen();
        return rootView;
    }
    private void setScreen(){
        String key ="0";
        getScreenComponent();
        // With no components nothing is launched and the screen is not popped.
        if(componentList.size() > 0) {
            try {
                JSONObject details = componentList.get(0).componentJsonObject.optJSONObject("details");
                // action_data holds JSON as a string, so it is parsed a second time. When it is
                // missing, optString gives "", the parse throws, and the key becomes "".
                JSONObject actionData = new JSONObject(details.optString("action_data"));
                if(actionData != null){
                    // optString returns "" when the field is missing, which leads to the toast
                    // branch.
                    key =  actionData.optString("zoopim_key");
                }else{
                    key = "0";
                }
            }catch (Exception e){
                // A parse failure leaves no key, so the chat is not started.
                key = "";
            }
            if(!key.isEmpty()) {
                Intent intent = new Intent(AppGlobals.getInstance().mainActivity, ZopimActivity.class);
                intent.putExtra("ZOPIM_KEY", key);
                intent.putExtra("SCREEN_NAME",title);
                AppGlobals.getInstance().mainActivity.startActivity(intent);
            }else{
                Toast.makeText( getActivity() , " Zopim Key is empty. " , Toast.LENGTH_SHORT ).show();
            }
            AppGlobals.getInstance().mainActivity.getFragmentManager().popBackStack();
        }
    }

    @Override
    public void updateView(){
        super.updateView();
        // Each update runs setScreen again, so it can launch the chat again.
        setScreen();
    }
}

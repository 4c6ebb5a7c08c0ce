/*
 * Presents a blocking screen with a message and a single button. On creation it hides the
 * activity's toolbar and its padding view and locks any navigation drawer closed, so the user
 * cannot move to other screens from here. The button opens a non-cancelable dialog. Its OK action
 * wipes the local component database and then finishes the host activity.
 */
package com.dortevel.master.fragment.screen;

import android.content.DialogInterface;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.base.BasicScreen;
import com.dortevel.master.database.ComponentDatabase;
import com.dortevel.master.global.AppGlobals;

public class Screen_App_Invalid extends BasicScreen {

    View rootView;
    TextView textView;
    Button btn_publish;
    AppCompatDialog appCompatDialog;


    public Screen_App_Invalid() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.app_invalid_screen, container, false);
        textView = (TextView) rootView.findViewById(R.id.text);
        btn_publish = (Button) rootView.findViewById(R.id.request);
        AppGlobals.getInstance().mainActivity.toolbar.setVisibility(View.GONE);
        AppGlobals.getInstance().mainActivity.findViewById(R.id.actionBarPadding).setVisibility(View.GONE);


        // The null check lets this screen work when the activity has no drawer.
        if (AppGlobals.getInstance().mainActivity.drawerLayout != null)
            AppGlobals.getInstance().mainActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        btn_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("");
                builder.setMessage("Your request has been sent to the publisher. Thank you for using our app");
                // With cancel disabled, back presses and taps outside do not close the dialog, so
                // OK is the only way out.
                builder.setCancelable(false);
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            ComponentDatabase componentDatabase = new ComponentDatabase(AppGlobals.getInstance().context);
                            try {
                                componentDatabase.open();
                                // Only SQLException is caught at this level; any other exception
                                // from open or clearAll still passes through the finally block and
                                // on to the outer catch.
                                componentDatabase.clearAll();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    // Close is attempted even when open or clearAll failed, and
                                    // its own errors are printed so that they do not stop the
                                    // activity from finishing.
                                    componentDatabase.close();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            // This runs only when nothing above reached the outer catch; an
                            // exception from building the database object, for example, skips it
                            // and leaves the activity open.
                            getActivity().finish();
                        } catch (Exception e) {
                        }
                    }
                });
                // The dialog is kept in a field, which holds the most recently shown one.
                appCompatDialog = builder.create();
                appCompatDialog.show();

            }
        });
        return rootView;
    }

}

/*
 * Shows a screen's components in a two-column vertical staggered grid. Each time its view is
 * created, it also copies the contents database into the app's files folder. setScreenData builds
 * the grid from componentList. updateView either appends the next batch of components to the
 * existing adapter or, if the list is empty, rebuilds the grid. An exception while building falls
 * back to mainActivity.showScreen in forward navigation mode.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.adapter.GridAdapter;
import com.dortevel.master.base.ActionHandler;
import com.dortevel.master.base.BaseScreen2;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.widget.FWRecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class Screen_1 extends BaseScreen2
{
    private FWRecyclerView mRecyclerView;
    GridAdapter gridRecyclerAdapter;
    private StaggeredGridLayoutManager mLayoutManager;
    View rootView;

    @Override
    public void initializeScreen()
    {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_home_layout, container, false);
        // The export runs on every onCreateView, before any data is bound.
        exportDb();

        setScreenData();

        setBackground();
        return rootView;
    }

    @Override
    public void setBackground()
    {
        mView = rootView;
        super.setBackground();
    }

    @Override
    public void updateView()
    {
        super.updateView();
        // Non-empty list: loadComponents starts from offset componentList.size(). For example,
        // with 20 already loaded it starts at 20, and the result is appended and the adapter
        // refreshed in place.
        if(componentList.size()!=0)
        {
            componentList.addAll(AppGlobals.getInstance().screenManager.loadComponents(screenId,componentList.size(),false));
            gridRecyclerAdapter.components = componentList;
            gridRecyclerAdapter.notifyDataSetChanged();
        }
        else
        {
            Log.e("List", "" + componentList.size());
            // Empty list: the layout manager, adapter and data are all rebuilt.
            setScreenData();
        }
    }

    private void setScreenData()
    {
        try
        {
            mRecyclerView = (FWRecyclerView) rootView.findViewById(R.id.recyclerview_rootview);
            getScreenComponent();
            mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setHasFixedSize(false);
            gridRecyclerAdapter = new GridAdapter(AppGlobals.getInstance().context, componentList, mRecyclerView);
            mRecyclerView.setAdapter(gridRecyclerAdapter);
            mRecyclerView.getMyJson();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Build failures show this screen again in forward mode instead of leaving a broken
            // grid.
            AppGlobals.getInstance().mainActivity.showScreen(this, ActionHandler.NavigationMode.SCREEN_NAVIGATION_FORWARD.ordinal(), true);
        }
    }


    // Copies the app's contents database to a backup in the app's own files folder, which other
    // apps can't read
    private void exportDb() {
        try {

            File backupDir = AppGlobals.getInstance().context.getFilesDir();
            File data = Environment.getDataDirectory();

            if (backupDir.canWrite()) {
                // File collapses the doubled separators, so for package p this is
                // /data/data/p/databases/contents.db.
                String currentDBPath = "//data//" + AppGlobals.getInstance().context.getPackageName()+ "//databases//contents.db";

                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(backupDir, "contents.db");

                // If the source database is absent nothing is copied and any earlier backup stays.
                if (currentDB.exists()) {
                    // FileOutputStream truncates an existing backup first. The try-with-resources
                    // block closes both channels even when the copy throws.
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}

/*
 * Shows a static map with one marker for a component stored in an ancestor view's tag. On each
 * attach, getMyJson walks parentDepth parents up and reads latitude, longitude and heading from
 * that component's JSON. It adds a lite-mode terrain MapFragment into map_content through the
 * current screen's child fragment manager, then requests the map. onMapReady places the marker and
 * zooms to it. Once mapFragment is set, later attaches do no further setup.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.instappy.riyaz.tv.R;
import com.dortevel.master.base.ActionHandler;
import com.dortevel.master.base.ComponentHolder;
import com.dortevel.master.global.AppGlobals;

import org.json.JSONObject;

public class FWMapView extends LinearLayout implements OnMapReadyCallback, ActionHandler {

    /**
     * Set from styled attributes 0, 1 and 3; parentDepth picks which ancestor's tag holds the
     * component.
     */
    String textValue = null;
    int parentDepth = 0;
    String listType = null;
    float latitude = 0;
    float longitude = 0;
    /**
     * location and heading are set in getMyJson before getMapAsync, and onMapReady reads them.
     * heading stays empty when the JSON has no heading object.
     */
    LatLng location;

    String heading = "";

    public FWMapView(Context context) {
        super(context);
    }

    public FWMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FWMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private ComponentHolder component;
    private MapFragment mapFragment;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach runs getMyJson again; only the first adds a MapFragment.
        getMyJson();
    }

    public void getMyJson() {
        View v = this;
        // With parentDepth 0 the tag is read from this view itself; with 1, from its direct
        // parent.
        for (int i = 0; i < parentDepth; i++) {
            v = (View) v.getParent();
        }

        try {
            component = (ComponentHolder) v.getTag();
            // Setup runs only while a component exists and no fragment has been made. A missing or
            // non-numeric latitude or longitude makes parseFloat throw. The outer catch then drops
            // the setup and leaves mapFragment null, so the next attach tries again.
            if (component != null && mapFragment == null) {
                JSONObject jsonObject = component
                        .componentJsonObject;
                latitude = Float.parseFloat(jsonObject.optString("latitude"));
                longitude = Float.parseFloat(jsonObject.optString("longitude"));
                JSONObject headingObject = jsonObject
                        .optJSONObject("heading");
                if (headingObject != null) {
                    heading = headingObject.optString("text");
                }
                location = new LatLng(latitude,
                        longitude);
                // Lite mode with the toolbar disabled gives a static terrain image rather than an
                // interactive map.
                GoogleMapOptions options = new GoogleMapOptions();
                options.liteMode(true)
                        .mapType(GoogleMap.MAP_TYPE_TERRAIN)
                        .mapToolbarEnabled(false);

                mapFragment = MapFragment
                        .newInstance(options);

                try {
                    // An IllegalStateException from the commit is swallowed; getMapAsync is still
                    // called on the fragment.
                    AppGlobals.getInstance()
                            .screenManager.currentScreen
                            .getChildFragmentManager().beginTransaction()
                            .add(R.id.map_content, mapFragment).commit();
                } catch (IllegalStateException e) {

                }

                mapFragment.getMapAsync(this);

            }
        } catch (Exception ex) {

        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            googleMap.addMarker(new MarkerOptions()
                    .position(location).title(heading));
            // Moves the camera without animation to zoom level 15, centred on the marker.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    location, 15));
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Same attribute reading as the list widget: indices 0, 1 and 3. Errors are ignored and
     * recycle runs afterwards.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.TextViewPlus);

        try {

            textValue = attributes.getString(0);

            parentDepth = attributes.getInt(1, 0);
            listType = attributes.getString(3);
        } catch (Exception e) {

        }

        attributes.recycle();
    }

}

// Stand-in for Google Play services maps: a fragment holding one map. There are no map tiles here:
// the view is a plain area in the map type's colour with the markers drawn where the camera
// (Web Mercator projection, 256 dp tiles) puts them.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {

    private GoogleMapOptions options = new GoogleMapOptions();
    private GoogleMap map;
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<OnMapReadyCallback>();

    public static MapFragment newInstance(GoogleMapOptions options) {
        MapFragment fragment = new MapFragment();
        fragment.options = options;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapCanvas view = new MapCanvas(inflater.getContext());
        map = new GoogleMap(options.mapType, view);
        view.map = map;
        for (OnMapReadyCallback callback : pendingCallbacks) {
            deliver(callback);
        }
        pendingCallbacks.clear();
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) {
            deliver(callback);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        final GoogleMap readyMap = map;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(readyMap);
            }
        });
    }

    static class MapCanvas extends View {
        GoogleMap map;
        private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;

        MapCanvas(Context context) {
            super(context);
            density = context.getResources().getDisplayMetrics().density;
            markerPaint.setColor(Color.rgb(0xEA, 0x43, 0x35));
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextSize(14 * density);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (map == null) {
                return;
            }
            canvas.drawColor(backgroundColor(map.mapType));
            double worldSize = 256 * density * Math.pow(2, map.cameraZoom);
            double[] center = project(map.cameraTarget, worldSize);
            for (Marker marker : map.markers) {
                if (marker.getPosition() == null) {
                    continue;
                }
                double[] point = project(marker.getPosition(), worldSize);
                float x = (float) (getWidth() / 2.0 + point[0] - center[0]);
                float y = (float) (getHeight() / 2.0 + point[1] - center[1]);
                canvas.drawCircle(x, y, 8 * density, markerPaint);
                if (marker.getTitle() != null) {
                    canvas.drawText(marker.getTitle(), x, y - 14 * density, textPaint);
                }
            }
        }

        private static double[] project(LatLng latLng, double worldSize) {
            double sin = Math.sin(Math.toRadians(latLng.latitude));
            sin = Math.max(-0.9999, Math.min(0.9999, sin));
            double x = (latLng.longitude + 180) / 360 * worldSize;
            double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
            return new double[]{x, y};
        }

        private static int backgroundColor(int mapType) {
            switch (mapType) {
                case GoogleMap.MAP_TYPE_TERRAIN:
                    return Color.rgb(0xE4, 0xE8, 0xD4);
                case GoogleMap.MAP_TYPE_SATELLITE:
                case GoogleMap.MAP_TYPE_HYBRID:
                    return Color.rgb(0x3C, 0x4A, 0x3A);
                case GoogleMap.MAP_TYPE_NONE:
                    return Color.WHITE;
                default:
                    return Color.rgb(0xF2, 0xEF, 0xE9);
            }
        }
    }
}

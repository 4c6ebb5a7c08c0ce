// Stand-in for Google Play services maps: the options a map is created with.
package com.google.android.gms.maps;

public final class GoogleMapOptions {

    boolean liteMode;
    int mapType = GoogleMap.MAP_TYPE_NORMAL;
    boolean mapToolbarEnabled = true;

    public GoogleMapOptions liteMode(boolean enabled) {
        liteMode = enabled;
        return this;
    }

    public GoogleMapOptions mapType(int mapType) {
        this.mapType = mapType;
        return this;
    }

    public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
        return this;
    }
}

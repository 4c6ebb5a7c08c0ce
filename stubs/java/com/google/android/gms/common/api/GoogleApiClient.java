// Stand-in for Google Play services (com.google.android.gms.common.api): only the type is used.
package com.google.android.gms.common.api;

public class GoogleApiClient {
}

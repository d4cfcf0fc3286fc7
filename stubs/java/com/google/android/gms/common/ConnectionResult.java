// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services): why a connection failed.
package com.google.android.gms.common;

public class ConnectionResult {
}

// Stand-in for com.google.android.gms.common.api.Api (Google Play services): names an API a client uses.
package com.google.android.gms.common.api;

public final class Api {
}

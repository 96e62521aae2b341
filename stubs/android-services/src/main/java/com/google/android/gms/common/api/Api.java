// Stand-in for com.google.android.gms.common.api.Api (Google Play services): a token naming an API to add to a GoogleApiClient.
package com.google.android.gms.common.api;

public class Api {
}

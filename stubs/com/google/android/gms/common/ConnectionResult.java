// Stand-in for the Play services ConnectionResult. The app only names the type (in an empty
// GoogleApiClient.OnConnectionFailedListener); no client is ever built.
package com.google.android.gms.common;

public class ConnectionResult {
}

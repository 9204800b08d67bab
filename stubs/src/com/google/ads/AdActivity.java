// Stand-in for the AdMob SDK (com.google.ads); no ad network behind it, see stubs.Network.
package com.google.ads;

public class AdActivity extends android.app.Activity {
}

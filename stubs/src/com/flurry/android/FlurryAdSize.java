// Stand-in for the Flurry SDK; no ad network behind it, see stubs.Network.
package com.flurry.android;

public enum FlurryAdSize { BANNER_TOP, BANNER_BOTTOM, FULLSCREEN }

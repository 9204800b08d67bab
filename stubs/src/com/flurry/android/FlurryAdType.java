// Stand-in for the Flurry SDK; no ad network behind it, see stubs.Network.
package com.flurry.android;

public enum FlurryAdType { WEB_BANNER, WEB_TAKEOVER, VIDEO_TAKEOVER }

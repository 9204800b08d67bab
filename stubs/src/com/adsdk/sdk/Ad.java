// Stand-in for the MobFox SDK (com.adsdk.sdk); no ad network behind it, see stubs.Network.
package com.adsdk.sdk;

public interface Ad {
}

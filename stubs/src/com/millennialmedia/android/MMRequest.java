// Stand-in for the Millennial Media SDK; no ad network behind it, see stubs.Network.
package com.millennialmedia.android;

public class MMRequest {
}

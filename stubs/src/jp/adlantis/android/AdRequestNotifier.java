// Stand-in for the AdLantis SDK; no ad network behind it, see stubs.Network.
package jp.adlantis.android;

public interface AdRequestNotifier {
}

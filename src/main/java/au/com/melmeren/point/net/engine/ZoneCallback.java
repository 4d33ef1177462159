/*
 * Callback interface whose five methods each take one string id, for zone events and a received
 * id.
 */
package au.com.melmeren.point.net.engine;

public interface ZoneCallback {
    void onZoneEntered(String zoneId);

    void onZoneExited(String zoneId);

    void onMrtZoneEntered(String zoneId);

    void onBluedotIdReceived(String bluedotId);

    void onZoneDisabled(String zoneSdkId);
}

package gps;

/** Receives one location fix; reason names the failure when succeed is false. */
public interface GpsCallback {
    void onLocation(double latitude, double longitude, boolean succeed, String reason);
}

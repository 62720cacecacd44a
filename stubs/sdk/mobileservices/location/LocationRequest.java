/*
 * Stand-in for the device location provider (mobileservices.location), which no registry serves.
 * It hands on to Android's android.location.LocationManager: fixes from the GPS and network
 * providers reach the app as LocationResults.
 */
package mobileservices.location;

/** What the app asks for: a priority code and update intervals in milliseconds. */
public class LocationRequest {
    private int priority;
    private long interval;
    private long fastestInterval;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public void setFastestInterval(long fastestInterval) {
        this.fastestInterval = fastestInterval;
    }
}

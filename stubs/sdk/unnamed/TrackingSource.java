/*
 * Stand-in for the tracking SDK's source kind (an outside tracking service, not rebuilt). Only the
 * value the app uses.
 */
package unnamed;

public enum TrackingSource {
    APP
}

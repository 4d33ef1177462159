/*
 * Callback contract for receiving an SDK error object.
 */
package au.com.melmeren.point.net.engine;

public interface ErrorListener {
    void onError(BDError error);
}

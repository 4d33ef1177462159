/*
 * Callback contract for successful initialization, or for an initialization or authentication
 * failure; each failure carries a BDAuthenticationError.
 */
package au.com.melmeren.point.net.engine;

import au.com.melmeren.point.BDAuthenticationError;

public interface AuthenticationCallback {
    void onInitialized();

    void onInitializationError(BDAuthenticationError error);

    void onAuthenticationError(BDAuthenticationError error);
}

/*
 * Holds a package-wide default retry count, starting at 5, that can be changed at run time.
 */
package au.com.melmeren.point.net.engine;

abstract class RetryLimits {

    static int defaultLimit = 5;
}

/*
 * Non-instantiable holder class with no members; only a private constructor.
 */
package au.com.melmeren.pointsdk;

public final class ResourceIds {

    private ResourceIds() {

    }

}

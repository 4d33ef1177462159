/*
 * Empty abstract base class that adds no fields or methods of its own.
 */
package au.com.melmeren.point.data;

public abstract class BaseEntity {
}

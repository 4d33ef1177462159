package au.com.melmeren.lang.exception

/**
 * Thrown by operations that a type or a pair of geometries does not support.
 */
class NotSupportedException : RuntimeException()

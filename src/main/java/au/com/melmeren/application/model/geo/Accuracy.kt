/*
 * Defines two accuracy levels, Low and High, with the integer codes 0 and 1.
 */
package au.com.melmeren.application.model.geo

enum class Accuracy(val accuracy: Int) {
    Low(0), High(1)
}

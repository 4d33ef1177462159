package au.com.melmeren.point.data

/**
 * Result of posting a notification to the backend
 */
internal sealed class SubmitResult {
    object Success : SubmitResult()
    /**
     * No usable response, including unsupported notification types.
     */
    object NetworkError : SubmitResult()
    data class Error(val code: String) : SubmitResult()
}

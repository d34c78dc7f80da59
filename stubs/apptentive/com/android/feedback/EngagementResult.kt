// Stand-in for the Apptentive feedback SDK's engagement results (not served).
package apptentive.com.android.feedback

sealed class EngagementResult {
    class InteractionShown(val interactionId: String) : EngagementResult()
    class InteractionNotShown(val description: String) : EngagementResult()
}

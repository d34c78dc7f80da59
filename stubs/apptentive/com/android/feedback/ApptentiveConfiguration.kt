// Stand-in for the Apptentive feedback SDK's configuration (not served).
package apptentive.com.android.feedback

class ApptentiveConfiguration(val apptentiveKey: String, val apptentiveSignature: String)

/*
 * Pairs a work spec id with its progress data as public fields.
 */
package app.shared

import androidx.work.Data

class WorkSpecProgress(@JvmField val workSpecId: String, @JvmField val progress: Data)

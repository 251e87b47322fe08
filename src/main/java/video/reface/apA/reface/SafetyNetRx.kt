package video.reface.apA.reface

import android.content.Context

/**
 * Holds the context and API key used for SafetyNet attestation.
 */
class SafetyNetRx(
  val context: Context,
  val apiKey: String,
)

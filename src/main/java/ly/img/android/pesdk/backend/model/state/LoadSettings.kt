/*
 * Holds the source video path; reading it before it is assigned throws.
 */
package ly.img.android.pesdk.backend.model.state

class LoadSettings {
  lateinit var source: String
}

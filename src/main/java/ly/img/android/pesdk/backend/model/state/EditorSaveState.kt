/*
 * Answers two export questions from the edit state: which MIME type the output file's extension
 * names, and whether the edit changes frames through a crop, a fixed aspect size or, unless
 * ignored, a trim.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.StateModel

class EditorSaveState : StateModel() {
  var outputUri: String? = null
  /**
   * An output ending in .mp4 gives "video/mp4"; outputUri must be set before calling.
   */
  fun determineExportFormat() = ExportFormat("video/" + outputUri!!.substringAfterLast('.'))
  /** True when the edit changes the frames. */
  fun hasOperations(ignoreTrim: Boolean): Boolean {
    val transform = stateHandler.getStateModel(TransformSettings::class.java)
    val trim = stateHandler.getStateModel(TrimSettings::class.java)
    // && binds tighter than ||, so ignoreTrim masks only the trim part; a trim counts when either
    // bound is above zero.
    return transform.cropRect != null || transform.aspectConfig.isHasFixedSize ||
        !ignoreTrim && (trim.startTimeInNanoseconds > 0 || trim.endTimeInNanoseconds > 0)
  }
  class ExportFormat(val mimeType: String)
}

/*
 * Stores export progress as the fraction of the start-to-end span that has been reached, for
 * example start 0, end 100, current 25 gives 0.25.
 */
package ly.img.android.pesdk.backend.model.state

class ProgressState {
  var exportProgress = 0f
    private set
  fun setExportProgress(start: Long, end: Long, current: Long) {
    exportProgress = (current - start).toFloat() / (end - start)
  }
}

/*
 * Holds export options; an export size counts as unset when either side is zero.
 */
package ly.img.android.pesdk.backend.model.state

class VideoEditorSaveSettings {
  var exportSize = ExportSize()
  var bitRate = 0 // 0: the source's
  var iFrameIntervalInSeconds = 2
  var allowFastTrim = true
  class ExportSize(val width: Int = 0, val height: Int = 0) {
    val isZero get() = width == 0 || height == 0
  }
}

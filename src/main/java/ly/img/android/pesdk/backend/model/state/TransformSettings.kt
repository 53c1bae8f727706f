/*
 * Holds crop and aspect choices; an aspect fixes the output size only when both of its sides are
 * positive.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.chunk.MultiRect

class TransformSettings {
  var aspectConfig = AspectConfig()
  var cropRect: MultiRect? = null // null: the whole frame
  class AspectConfig(val cropWidth: Int = 0, val cropHeight: Int = 0) {
    val isHasFixedSize get() = cropWidth > 0 && cropHeight > 0
  }
}

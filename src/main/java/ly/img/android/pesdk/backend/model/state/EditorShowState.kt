/*
 * Fills a caller-supplied rectangle with the crop size, taking each side from the loaded video
 * when there is no crop.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.manager.StateModel

class EditorShowState : StateModel() {
  /** Sets [rect] to the crop region, or the whole frame. */
  fun getCropRegion(rect: MultiRect): MultiRect {
    val crop = stateHandler.getStateModel(TransformSettings::class.java).cropRect
    // Throws when no video source is loaded, even if a crop is set, because this runs before the
    // crop is checked.
    val video = stateHandler.getStateModel(LoadState::class.java).videoSource!!
    rect.width = crop?.width ?: video.width.toFloat()
    rect.height = crop?.height ?: video.height.toFloat()
    return rect
  }
}

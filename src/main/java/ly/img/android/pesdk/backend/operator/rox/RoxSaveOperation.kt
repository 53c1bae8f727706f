/*
 * Drives a video export. It seeks the video state to the trim start, then runs the saver's phases
 * in order: start, repeated chunk benches, and finish. Within a bench, processChunk gets steps
 * counting up from 0 until it returns something other than PROCESSING or ten steps have run.
 * Benches repeat until a chunk returns DONE. The saver draws through requestTile and publishes
 * frames through previewTexture.
 */
package ly.img.android.pesdk.backend.operator.rox

import kotlin.math.roundToInt
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.saver.AbstractRoxSaver.ProcessResult
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverVideo

class RoxSaveOperation(val stateHandler: StateHandler) {
  var previewTexture: GlTexture? = null
  /**
   * Rounds the region to whole pixels, so 99.6x50.4 becomes 100x50.
   */
  fun requestTile(region: MultiRect): GlTexture? = GlTexture(region.width.roundToInt(), region.height.roundToInt())
  fun export() {
    // Seeks before any saver step runs, which resets the frame count to zero.
    stateHandler.getStateModel(VideoState::class.java).seekTo(stateHandler.getStateModel(TrimSettings::class.java).startTimeInNanoseconds)
    val saver = RoxSaverVideo(this)
    saver.startExport()
    do {
      saver.startChunkBench()
      var step = 0
      var result: ProcessResult
      // INIT_PHASE also ends the bench early, and the next bench restarts the step at 0.
      do result = saver.processChunk(step++) while (result == ProcessResult.PROCESSING && step < 10)
      saver.interruptChunkBench()
    } while (result != ProcessResult.DONE)
    saver.finishingExport()
  }
}

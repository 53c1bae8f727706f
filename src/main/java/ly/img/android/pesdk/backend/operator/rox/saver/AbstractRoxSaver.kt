/*
 * Base class for savers driven by RoxSaveOperation. The operation calls startExport once, then
 * repeats benches of startChunkBench, processChunk and interruptChunkBench, then calls
 * finishingExport. Subclasses reach the state models, the tile renderer and the preview only
 * through the operation passed in.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation

abstract class AbstractRoxSaver(private val saveOperation: RoxSaveOperation) {
  /**
   * DONE ends the export loop; PROCESSING continues the bench, and INIT_PHASE ends only the bench.
   */
  enum class ProcessResult { INIT_PHASE, PROCESSING, DONE }
  protected val stateHandler = saveOperation.stateHandler
  protected fun requestTile(region: MultiRect): GlTexture? = saveOperation.requestTile(region)
  protected fun updatePreviewTexture(texture: GlTexture) { saveOperation.previewTexture = texture }
  abstract fun startExport()
  abstract fun startChunkBench()
  abstract fun processChunk(iterationStep: Int): ProcessResult
  abstract fun interruptChunkBench()
  abstract fun finishingExport()
}

/*
 * Exports the edited video through a NativeVideoEncoder. startExport sizes the output and builds
 * the encoder, startChunkBench and interruptChunkBench enable and disable it around batches of
 * processChunk calls, and finishingExport finalizes the file. In fast trim mode, processChunk
 * copies frames straight from the source. Otherwise it renders each decoded frame through the
 * cropped tile and feeds it to the encoder. A fast trim failure clears allowFastTrim and rebuilds
 * the encoder for the rendering path.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.support.annotation.Keep
import kotlin.math.roundToInt
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.encoder.video.NativeVideoEncoder
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.kotlin_extension.butMin

/**
 * ROX saver for video files.
 */
@Keep
class RoxSaverVideo @Keep constructor(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {

  private val transformSettings: TransformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
  private val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
  private val videoState: VideoState by lazy { stateHandler.getStateModel(VideoState::class.java) }
  private val videoSaveSettings: VideoEditorSaveSettings by lazy { stateHandler.getStateModel(VideoEditorSaveSettings::class.java) }
  private val trimSettings: TrimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }
  private val loadState: LoadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
  private val loadSettings: LoadSettings by lazy { stateHandler.getStateModel(LoadSettings::class.java) }
  private val progressState: ProgressState by lazy { stateHandler.getStateModel(ProgressState::class.java) }
  private val saveState: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }

  /**
   * Assigned only in startExport, so every other lifecycle method depends on that call having
   * succeeded, or the lateinit access throws.
   */
  private lateinit var videoEncoder: NativeVideoEncoder

  private var exportWidth: Int = 0
  private var exportHeight: Int = 0
  private var exportFPS: Int = 0

  private var previewTexture: GlTexture? = null

  /**
   * Starts true and is only ever cleared, so after one failed fast trim attempt every later
   * encoder is built without it.
   */
  private var allowFastTrim = true

  @Keep
  override fun startExport() {
    // Output size precedence: a fixed-size aspect uses its crop size, then a non-zero exportSize,
    // else the current crop region rounded, e.g. 1279.6 x 720.4 becomes 1280 x 720.
    if (transformSettings.aspectConfig.isHasFixedSize) {
      exportWidth = transformSettings.aspectConfig.cropWidth
      exportHeight = transformSettings.aspectConfig.cropHeight
    } else {
      if (videoSaveSettings.exportSize.isZero) {
        val rect = showState.getCropRegion(MultiRect.obtain())
        exportWidth = rect.width.roundToInt()
        exportHeight = rect.height.roundToInt()
        // The rect was taken from a pool by obtain, so it is handed back once its size has been
        // read.
        rect.recycle()
      } else {
        exportWidth = videoSaveSettings.exportSize.width
        exportHeight = videoSaveSettings.exportSize.height
      }
    }

    // Falls back to 30 fps when no video source is loaded.
    exportFPS = loadState.videoSource?.frameRate ?: 30

    try {
      // A trim end of zero or less means untrimmed, so the maximum duration becomes the full
      // length converted from microseconds to nanoseconds, e.g. 5,000,000 µs gives 5,000,000,000
      // ns; a non-positive bitRate setting likewise falls back to the source bitrate.
      videoEncoder = NativeVideoEncoder(
          videoSource = loadSettings.source,
          outputUri = saveState.outputUri!!,
          rotation = loadState.videoSource!!.rotation,
          width = exportWidth,
          height = exportHeight,
          frameRate = exportFPS,
          recFormatName = saveState.determineExportFormat().mimeType,
          startOffsetInNs = trimSettings.startTimeInNanoseconds,
          maxDurationInNs = trimSettings.endTimeInNanoseconds.takeIf { it > 0 }
              ?: (videoState.durationInMicroseconds * 1000),
          iFrameIntervalInSeconds = videoSaveSettings.iFrameIntervalInSeconds,
          bitRate = videoSaveSettings.bitRate.takeIf { it > 0 } ?: loadState.videoSource!!.bitRate,
          // Fast trim is only used if the applied operations allow it.
          allowFastTrim = allowFastTrim && saveState.hasOperations(videoSaveSettings.allowFastTrim).not()
      )
    } catch (e: IllegalStateException) {
      // in case the encoder format failed the fast trim
      // We will try to do this again without trying to fast trim
      if (allowFastTrim) {
        // Clearing the flag before the retry stops the recursion: if the second attempt also
        // throws, the catch rethrows.
        allowFastTrim = false
        startExport()
      } else throw e
    }
  }

  @Keep
  override fun startChunkBench() {
    // Fast trim copies frames without rendering, so the encoder is not enabled for drawing.
    if (videoEncoder.fastTrimMode.not()) {
      videoEncoder.enable()
    }
  }

  @Keep
  override fun processChunk(iterationStep: Int): AbstractRoxSaver.ProcessResult {
    // Same end time as the encoder's maximum duration, used as the upper bound of the progress
    // range.
    val endTime = (trimSettings.endTimeInNanoseconds.takeIf { it > 0 } ?: (videoState.durationInMicroseconds * 1000)) butMin 1
    if (videoEncoder.fastTrimMode) {
      try {
        while (true) {
          // A non-negative result is reported as progress from 0 to endTime; a negative result
          // ends the loop and the export is DONE.
          val encodeTimeInNano = videoEncoder.copyRemainingFramesFromSource()
          if (encodeTimeInNano < 0) {
            break
          }
          progressState.setExportProgress(0, endTime, encodeTimeInNano)
        }
      } catch (e: IllegalStateException) {
        // On a copy failure the encoder is rebuilt without fast trim, and PROCESSING makes the
        // next call take the rendering path.
        allowFastTrim = false
        startExport()
        return AbstractRoxSaver.ProcessResult.PROCESSING
      }
      return AbstractRoxSaver.ProcessResult.DONE
    }

    if (videoState.hasNextFrame) {
      val cropRegion = showState.getCropRegion(MultiRect.obtain())
      val tempTexture = requestTile(cropRegion)
      cropRegion.recycle()
      if (tempTexture != null) {
        // Kept so interruptChunkBench can show the latest exported frame in the preview.
        previewTexture = tempTexture
        progressState.setExportProgress(trimSettings.startTimeInNanoseconds, endTime, videoState.presentationTimeInNanoseconds)
        videoEncoder.addFrame(tempTexture)
        // Requested only after the frame was added, so a null tile below leaves the same frame to
        // be retried on the next call.
        videoState.wantNextFrame()
        return AbstractRoxSaver.ProcessResult.PROCESSING
      }
      return AbstractRoxSaver.ProcessResult.INIT_PHASE
    } else {
      return AbstractRoxSaver.ProcessResult.DONE
    }
  }

  @Keep
  override fun interruptChunkBench() {
    if (videoEncoder.fastTrimMode.not()) {
      videoEncoder.disable()
    }
    // Pushes the last frame to the preview once per batch, then drops it so it is not shown again.
    previewTexture?.let {
      updatePreviewTexture(it)
    }
    previewTexture = null
  }

  @Keep
  override fun finishingExport() {
    // Final step of the export; it uses the encoder built by startExport.
    videoEncoder.finalizeVideo()
  }
}

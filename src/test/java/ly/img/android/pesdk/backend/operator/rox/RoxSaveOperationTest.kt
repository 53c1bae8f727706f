/*
 * Checks export end to end. Each case builds fresh state, applies edits through helper extensions,
 * runs RoxSaveOperation and compares the line written to the output file. The expected lines show
 * which size and bit rate win, how many frames are written, and whether they were copied or
 * encoded.
 */
package ly.img.android.pesdk.backend.operator.rox

import java.io.File
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.*
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings.ExportSize
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Test

class RoxSaveOperationTest {
  /**
   * JUnit makes one instance per test, so each test gets its own temp file, deleted when the JVM
   * exits; each export overwrites it.
   */
  private val out = File.createTempFile("export", ".mp4").apply { deleteOnExit() }
  private inline fun <reified T : Any> StateHandler.model() = getStateModel(T::class.java)
  // Exports 2 s of a 1920x1080 video at 30 fps; returns the line the encoder wrote.
  private fun export(source: String = "in.mp4", edit: StateHandler.() -> Unit): String {
    val states = StateHandler()
    states.model<LoadSettings>().source = source
    states.model<LoadState>().videoSource = VideoSource(1920, 1080, 30, 90, 8_000_000, 2_000_000)
    states.model<EditorSaveState>().outputUri = out.path
    states.edit()
    RoxSaveOperation(states).export()
    // trim drops the trailing newline the encoder writes.
    return out.readText().trim()
  }
  /**
   * Trims from 0.5 s to 1.5 s, which is one second of frames.
   */
  private fun StateHandler.trim() = model<TrimSettings>().run { startTimeInNanoseconds = 500_000_000; endTimeInNanoseconds = 1_500_000_000 }
  private fun StateHandler.aspect() = model<TransformSettings>().run { aspectConfig = TransformSettings.AspectConfig(640, 360) }
  private fun StateHandler.crop() = model<TransformSettings>().run { cropRect = MultiRect().apply { width = 99.6f; height = 50.4f } }
  private fun StateHandler.save() = model<VideoEditorSaveSettings>()

  @Test fun reEncodesAnEditedVideo() {
    // The full 2 s at 30 fps gives 60 encoded frames at the fixed aspect size.
    assertEquals("video/mp4 640x360 30fps 8000000bps 2s 90deg 60 encoded", export { aspect() })
  }

  @Test fun fastTrimCopiesTheTrimmedFrames() {
    // One trimmed second at 30 fps gives 30 frames, copied because the source and output are both
    // mp4 and nothing else changes the frames.
    assertEquals("video/mp4 1920x1080 30fps 8000000bps 2s 90deg 30 copied", export { trim() })
  }

  @Test fun sizeIsFixedAspectElseExportSizeElseRoundedCropAndBitRateOwnUnlessZero() {
    // The fixed aspect wins over the export size.
    assertEquals("video/mp4 640x360 ", export { aspect(); save().exportSize = ExportSize(1280, 720) }.take(18))
    // Without a fixed aspect, the export size wins over the crop, and a nonzero bit rate replaces
    // the source's rate.
    assertEquals("video/mp4 1280x720 30fps 2000bps", export { crop(); save().exportSize = ExportSize(1280, 720); save().bitRate = 2000 }.take(32))
    // With neither set, the 99.6x50.4 crop rounds to 100x50.
    assertEquals("video/mp4 100x50 ", export { crop() }.take(17))
  }

  @Test fun fastTrimFallsBackToReEncoding() {
    // A webm source does not match the mp4 output, so the trimmed frames are encoded.
    assertEquals(" 30 encoded", export("in.webm") { trim() }.takeLast(11))
    // With fast trim disabled, even a matching source is encoded.
    assertEquals(" 30 encoded", export { trim(); save().allowFastTrim = false }.takeLast(11))
  }
}

// Stand-in for the native hardware video encoder: it counts the frames and writes one line
// describing the video to the output instead of the video.
package ly.img.android.pesdk.backend.encoder.video

import java.io.File
import ly.img.android.opengl.textures.GlTexture

class NativeVideoEncoder(
    videoSource: String,
    private val outputUri: String,
    private val rotation: Int,
    private val width: Int,
    private val height: Int,
    private val frameRate: Int,
    private val recFormatName: String,
    private val startOffsetInNs: Long,
    private val maxDurationInNs: Long,
    private val iFrameIntervalInSeconds: Int,
    private val bitRate: Int,
    allowFastTrim: Boolean
) {
  val fastTrimMode = allowFastTrim
  private var enabled = false
  private var frames = 0L
  init {
    // Fast trim copies the source stream, so it must already be in the export format.
    check(!fastTrimMode || "video/" + videoSource.substringAfterLast('.') == recFormatName)
  }
  fun enable() { enabled = true }
  fun disable() { enabled = false }
  fun addFrame(texture: GlTexture) { if (enabled) frames++ }
  fun copyRemainingFramesFromSource(): Long {
    val time = startOffsetInNs + frames * 1_000_000_000 / frameRate
    if (time >= maxDurationInNs) return -1
    frames++
    return time
  }
  fun finalizeVideo() = File(outputUri).writeText("$recFormatName ${width}x$height ${frameRate}fps ${bitRate}bps " +
      "${iFrameIntervalInSeconds}s ${rotation}deg $frames ${if (fastTrimMode) "copied" else "encoded"}\n")
}

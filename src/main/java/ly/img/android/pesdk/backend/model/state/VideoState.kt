/*
 * Tracks the export position as a start time plus a frame count, and reports whether frames remain
 * before the trim end or, when no trim end is set, the video's end.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.StateModel

class VideoState : StateModel() {
  private val source get() = stateHandler.getStateModel(LoadState::class.java).videoSource
  private var startInNanoseconds = 0L
  private var frame = 0L
  val durationInMicroseconds get() = source?.durationInMicroseconds ?: 0
  // Counted in whole frames from the start, so the times do not drift.
  val presentationTimeInNanoseconds get() = startInNanoseconds + frame * 1_000_000_000 / (source?.frameRate ?: 30)
  /**
   * The duration is multiplied by 1000 to convert it to nanoseconds; with no source the limit is
   * 0, so no frame remains.
   */
  val hasNextFrame get() = presentationTimeInNanoseconds <
      (stateHandler.getStateModel(TrimSettings::class.java).endTimeInNanoseconds.takeIf { it > 0 } ?: (durationInMicroseconds * 1000))
  /**
   * Resets the frame count, so times are counted again from the new start.
   */
  fun seekTo(timeInNanoseconds: Long) {
    startInNanoseconds = timeInNanoseconds
    frame = 0
  }
  fun wantNextFrame() { frame++ }
}

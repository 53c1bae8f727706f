package ly.img.android.pesdk.example

import java.io.File
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.*
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation

/** Arguments: source, output, and optionally the trim start and end in ms. */
fun main(args: Array<String>) {
  val states = StateHandler()
  states.getStateModel(LoadSettings::class.java).source = args[0]
  // What a decoder would read: 1920x1080, 30 fps, 8 Mbit/s, 10 s.
  states.getStateModel(LoadState::class.java).videoSource = VideoSource(1920, 1080, 30, 0, 8_000_000, 10_000_000)
  states.getStateModel(EditorSaveState::class.java).outputUri = args[1]
  if (args.size > 3) states.getStateModel(TrimSettings::class.java).apply {
    startTimeInNanoseconds = args[2].toLong() * 1_000_000
    endTimeInNanoseconds = args[3].toLong() * 1_000_000
  }
  RoxSaveOperation(states).export()
  println("progress " + states.getStateModel(ProgressState::class.java).exportProgress)
  print(File(args[1]).readText())
}

package ly.img.android.pesdk.backend.model.state

class TrimSettings {
  var startTimeInNanoseconds = 0L
  var endTimeInNanoseconds = 0L // 0: to the end of the video
}

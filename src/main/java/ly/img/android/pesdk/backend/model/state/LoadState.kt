/*
 * Holds the loaded video's properties; null until a caller assigns them.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.decoder.VideoSource

class LoadState {
  var videoSource: VideoSource? = null
}

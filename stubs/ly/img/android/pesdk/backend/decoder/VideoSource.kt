// Stand-in for the video decoder: the caller states what the video holds.
package ly.img.android.pesdk.backend.decoder

class VideoSource(
    val width: Int, val height: Int, val frameRate: Int,
    val rotation: Int, val bitRate: Int, val durationInMicroseconds: Long
)

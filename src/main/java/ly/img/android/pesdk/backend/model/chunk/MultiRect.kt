/*
 * Pools rectangles: recycle pushes one onto a shared stack, and obtain pops the last one or
 * creates a new one.
 */
package ly.img.android.pesdk.backend.model.chunk

class MultiRect {
  var width = 0f
  var height = 0f
  fun recycle() = pool.addLast(this)
  companion object {
    private val pool = ArrayDeque<MultiRect>()
    fun obtain() = pool.removeLastOrNull() ?: MultiRect()
  }
}

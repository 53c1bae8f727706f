/*
 * Clamps a Long from below: 5 butMin 10 gives 10, and 15 butMin 10 gives 15.
 */
package ly.img.android.pesdk.kotlin_extension

infix fun Long.butMin(min: Long): Long = coerceAtLeast(min)

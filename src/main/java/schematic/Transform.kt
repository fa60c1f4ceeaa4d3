/*
 * Describes a placement: a turn in degrees about each axis, a mirror on each axis and an added
 * offset.
 */
package schematic

data class Transform(
    val rotationX: Int = 0,
    val rotationY: Int = 0,
    val rotationZ: Int = 0,
    val flipX: Boolean = false,
    val flipY: Boolean = false,
    val flipZ: Boolean = false,
    val offsetX: Double = 0.0,
    val offsetY: Double = 0.0,
    val offsetZ: Double = 0.0
)

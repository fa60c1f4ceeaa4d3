package schematic

import kotlin.test.Test
import kotlin.test.assertEquals

class SchematicTransformTest {

    private val flat = Dimensions(4, 1, 3)
    private val tall = Dimensions(2, 4, 3)

    private fun point(x: Int, y: Int, z: Int) = Triple(x.toDouble(), y.toDouble(), z.toDouble())

    private fun turned(transform: Transform, bounds: Dimensions, x: Int, y: Int, z: Int) =
        SchematicManager.transformPoint(x.toDouble(), y.toDouble(), z.toDouble(), transform, bounds)

    @Test
    fun turnsMirrorsAndOffsetsAPoint() {
        assertEquals(point(2, 0, 0), turned(Transform(rotationY = 90), flat, 0, 0, 0))
        assertEquals(point(0, 0, 3), turned(Transform(rotationY = -90), flat, 0, 0, 0))
        assertEquals(point(1, 0, 2), turned(Transform(rotationY = 45), flat, 1, 0, 2))
        val placed = Transform(rotationY = 90, offsetX = 10.0, offsetY = 64.0, offsetZ = -5.0)
        assertEquals(point(12, 64, -5), turned(placed, flat, 0, 0, 0))
        assertEquals(point(3, 0, 0), turned(Transform(flipX = true), Dimensions(5, 1, 1), 1, 0, 0))
        assertEquals(point(3, 1, 0), turned(Transform(rotationZ = 90), tall, 1, 0, 0))
    }

    @Test
    fun xTurnsKeepUnequalSizesApart() {
        assertEquals(point(0, 2, 2), turned(Transform(rotationX = 90), tall, 0, 1, 2))
        assertEquals(point(0, 3, 2), turned(Transform(rotationX = 180), tall, 0, 0, 0))
        assertEquals(point(0, 2, 1), turned(Transform(rotationX = 270), tall, 0, 1, 0))
    }

    @Test
    fun stepsAfterATurnUseTheTurnedBounds() {
        assertEquals(point(0, 0, 0), turned(Transform(rotationY = 90, flipX = true), flat, 0, 0, 0))
        assertEquals(point(0, 0, 1), turned(Transform(rotationX = 90, rotationY = 90), tall, 1, 0, 0))
    }
}

/*
 * Checks transformPoint, rotateFace and rotate against hand-worked cases. Points are compared as
 * triples of whole-number doubles, and bounds are the schematic's size, so a quarter turn maps an
 * index i on one axis to size minus 1 minus i.
 */
package schematic

import kotlin.test.Test
import kotlin.test.assertEquals

import org.bukkit.Rotation
import org.bukkit.block.BlockFace

class SchematicTransformTest {

    private val flat = Dimensions(4, 1, 3)
    private val tall = Dimensions(2, 4, 3)

    private fun point(x: Int, y: Int, z: Int) = Triple(x.toDouble(), y.toDouble(), z.toDouble())

    private fun turned(transform: Transform, bounds: Dimensions, x: Int, y: Int, z: Int) =
        SchematicManager.transformPoint(x.toDouble(), y.toDouble(), z.toDouble(), transform, bounds)

    @Test
    fun turnsMirrorsAndOffsetsAPoint() {
        // A 90 turn about Y maps (x, z) to (sizeZ-1-z, x): (0, 0) gives (3-1-0, 0) = (2, 0).
        assertEquals(point(2, 0, 0), turned(Transform(rotationY = 90), flat, 0, 0, 0))
        // A -90 turn maps (x, z) to (z, sizeX-1-x): (0, 0) gives (0, 4-1-0) = (0, 3).
        assertEquals(point(0, 0, 3), turned(Transform(rotationY = -90), flat, 0, 0, 0))
        // A 45 turn leaves the point where it was.
        assertEquals(point(1, 0, 2), turned(Transform(rotationY = 45), flat, 1, 0, 2))
        val placed = Transform(rotationY = 90, offsetX = 10.0, offsetY = 64.0, offsetZ = -5.0)
        // The offset is added after the turn: (2, 0, 0) plus (10, 64, -5).
        assertEquals(point(12, 64, -5), turned(placed, flat, 0, 0, 0))
        // A mirror on X with sizeX 5 maps 1 to 5-1-1 = 3.
        assertEquals(point(3, 0, 0), turned(Transform(flipX = true), Dimensions(5, 1, 1), 1, 0, 0))
        assertEquals(point(3, 1, 0), turned(Transform(rotationZ = 90), tall, 1, 0, 0))
    }

    @Test
    fun xTurnsKeepUnequalSizesApart() {
        // The Y and Z sizes 4 and 3 differ, so using the wrong one shows: a 90 turn maps (y, z) to
        // (z, sizeY-1-y), so (1, 2) gives (2, 2).
        assertEquals(point(0, 2, 2), turned(Transform(rotationX = 90), tall, 0, 1, 2))
        assertEquals(point(0, 3, 2), turned(Transform(rotationX = 180), tall, 0, 0, 0))
        assertEquals(point(0, 2, 1), turned(Transform(rotationX = 270), tall, 0, 1, 0))
    }

    @Test
    fun stepsAfterATurnUseTheTurnedBounds() {
        // The Y turn gives (2, 0, 0) in bounds 3x1x4, and the mirror then uses sizeX 3: 3-1-2 = 0,
        // where the unturned 4 would give 1.
        assertEquals(point(0, 0, 0), turned(Transform(rotationY = 90, flipX = true), flat, 0, 0, 0))
        // X goes before Y: (1, 0, 0) becomes (1, 0, 3) in bounds 2x3x4, then (0, 0, 1); Y first
        // would give (2, 1, 3).
        assertEquals(point(0, 0, 1), turned(Transform(rotationX = 90, rotationY = 90), tall, 1, 0, 0))
    }

    @Test
    fun turnsAFaceLikeItsBlock() {
        assertEquals(BlockFace.EAST, SchematicManager.rotateFace(BlockFace.NORTH, 90))
        assertEquals(BlockFace.WEST, SchematicManager.rotateFace(BlockFace.EAST, 180))
        assertEquals(BlockFace.SOUTH, SchematicManager.rotateFace(BlockFace.WEST, 270))
        assertEquals(BlockFace.WEST, SchematicManager.rotateFace(BlockFace.NORTH, -90))
        // 450 wraps to 90, so SOUTH goes to WEST.
        assertEquals(BlockFace.WEST, SchematicManager.rotateFace(BlockFace.SOUTH, 450))
        // UP and DOWN come back unchanged.
        assertEquals(BlockFace.UP, SchematicManager.rotateFace(BlockFace.UP, 90))
        assertEquals(BlockFace.DOWN, SchematicManager.rotateFace(BlockFace.DOWN, 180))
    }

    @Test
    fun turnsARotationToTheNearestAroundTheCircle() {
        // Rotation values are 45 degrees apart in enum order: CLOCKWISE is step 2, and 2 more
        // steps give 4, FLIPPED.
        assertEquals(Rotation.FLIPPED, SchematicManager.rotate(Rotation.CLOCKWISE, 90))
        assertEquals(Rotation.CLOCKWISE, SchematicManager.rotate(Rotation.COUNTER_CLOCKWISE, 180))
        assertEquals(Rotation.NONE, SchematicManager.rotate(Rotation.CLOCKWISE_45, -45))
        // 350 is about 7.8 steps, rounded to 8, which wraps to NONE; 330 is about 7.3 steps,
        // rounded to 7.
        assertEquals(Rotation.NONE, SchematicManager.rotate(Rotation.NONE, 350))
        assertEquals(Rotation.COUNTER_CLOCKWISE_45, SchematicManager.rotate(Rotation.NONE, 330))
    }
}

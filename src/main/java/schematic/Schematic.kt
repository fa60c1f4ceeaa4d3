package schematic

import kotlinx.serialization.Serializable

@Serializable
data class Schematic(val dimensions: Dimensions, val blocks: List<SchematicBlock>)

/** One block; blockData is the block's data string, such as "minecraft:oak_stairs[facing=north]". */
@Serializable
data class SchematicBlock(val x: Int, val y: Int, val z: Int, val blockData: String)

@Serializable
data class Dimensions(val sizeX: Int, val sizeY: Int, val sizeZ: Int)

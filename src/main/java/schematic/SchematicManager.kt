package schematic

import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.logging.Level

import kotlinx.serialization.json.Json

import org.bukkit.Rotation
import org.bukkit.block.BlockFace
import org.regionEdit.RegionEdit

object SchematicManager {

    private val json = Json {
        prettyPrint = true
        // Fields in a file that the Schematic class does not declare are skipped instead of
        // failing the decode.
        ignoreUnknownKeys = true
    }

    private val schematicDirectory: File
        get() = Folders.schematics()

    private val cache = SchematicCache()
    private val binaryStore = BinaryStore(cache)

    /**
     * Saves schematic as JSON in a separate thread
     * @param schematic The schematic to save
     * @param fileName The filename to save to
     * @return A CompletableFuture that completes when save is done
     */
    private fun saveJsonAsync(schematic: Schematic, fileName: String): CompletableFuture<File> {
        // With no executor given, supplyAsync runs on the common ForkJoinPool.
        return CompletableFuture.supplyAsync {
            saveSchematic(fileName, schematic)
        }
    }

    /**
     * Saves schematic to file in a separate thread
     * @param schematic The schematic to save
     * @param fileName The filename to save to
     * @return A CompletableFuture that completes when save is done
     */
    fun saveAsync(schematic: Schematic, fileName: String): CompletableFuture<File> {
        return CompletableFuture.supplyAsync {
            // The public save path writes the binary ".scm" form.
            saveBinary(fileName, schematic)
        }
    }

    /**
     * Loads schematic from file in a separate thread
     * @param fileName The filename to load from
     * @return A CompletableFuture containing the loaded schematic
     */
    fun loadAsync(fileName: String): CompletableFuture<Schematic> {
        return CompletableFuture.supplyAsync {
            loadSchematic(fileName)
        }
    }

    /**
     * Saves schematic to file
     * @param fileName The filename to save to
     * @param schematic The schematic to save
     * @return The file that was saved
     */
    private fun saveSchematic(fileName: String, schematic: Schematic): File {
        try {
            val file = resolveSchematicFile(if (fileName.endsWith(".json")) fileName else "$fileName.json")
            file.parentFile?.mkdirs()

            val jsonString = json.encodeToString(schematic)
            file.writeText(jsonString)

            RegionEdit.getInstance().logger.info("Saved schematic: ${file.name}")
            return file

        } catch (e: Exception) {
            RegionEdit.getInstance().logger.log(Level.SEVERE, "Error saving schematic", e)
            throw e
        }
    }

    /**
     * Loads schematic from file
     * @param fileName The filename to load from
     * @return The loaded schematic
     */
    private fun loadSchematic(fileName: String): Schematic {
        try {
            // The binary file wins when both exist. "castle" tries castle.scm, then castle.json. A
            // name already ending in ".json" is first tried as "name.json.scm".
            val binaryFile = resolveSchematicFile(if (fileName.endsWith(".scm")) fileName else "$fileName.scm")
            if (binaryFile.exists()) {
                RegionEdit.getInstance().logger.info("Loading binary schematic: ${binaryFile.name}")
                return binaryStore.load(binaryFile)
            }

            val jsonFile = resolveSchematicFile(if (fileName.endsWith(".json")) fileName else "$fileName.json")
            if (!jsonFile.exists()) {
                // An absent schematic surfaces as an exception, never as null. Through loadAsync
                // it completes the future exceptionally.
                throw IllegalArgumentException("Schematic not found: $fileName")
            }

            RegionEdit.getInstance().logger.info("Loading JSON schematic: ${jsonFile.name}")
            val jsonString = jsonFile.readText()
            return json.decodeFromString(jsonString)

        } catch (e: Exception) {
            RegionEdit.getInstance().logger.log(Level.SEVERE, "Error loading schematic", e)
            // Logs and rethrows, so callers still see the original exception.
            throw e
        }
    }

    /**
     * Lists all available schematic files
     * @return List of schematic filenames
     */
    fun listSchematics(): List<String> {
        // Only regular ".scm" files are listed, returned without extension. A missing or
        // unreadable directory gives an empty list.
        return schematicDirectory.listFiles { file ->
            isSchematicFile(file)
        }?.map { it.nameWithoutExtension } ?: emptyList()
    }

    /**
     * Deletes a schematic file
     * @param fileName The filename to delete
     * @return True if deleted successfully
     */
    fun deleteSchematic(fileName: String): Boolean {
        // Removes the ".scm" file and a ".json" file of the same name, so the name no longer loads.
        val file = resolveSchematicFile(if (fileName.endsWith(".json")) fileName else "$fileName.json")
        val binaryFile = resolveSchematicFile(if (fileName.endsWith(".scm")) fileName else "$fileName.scm")
        return binaryFile.delete() or file.delete()
    }

    /**
     * Checks if a schematic exists
     * @param fileName The filename to check
     * @return True if the schematic exists
     */
    private fun schematicExists(fileName: String): Boolean {
        val file = resolveSchematicFile(if (fileName.endsWith(".json")) fileName else "$fileName.json")
        val binaryFile = resolveSchematicFile(if (fileName.endsWith(".scm")) fileName else "$fileName.scm")
        return binaryFile.exists() || file.exists()
    }

    fun transformPoint(
        sx: Double, sy: Double, sz: Double,
        transform: Transform,
        bounds: Dimensions
    ): Triple<Double, Double, Double> {
        var x = sx
        var y = sy
        var z = sz
        var bounds = bounds

        // Rotations run in X, Y, Z order, then flips, then offsets. A 90 or 270 turn swaps the two
        // sizes of its plane, and every later step uses the bounds as turned. The modulo maps
        // negative angles forward, so -90 acts as 270. Only exact
        // multiples of 90 move the point; any other angle leaves it unchanged.
        if (transform.rotationX != 0) {
            val (newY, newZ) = when ((transform.rotationX % 360 + 360) % 360) {
                90 -> z to (bounds.sizeY - 1 - y)
                180 -> (bounds.sizeY - 1 - y) to (bounds.sizeZ - 1 - z)
                270 -> (bounds.sizeZ - 1 - z) to y
                else -> y to z
            }
            y = newY
            z = newZ
            if ((transform.rotationX % 360 + 360) % 180 == 90) {
                bounds = bounds.copy(sizeY = bounds.sizeZ, sizeZ = bounds.sizeY)
            }
        }

        if (transform.rotationY != 0) {
            val (newX, newZ) = when ((transform.rotationY % 360 + 360) % 360) {
                // With sizeX=4 and sizeZ=3, a 90 turn maps (x=0, z=0) to (x=2, z=0), keeping the
                // point inside a 0..sizeZ-1 by 0..sizeX-1 footprint.
                90 -> (bounds.sizeZ - 1 - z) to x
                180 -> (bounds.sizeX - 1 - x) to (bounds.sizeZ - 1 - z)
                270 -> z to (bounds.sizeX - 1 - x)
                else -> x to z
            }
            x = newX
            z = newZ
            if ((transform.rotationY % 360 + 360) % 180 == 90) {
                bounds = bounds.copy(sizeX = bounds.sizeZ, sizeZ = bounds.sizeX)
            }
        }

        if (transform.rotationZ != 0) {
            val (newX, newY) = when ((transform.rotationZ % 360 + 360) % 360) {
                90 -> (bounds.sizeY - 1 - y) to x
                180 -> (bounds.sizeX - 1 - x) to (bounds.sizeY - 1 - y)
                270 -> y to (bounds.sizeX - 1 - x)
                else -> x to y
            }
            x = newX
            y = newY
            if ((transform.rotationZ % 360 + 360) % 180 == 90) {
                bounds = bounds.copy(sizeX = bounds.sizeY, sizeY = bounds.sizeX)
            }
        }

        // Mirroring keeps the point inside its axis range. With sizeX=5, x=1 becomes 3.
        if (transform.flipX) x = bounds.sizeX - 1 - x
        if (transform.flipY) y = bounds.sizeY - 1 - y
        if (transform.flipZ) z = bounds.sizeZ - 1 - z
        // Offsets are added last, so they are never rotated or mirrored.
        x += transform.offsetX
        y += transform.offsetY
        z += transform.offsetZ

        return Triple(x, y, z)
    }

    fun rotateFace(face: BlockFace, degrees: Int): BlockFace {
        // Normalizes into 0..359, as transformPoint does, so -90 acts as 270 and 450 as 90.
        val degrees = (degrees % 360 + 360) % 360
        return when (face) {
            BlockFace.NORTH -> when {
                degrees == 90 -> BlockFace.EAST
                degrees == 180 -> BlockFace.SOUTH
                degrees == 270 -> BlockFace.WEST
                else -> BlockFace.NORTH
            }
            BlockFace.EAST -> when {
                degrees == 90 -> BlockFace.SOUTH
                degrees == 180 -> BlockFace.WEST
                degrees == 270 -> BlockFace.NORTH
                else -> BlockFace.EAST
            }
            BlockFace.SOUTH -> when {
                degrees == 90 -> BlockFace.WEST
                degrees == 180 -> BlockFace.NORTH
                degrees == 270 -> BlockFace.EAST
                else -> BlockFace.SOUTH
            }
            BlockFace.WEST -> when {
                degrees == 90 -> BlockFace.NORTH
                degrees == 180 -> BlockFace.EAST
                degrees == 270 -> BlockFace.SOUTH
                else -> BlockFace.WEST
            }
            // A turn about the vertical axis leaves UP, DOWN and any other such face as it is.
            else -> face
        }
    }

    fun rotate(rotation: Rotation, degrees: Int): Rotation {
        val degreeMap = mapOf(
            Rotation.NONE to 0,
            Rotation.CLOCKWISE_45 to 45,
            Rotation.CLOCKWISE to 90,
            Rotation.CLOCKWISE_135 to 135,
            Rotation.FLIPPED to 180,
            Rotation.FLIPPED_45 to 225,
            Rotation.COUNTER_CLOCKWISE to 270,
            Rotation.COUNTER_CLOCKWISE_45 to 315
        )
        val currentDegrees = degreeMap[rotation] ?: 0

        // Normalizes into 0..359, so 270 + 180 becomes 90.
        val newDegrees = ((currentDegrees + degrees) % 360 + 360) % 360

        // Snaps to the nearest of the eight rotations, measured around the circle: a total of 350
        // gives NONE (0, 10 away across 0/360) rather than COUNTER_CLOCKWISE_45 (315, 35 away).
        return degreeMap.entries.minByOrNull { (_, deg) ->
            kotlin.math.abs(deg - newDegrees).let { minOf(it, 360 - it) }
        }?.key ?: Rotation.NONE
    }

    private fun rotatePoint(x: Double, y: Double, degrees: Int, sizeX: Int, sizeY: Int): Pair<Double, Double> {
        return when (((degrees % 360) + 360) % 360) {
            90 -> Pair(sizeY - 1 - y, x)
            180 -> Pair(sizeX - 1 - x, sizeY - 1 - y)
            270 -> Pair(y, sizeX - 1 - x)
            else -> Pair(x, y)
        }
    }

    private fun rotatePointSquare(x: Double, y: Double, degrees: Int, size: Int): Pair<Double, Double> {
        return when (((degrees % 360) + 360) % 360) {
            // With size=4, a 90 turn maps (0, 1) to (1, 3).
            90 -> Pair(y, size - 1 - x)
            180 -> Pair(size - 1 - x, size - 1 - y)
            270 -> Pair(size - 1 - y, x)
            else -> Pair(x, y)
        }
    }

    private fun inverseRotatePoint(x: Double, y: Double, degrees: Int, sizeX: Int, sizeY: Int): Pair<Double, Double> {
        return when (((degrees % 360) + 360) % 360) {
            // Undoes rotatePoint called with the same degrees and sizes.
            90 -> Pair(y, sizeY - 1 - x)
            180 -> Pair(sizeX - 1 - x, sizeY - 1 - y)
            270 -> Pair(sizeX - 1 - y, x)
            else -> Pair(x, y)
        }
    }

    private fun resolveSchematicFile(name: String): File {
        // Both paths are canonical, so ".." segments and symlinks are resolved before the check.
        // Any name that lands outside the schematic directory is rejected.
        val base = schematicDirectory.canonicalFile
        val file = File(base, name).canonicalFile
        if (!file.toPath().startsWith(base.toPath())) {
            throw IllegalArgumentException("Invalid schematic name: $name")
        }
        return file
    }

    private fun isSchematicFile(file: File): Boolean {
        return file.isFile && file.extension == "scm"
    }

    private fun saveBinary(fileName: String, schematic: Schematic): File {
        try {
            val file = resolveSchematicFile(if (fileName.endsWith(".scm")) fileName else "$fileName.scm")
            file.parentFile?.mkdirs()
            binaryStore.save(schematic, file)
            return file
        } catch (e: Exception) {
            throw e
        }
    }
}

/*
 * Checks the schematic storage against real files on disk, with the folder emptied before each
 * test. Futures are awaited with get, and failure unwraps what a failed one threw. The tests cover
 * binary saving, listing, loads that must or must not come from the cache, hand-written JSON,
 * deletion, and names that are missing or reach outside the folder.
 */
package schematic

import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

import org.regionEdit.RegionEdit

class SchematicStorageTest {

    /**
     * Matches the data folder only while plugin.yml names the plugin RegionEdit, since the data
     * folder is plugins/<name> under the working directory.
     */
    private val folder = File("plugins/RegionEdit/schematics")
    private val castle = Schematic(
        Dimensions(2, 1, 1),
        listOf(SchematicBlock(0, 0, 0, "minecraft:stone"), SchematicBlock(1, 0, 0, "minecraft:oak_stairs[facing=north]"))
    )
    private val hut = Schematic(Dimensions(1, 1, 1), listOf(SchematicBlock(0, 0, 0, "minecraft:oak_planks")))

    @BeforeTest
    fun enable() {
        // Each test enables anew so getInstance has a value before any storage call.
        RegionEdit().onEnable()
        // Deleting the folder keeps each test free of files left by other tests or earlier runs.
        folder.deleteRecursively()
    }

    /**
     * get wraps a failed future's exception in ExecutionException, so the cause is what the
     * storage code threw.
     */
    private fun failure(future: CompletableFuture<*>) = assertFailsWith<ExecutionException> { future.get() }.cause

    @Test
    fun savesListsAndLoadsBack() {
        val file = SchematicManager.saveAsync(castle, "castle").get()
        // The saved file is expected in canonical form and named after the schematic with .scm
        // added.
        assertEquals(File(folder, "castle.scm").canonicalFile, file)
        // A first byte other than '{' shows the saved form is not JSON text.
        assertNotEquals('{'.code.toByte(), file.readBytes().first())
        assertEquals(listOf("castle"), SchematicManager.listSchematics())
        assertEquals(castle, SchematicManager.loadAsync("castle").get())
        // A file replaced with a new last-modified time is decoded again, not answered from the cache.
        SchematicManager.saveAsync(hut, "hut").get().copyTo(file, overwrite = true)
        // Moving the time 10 seconds ahead makes it differ from the cached time even where the
        // clock is coarse.
        file.setLastModified(file.lastModified() + 10_000)
        assertEquals(hut, SchematicManager.loadAsync("castle").get())
    }

    @Test
    fun loadsHandWrittenJsonUntilABinaryFileOfThatNameExists() {
        folder.mkdirs()
        // The extra author key is part of the case: loading must ignore keys the schematic does
        // not have.
        File(folder, "hut.json").writeText(
            """{"author": "someone", "dimensions": {"sizeX": 1, "sizeY": 1, "sizeZ": 1},
               "blocks": [{"x": 0, "y": 0, "z": 0, "blockData": "minecraft:oak_planks"}]}"""
        )
        assertEquals(hut, SchematicManager.loadAsync("hut").get())
        // Once a binary file of the same name exists, loads return it instead of the JSON one.
        SchematicManager.saveAsync(castle, "hut").get()
        assertEquals(castle, SchematicManager.loadAsync("hut").get())
    }

    @Test
    fun resaveReplacesWhatALaterLoadGives() {
        val time = SchematicManager.saveAsync(castle, "castle").get().lastModified()
        assertEquals(castle, SchematicManager.loadAsync("castle").get())
        // As when the re-save falls within the same tick of the file system's clock.
        SchematicManager.saveAsync(hut, "castle").get().setLastModified(time)
        assertEquals(hut, SchematicManager.loadAsync("castle").get())
    }

    @Test
    fun deletesTheSavedAndTheHandWrittenForm() {
        SchematicManager.saveAsync(castle, "tower").get()
        SchematicManager.saveAsync(castle, "castle").get()
        // The content {} is never decoded; only deletion by name is checked.
        File(folder, "legacy.json").writeText("{}")
        assertTrue(SchematicManager.deleteSchematic("tower"))
        assertEquals(listOf("castle"), SchematicManager.listSchematics())
        assertEquals("Schematic not found: tower", failure(SchematicManager.loadAsync("tower"))?.message)
        // A second delete of the same name returns false.
        assertFalse(SchematicManager.deleteSchematic("tower"))
        // A name found only as a .json file is deleted too.
        assertTrue(SchematicManager.deleteSchematic("legacy"))
    }

    @Test
    fun missingAndOutsideNamesFail() {
        // A folder that does not exist lists as empty, since enable deleted it.
        assertEquals(emptyList(), SchematicManager.listSchematics())
        val missing = failure(SchematicManager.loadAsync("nowhere"))
        assertIs<IllegalArgumentException>(missing)
        assertEquals("Schematic not found: nowhere", missing.message)
        // A name with .. must be rejected before anything is written, so no x.scm appears in the
        // plugin folder.
        assertIs<IllegalArgumentException>(failure(SchematicManager.saveAsync(hut, "../x")))
        assertFalse(File(folder.parentFile, "x.scm").exists())
    }
}

/*
 * Runs the schematic jobs end to end on the plugins folder under the working directory: two saves,
 * a listing, a load, a turned point, a deletion and a last listing.
 */
package example

import org.bukkit.plugin.java.JavaPlugin
import schematic.Dimensions
import schematic.Schematic
import schematic.SchematicBlock
import schematic.SchematicManager
import schematic.Transform

/** Does the server's part (reads main: from plugin.yml, creates that class, enables it), then calls the jobs. */
fun main() {
    // Enabling first sets the instance that Folders.schematics reads.
    val loader = Thread.currentThread().contextClassLoader
    // Takes the text after the first colon of the first main: line; a missing plugin.yml fails at
    // the !! and a missing line fails at first.
    val main = loader.getResource("plugin.yml")!!.readText().lines()
        .first { it.startsWith("main:") }.substringAfter(':').trim()
    (loader.loadClass(main).getDeclaredConstructor().newInstance() as JavaPlugin).onEnable()
    println("Enabled $main")

    val castle = Schematic(
        Dimensions(2, 1, 1),
        listOf(SchematicBlock(0, 0, 0, "minecraft:stone"), SchematicBlock(1, 0, 0, "minecraft:oak_stairs[facing=north]"))
    )
    val tower = Schematic(Dimensions(1, 1, 1), listOf(SchematicBlock(0, 0, 0, "minecraft:cobblestone")))
    // get blocks until each save is done, so the listing below sees both files.
    println("Saved: ${SchematicManager.saveAsync(castle, "castle").get()}")
    println("Saved: ${SchematicManager.saveAsync(tower, "tower").get()}")
    // Sorting makes the printed order independent of the listing's order.
    println("Listed: ${SchematicManager.listSchematics().sorted()}")
    println("Loaded castle: ${SchematicManager.loadAsync("castle").get()}")
    val turned = SchematicManager.transformPoint(1.0, 0.0, 0.0, Transform(rotationY = 90), castle.dimensions)
    println("(1, 0, 0) in castle turned 90 about Y: $turned")
    // Listing again shows the effect of the deletion.
    println("Deleted tower: ${SchematicManager.deleteSchematic("tower")}")
    println("Listed: ${SchematicManager.listSchematics().sorted()}")
}

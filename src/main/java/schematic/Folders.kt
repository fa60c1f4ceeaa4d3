/*
 * Locates the schematics folder inside the plugin's data folder; onEnable must run first.
 */
package schematic

import java.io.File

import org.regionEdit.RegionEdit

object Folders {

    fun schematics(): File = File(RegionEdit.getInstance().dataFolder, "schematics")
}

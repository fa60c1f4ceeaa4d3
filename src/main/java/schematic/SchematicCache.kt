package schematic

import java.io.File
import java.util.concurrent.ConcurrentHashMap

/** Schematics already decoded, by file; an entry is served only while the file's last-modified time is unchanged. */
class SchematicCache {

    private val entries = ConcurrentHashMap<File, Pair<Long, Schematic>>()

    fun get(file: File): Schematic? =
        entries[file]?.takeIf { it.first == file.lastModified() }?.second

    fun put(file: File, lastModified: Long, schematic: Schematic) {
        entries[file] = lastModified to schematic
    }
}

package schematic

import java.io.File

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.cbor.Cbor
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.encodeToByteArray

/** Stores schematics as CBOR, through the cache. */
@OptIn(ExperimentalSerializationApi::class)
class BinaryStore(private val cache: SchematicCache) {

    fun save(schematic: Schematic, file: File) {
        file.writeBytes(Cbor.encodeToByteArray(schematic))
        cache.put(file, file.lastModified(), schematic)
    }

    fun load(file: File): Schematic {
        cache.get(file)?.let { return it }
        // The time is read first, so a file changed while it is decoded is not cached as the newer one.
        val lastModified = file.lastModified()
        return Cbor.decodeFromByteArray<Schematic>(file.readBytes()).also { cache.put(file, lastModified, it) }
    }
}

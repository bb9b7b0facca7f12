/*
 * Groups items from an iterator into fixed-size lists, one at a time, inside a sequence builder. A
 * partial list is kept and refilled after each emission.
 */
package unnamed

import java.util.ArrayList

class ChunkingCollector(private val source: Iterator<Any?>) {
    // Yields the source's items in lists of 50; the last list may be shorter.
    suspend fun SequenceScope<ArrayList<Any?>>.collect() {
        var skipCount = 0
        val chunk = ArrayList<Any?>(50)

        source.forEach { item ->
            if (skipCount > 0) {
                skipCount--
                return@forEach
            }

            chunk.add(item)
            if (chunk.size == 50) {
                // A copy is yielded because chunk is cleared and refilled after the consumer
                // resumes the sequence.
                val chunkToEmit = ArrayList(chunk)
                yield(chunkToEmit)
                chunk.clear()
                skipCount = 0
            }
        }

        // An empty source yields nothing.
        if (chunk.isNotEmpty()) {
            val chunkToEmit = ArrayList(chunk)
            yield(chunkToEmit)
        }
    }
}

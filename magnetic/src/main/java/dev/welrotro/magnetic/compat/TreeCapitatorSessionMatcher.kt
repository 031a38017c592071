package dev.welrotro.magnetic.compat

import dev.welrotro.magnetic.extensions.BlockKey

/**
 * Picks the session whose root lies closest to one of the marker positions. Roots farther away than
 * [MAX_ROOT_TO_MARKER_DISTANCE_SQUARED] are ignored; on equal distance the later session wins.
 */
fun selectTreeCapitatorSessionIndex(
    sessionRoots: List<BlockKey>,
    markerPositions: Set<BlockKey>,
): Int? = sessionRoots.indices
    .mapNotNull { index -> nearestMarkerEntry(index, markerPositions, sessionRoots) }
    .minWithOrNull(compareBy<Pair<Int, Long>> { (_, distanceSquared) -> distanceSquared }
        .thenByDescending { (index, _) -> index })
    ?.first

/**
 * Pairs the session index with its closest marker distance, or null when that session cannot
 * match.
 */
private fun nearestMarkerEntry(
    index: Int,
    markerPositions: Set<BlockKey>,
    sessionRoots: List<BlockKey>,
): Pair<Int, Long>? {
    // Null when there are no markers, so an empty marker set never selects any session.
    val distanceSquared = markerPositions
        .minOfOrNull { marker -> sessionRoots[index].distanceSquared(marker) }
        ?: return null
    // The limit is inclusive: a distance equal to the constant still qualifies.
    if (distanceSquared > MAX_ROOT_TO_MARKER_DISTANCE_SQUARED) return null
    return index to distanceSquared
}

private const val MAX_ROOT_TO_MARKER_DISTANCE_SQUARED = 3L

/*
 * Orders collaborative files newest first: it parses each file's filedata.lastmodified and
 * compares the second date against the first, reversing ascending order.
 */
package es.pelvifen.creativity.utils.datafiles

import es.pelvifen.creativity.model.CollaborativeFileData
import es.pelvifen.creativity.utils.common.DateOperations

internal class CollaborativeFilesComparator : Comparator<CollaborativeFileData> {
    override fun compare(first: CollaborativeFileData, second: CollaborativeFileData): Int {
        return compareValues(DateOperations.stringToDate(second.filedata.lastmodified),DateOperations.stringToDate(first.filedata.lastmodified))
    }
}

/*
 * Sorts FileData newest first by parsing each lastmodified string with DateOperations and
 * comparing second against first.
 */
package es.pelvifen.creativity.utils.datafiles

import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.common.DateOperations

internal class FilesComparator : Comparator<FileData> {
    override fun compare(first: FileData, second: FileData): Int {
        return compareValues(DateOperations.stringToDate(second.lastmodified),DateOperations.stringToDate(first.lastmodified))
    }
}

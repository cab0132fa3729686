package es.pelvifen.creativity.utils.datafiles

import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.common.DateOperations

internal class FilesComparator<T> : Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        // Arguments are swapped, so newest lastmodified sorts first; elements must be FileData.
        return compareValues(DateOperations.stringToDate((p1 as FileData).lastmodified),DateOperations.stringToDate((p0 as FileData).lastmodified))
    }
}

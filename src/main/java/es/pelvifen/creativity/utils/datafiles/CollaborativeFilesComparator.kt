package es.pelvifen.creativity.utils.datafiles

import es.pelvifen.creativity.model.CollaborativeFileData
import es.pelvifen.creativity.utils.common.DateOperations

internal class CollaborativeFilesComparator<T> : Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        // Arguments are swapped, so lists sort by newest lastmodified first; every element must be
        // a CollaborativeFileData.
        return compareValues(DateOperations.stringToDate((p1 as CollaborativeFileData).filedata.lastmodified),DateOperations.stringToDate((p0 as CollaborativeFileData).filedata.lastmodified))
    }
}

package es.pelvifen.creativity.model

/**
 * This class will be used to display a list of local files
 *
 * iconoTecnica: the icon to display for each file. Must relate to its algorithmic technique
 * nombreArchivo: file name
 * tecnica: algorithmic techniques. Values must be a valid tecType from Techniques data class
 * modificado: when this file was changed
 * iconoInfo: icon to display with a toast message that will contain additional file information
 */
class FileBasicData (var iconoTecnica: Int,
                     var nombreArchivo: String,
                     val tecnica: String,
                     var modificado: String?,
                     var iconoInfo: Int)

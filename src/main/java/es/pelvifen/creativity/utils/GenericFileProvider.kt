package es.pelvifen.creativity.utils

import android.support.v4.content.FileProvider

/**
 * Genérica interna
 */
class GenericFileProvider : FileProvider()

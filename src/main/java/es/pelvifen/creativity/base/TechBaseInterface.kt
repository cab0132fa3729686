/*
 * Implementers get a single callback that receives a FileActions request.
 */
package es.pelvifen.creativity.base

import es.pelvifen.creativity.utils.common.FileActions

interface TechBaseInterface {
    fun fileAction(action: FileActions) 
}

/*
 * Pairs an idea of any non-null type with its key string.
 */
package es.pelvifen.creativity.model

class IdeaWithKey(
    val idea: Any,
    val ideaKey: String

)

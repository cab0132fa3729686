/*
 * Predicate that matches a guest email exactly, case-sensitive, against the stored email.
 */
package es.pelvifen.creativity.base

internal class GuestEmailFilter (val email: String): (String) -> Boolean {
    override fun invoke(guestEmail: String): Boolean {
        return guestEmail == email
    }
}

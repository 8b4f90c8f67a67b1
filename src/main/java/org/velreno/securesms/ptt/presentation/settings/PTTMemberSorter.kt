/*
 * Sorts members of any type through key functions the caller supplies, returning a new list and
 * leaving the input unchanged.
 */
package org.velreno.securesms.ptt.presentation.settings

import java.text.Collator
import java.util.Locale

// Self first, then admins, then scored members (highest score first), then by name.
fun <T> sortPttMembers(
    members: List<T>,
    isSelf: (T) -> Boolean,
    isAdmin: (T) -> Boolean,
    score: (T) -> Int?,
    name: (T) -> String
): List<T> {
    // Names always compare under Turkish collation, whatever the device locale.
    val collator = Collator.getInstance(Locale("tr", "TR"))
    // Descending order on Booleans puts true first, so a member with a null score ranks below one
    // whose score is 0.
    return members.sortedWith(
        compareByDescending<T> { isSelf(it) }
            .thenByDescending { isAdmin(it) }
            .thenByDescending { score(it) != null }
            .thenByDescending { score(it) ?: 0 }
            .thenComparing { first, second -> collator.compare(name(first), name(second)) }
    )
}

/*
 * Checks the member ordering with a local data class and four selectors for self, admin, score and
 * name. Self comes first, then admins, then scored members by higher score, then the rest in
 * Turkish alphabetical order, where Ç follows C.
 */
package org.velreno.securesms.ptt.presentation

import org.junit.Assert.assertEquals
import org.junit.Test
import org.velreno.securesms.ptt.presentation.settings.sortPttMembers

class PTTMemberSorterTest {

  private data class Member(val name: String, val self: Boolean = false, val admin: Boolean = false, val score: Int? = null)

  @Test
  fun selfThenAdminsThenScoredMembersByScoreThenTurkishNameOrder() {
    val members = listOf(
      Member("Zeynep"), Member("Çağla"), Member("Can"), Member("İlker", score = 0), Member("Umut", score = 3),
      Member("Ali", admin = true), Member("Ben", self = true)
    )
    val sorted = sortPttMembers(members, { it.self }, { it.admin }, { it.score }, { it.name })
    /**
     * Umut (3) precedes İlker (0), and İlker, scored 0, still precedes the unscored Can.
     */
    assertEquals(listOf("Ben", "Ali", "Umut", "İlker", "Can", "Çağla", "Zeynep"), sorted.map { it.name })
  }
}

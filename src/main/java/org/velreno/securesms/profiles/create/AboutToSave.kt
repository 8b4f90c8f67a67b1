package org.velreno.securesms.profiles.create

/**
 * قيمة "about" المُرسلة [wire] والقيمة المحفوظة محليًّا [stored] (null عند اختيار الخيار الفارغ).
 */
data class AboutToSave(
    val wire: String,
    val stored: String?
)

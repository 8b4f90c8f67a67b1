/*
 * Manages the profile "about" choices: buildAboutOptions makes the option list,
 * aboutAfterOptionsChange keeps the current choice valid when that list changes, and aboutToSave
 * splits the chosen value into what is sent and what is stored.
 */
@file:JvmName("CreateProfileUiStateKt")

package org.velreno.securesms.profiles.create

/**
 * يبني قائمة خيارات "about":
 *
 * - قائمة فارغة: تُعاد null.
 * - قيمة محفوظة: توضع في الرأس وتُحذف تكراراتها من بقية القائمة.
 * - بلا قيمة محفوظة: يوضع الخيار الفارغ في الرأس.
 */
fun buildAboutOptions(
    texts: List<String>,
    stored: String?,
    emptyOption: String
): List<String>? {
    if (texts.isEmpty()) return null
    return if (stored != null) {
        // Every copy of the stored value is filtered out, so texts ["a","b","a"] with stored "a"
        // become ["a","b"].
        listOf(stored) + texts.filter { it != stored }
    } else {
        // Texts keep any duplicates here, so ["a","a"] becomes [emptyOption,"a","a"].
        listOf(emptyOption) + texts
    }
}

/**
 * يُبقي الخيار الحالي إن بقي في القائمة المحدّثة، وإلا يصبح العنصر الأول هو المختار.
 */
fun aboutAfterOptionsChange(current: String, options: List<String>): String =
    if (current in options) current else options.first()

/**
 * الخيار الفارغ يُرسَل نصًّا فارغًا ولا يُحفظ؛ غيره يُرسَل ويُحفظ كما هو.
 */
fun aboutToSave(selected: String, emptyOption: String): AboutToSave =
    if (selected == emptyOption) {
        // Choosing the empty option sends an empty string and stores nothing.
        AboutToSave(wire = "", stored = null)
    } else {
        AboutToSave(wire = selected, stored = selected)
    }

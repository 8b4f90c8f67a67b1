package org.velreno.securesms.profiles.create

import android.graphics.Bitmap

/**
 * صورة الملف الشخصي قيد التحرير: [bytes] بايتات الصورة، و[edited] هل عُدّلت،
 * و[image] الصورة المعروضة إن وُجدت.
 */
class ProfileAvatar(
    val bytes: ByteArray,
    val edited: Boolean,
    val image: Bitmap?
)

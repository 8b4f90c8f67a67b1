package org.velreno.securesms.profiles.create

/**
 * حالة واجهة Compose لإنشاء/تعديل الملف الشخصي.
 */
data class CreateProfileUiState(
    val name: String = "",
    val avatar: ProfileAvatar? = null,
    val aboutVisible: Boolean = false,
    val about: String = "",
    val aboutOptions: List<String> = emptyList(),
    val saving: Boolean = false,
    val previewOpen: Boolean = false,
    val removeDialogOpen: Boolean = false
) {
    /** المعاينة مفتوحة وفيها صورة فعلًا. */
    val showsPreview: Boolean get() = previewOpen && avatar?.image != null
}

/*
 * Collects the flags the advanced screen reads. Most settings pair a current value with a
 * visibility flag.
 */
package org.velreno.securesms.preferences.presentation.advanced

data class AdvancedPreferenceEnvironment(
    val betaUser: Boolean,
    val betaVisible: Boolean,
    val sentryLogs: Boolean,
    val sentryVisible: Boolean,
    val messageLogSharing: Boolean,
    val internetDisabled: Boolean,
    val internetVisible: Boolean,
    val locationTrack: Boolean,
    val locationVisible: Boolean,
    val exportVisible: Boolean,
)

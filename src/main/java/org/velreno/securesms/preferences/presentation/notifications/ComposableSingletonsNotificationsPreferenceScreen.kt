package org.velreno.securesms.preferences.presentation.notifications

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import org.msb.vatan.R

/**
 * Trailing chevron for clickable rows.
 */
@Suppress("ktlint:standard:function-naming")
internal val trailingChevron: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_chevron_right_black_8dp),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

/** Empty trailing content. */
@Suppress("ktlint:standard:function-naming")
internal val noTrailingContent: @Composable RowScope.() -> Unit = {}

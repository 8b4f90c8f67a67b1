/*
 * Renders the About settings screen in Compose from an AboutUiState: a centered hero with an
 * optional icon, the app name and a version pill, then up to four grouped cards built from the
 * state's row lists. Every row click goes through the single onRowClick callback with the row's
 * AboutRowId, so the screen holds no state and the caller decides how to react. Row titles and
 * descriptions are looked up by id through titleOf and descriptionOf. Test tags are derived from
 * the enum constant's name.
 */
package org.velreno.securesms.preferences.presentation.about

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.msb.vatan.R
import org.velreno.securesms.components.compose.SettingsCard
import org.velreno.securesms.components.compose.SettingsCardDefaults
import org.velreno.securesms.components.compose.SettingsRowDescription
import org.velreno.securesms.components.compose.SettingsRowTitle

/** Inner horizontal padding shared by every row and the row dividers. */
val RowHorizontalPadding = 16.dp

/** The About section: the app hero (icon, name, version), then a stack of grouped, icon-headed settings cards. */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalComposeUiApi::class)
@Composable
fun AboutScreen(state: AboutUiState, appIcon: ImageBitmap?, onRowClick: (AboutRowId) -> Unit) {
  // Turning on testTagsAsResourceId at the root exposes every testTag below, such as
  // about_app_name, as a resource id, so UI automation outside Compose can find these nodes.
  Scaffold(
    modifier = Modifier.semantics { testTagsAsResourceId = true },
    containerColor = MaterialTheme.colorScheme.background,
  ) { padding ->
    Column(
      modifier =
        Modifier.padding(padding).verticalScroll(rememberScrollState()).fillMaxSize(),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      AboutHero(appIcon = appIcon, appName = state.appName, versionName = state.versionName)

      // The cards always appear in this fixed order. A card whose row list is empty renders
      // nothing, so that section drops out and the cards below move up.
      AboutCard(
        title = R.string.preferences__about__section_application,
        icon = R.drawable.ic_preference_info_24,
        rows = state.appRows,
        onRowClick = onRowClick,
      )
      AboutCard(
        title = R.string.preferences__about__license_title,
        icon = R.drawable.ic_preference_security_24,
        rows = state.licenseRows,
        onRowClick = onRowClick,
      )
      AboutCard(
        title = R.string.preferences__about__device_identity,
        icon = R.drawable.ic_preference_devices_24,
        rows = state.deviceRows,
        onRowClick = onRowClick,
      )
      AboutCard(
        title = R.string.preferences__about__section_legal,
        icon = R.drawable.ic_note_24,
        rows = state.legalRows,
        onRowClick = onRowClick,
      )

      // This trailing space sits inside the scrolling column, so it scrolls with the content and
      // leaves room below the last card.
      Spacer(Modifier.height(24.dp))
    }
  }
}

/**
 * Top of the About screen: the app's icon clipped to rounded corners (when present), its name,
 * and the version.
 */
@Composable
fun AboutHero(appIcon: ImageBitmap?, appName: String, versionName: String) {
  Column(
    modifier = Modifier.fillMaxWidth().padding(top = 32.dp, bottom = 8.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // When appIcon is null, both the image and its 16dp spacer are skipped, so the name sits
    // directly under the top padding.
    if (appIcon != null) {
      // A null contentDescription makes the icon decorative. The name text below is what
      // accessibility services read.
      Image(
        bitmap = appIcon,
        contentDescription = null,
        modifier = Modifier.size(88.dp).clip(RoundedCornerShape(24.dp)),
      )
      Spacer(Modifier.height(16.dp))
    }
    Text(
      text = appName,
      modifier = Modifier.testTag("about_app_name"),
      color = MaterialTheme.colorScheme.onBackground,
      fontSize = 22.sp,
      fontWeight = FontWeight.Bold,
      textAlign = TextAlign.Center,
    )
    Spacer(Modifier.height(10.dp))
    VersionBadge(versionName)
  }
}

/** The version as a small pill. */
@Composable
fun VersionBadge(versionName: String) {
  // RoundedCornerShape(50) is a percentage of the size, so the corner radius is half the height
  // and the ends stay fully round at any text width.
  Surface(
    shape = RoundedCornerShape(50),
    color = MaterialTheme.colorScheme.surfaceVariant,
  ) {
    // versionName is passed as a format argument to the badge resource, so any prefix or wording
    // around it comes from the resource and not from the state.
    Text(
      text = stringResource(R.string.preferences__about__version_badge, versionName),
      modifier =
        Modifier.testTag("about_version").padding(horizontal = 14.dp, vertical = 6.dp),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      fontSize = 13.sp,
      fontWeight = FontWeight.Medium,
    )
  }
}

/**
 * One settings group: a [SettingsCard] with icon + title header and its rows, rows separated by
 * dividers. Nothing is shown when there are no rows.
 */
@Composable
fun AboutCard(
  title: Int,
  icon: Int,
  rows: List<AboutRow>,
  onRowClick: (AboutRowId) -> Unit,
) {
  // Returning here also skips the SettingsCard's 8dp vertical padding, so an empty group takes no
  // space at all.
  if (rows.isEmpty()) return
  SettingsCard(title = stringResource(title), iconRes = icon, modifier = Modifier.padding(vertical = 8.dp)) {
    // A divider goes before every row except the first, so n rows get n-1 dividers; for example,
    // three rows get two. The divider is padded only at the start, so it lines up with the row
    // text and runs to the card's end edge.
    rows.forEachIndexed { index, row ->
      if (index > 0) {
        HorizontalDivider(modifier = Modifier.padding(start = RowHorizontalPadding))
      }
      // Each branch wraps the callback so that the row's own id is passed up. The row composables
      // never see onRowClick itself.
      when (row) {
        is AboutRow.Info -> AboutInfoRow(row) { onRowClick(row.id) }
        is AboutRow.Action -> AboutActionRow(row) { onRowClick(row.id) }
      }
    }
  }
}

/**
 * An information row: label + value, stacked or side-by-side per the model's [AboutRow.Info.valueBelowTitle].
 * A hidden tap target is clickable without any visual indication.
 */
@Composable
fun AboutInfoRow(info: AboutRow.Info, onClick: () -> Unit) {
  val titleText = stringResource(titleOf(info.id))
  val tappable = info.hiddenTapTarget
  // The order of the modifiers matters. Because clickable comes before padding, the whole padded
  // row is the tap target. With a null interactionSource and indication there is no ripple or
  // pressed state, so a tappable row looks the same as one that is not.
  val rowModifier =
    Modifier.fillMaxWidth()
      .testTag(info.id.testTag())
      .then(if (tappable) Modifier.clickable(interactionSource = null, indication = null, onClick = onClick) else Modifier)
      .padding(horizontal = RowHorizontalPadding, vertical = SettingsCardDefaults.rowVerticalPadding)
  // The stacked layout gives the value the full row width. The side-by-side branch splits the
  // width between title and value.
  if (info.valueBelowTitle) {
    Column(modifier = rowModifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
      SettingsRowTitle(titleText)
      Spacer(Modifier.height(SettingsCardDefaults.rowTitleDescriptionGap))
      SettingsRowDescription(info.value, Modifier.testTag(info.id.valueTestTag()))
    }
  } else {
    Row(
      modifier = rowModifier,
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // Both sides use weight(1f, fill = false), so each takes only the width it needs, up to half
      // of the space left after the 12dp spacer. A long value wraps in its half instead of pushing
      // the title away.
      SettingsRowTitle(titleText, Modifier.weight(1f, fill = false))
      Spacer(Modifier.width(12.dp))
      // TextAlign.End keeps the lines of a wrapped value flush against the right edge.
      SettingsRowDescription(
        info.value,
        Modifier.weight(1f, fill = false).testTag(info.id.valueTestTag()),
        textAlign = TextAlign.End,
      )
    }
  }
}

/** An action row: title (+ optional description) on the left, a trailing chevron on the right. */
@Composable
fun AboutActionRow(action: AboutRow.Action, onClick: () -> Unit) {
  val titleText = stringResource(titleOf(action.id))
  // A null result here skips both the gap spacer and the description text, leaving only the title.
  val descriptionRes = descriptionOf(action.id)
  // Unlike info rows, this clickable keeps the default indication, so a tap shows visible
  // feedback.
  Row(
    modifier =
      Modifier.fillMaxWidth()
        .testTag(action.id.testTag())
        .clickable(onClick = onClick)
        .padding(horizontal = RowHorizontalPadding, vertical = SettingsCardDefaults.rowVerticalPadding),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // weight(1f) with the default fill makes the text column take all the width left after the
    // spacer and the 20dp chevron, so the chevron stays pinned to the end.
    Column(modifier = Modifier.weight(1f)) {
      SettingsRowTitle(titleText)
      if (descriptionRes != null) {
        Spacer(Modifier.height(SettingsCardDefaults.rowTitleDescriptionGap))
        SettingsRowDescription(stringResource(descriptionRes))
      }
    }
    Spacer(Modifier.width(12.dp))
    Icon(
      painter = painterResource(R.drawable.ic_chevron_right_black_8dp),
      contentDescription = null,
      modifier = Modifier.size(20.dp),
      tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }
}

/** Row title string for [AboutRowId]. */
fun titleOf(id: AboutRowId): Int =
  when (id) {
    // This when is used as an expression over the enum and has no else branch. Adding an
    // AboutRowId constant therefore fails to compile until it is given a title here.
    AboutRowId.PACKAGE_NAME -> R.string.preferences__about__package_name_title
    AboutRowId.SERVER_IP -> R.string.preferences__about__server_ip
    AboutRowId.VERSION_CHANGES -> R.string.preferences__about__version_note
    AboutRowId.LICENSE_ID -> R.string.preferences__about__license_id
    AboutRowId.LICENSE_EXPIRATION -> R.string.preferences__about__license_expiration
    AboutRowId.DEVICE_BRAND -> R.string.preferences__about__device_brand
    AboutRowId.DEVICE_MODEL -> R.string.preferences__about__device_model
    AboutRowId.ANDROID_VERSION -> R.string.preferences__about__device_android_version
    AboutRowId.PRIVACY_POLICY -> R.string.preferences__about__kvkk_text
    AboutRowId.CONSENT_TEXT -> R.string.preferences__about__bilgilendirme_text
  }

/** Optional description string for [AboutRowId]; null when the row has none. */
fun descriptionOf(id: AboutRowId): Int? =
  when (id) {
    // Only these three ids have a description. Every other id falls to else and gets null, so its
    // action row shows a title alone.
    AboutRowId.VERSION_CHANGES -> R.string.preferences__about__show_version_change
    AboutRowId.PRIVACY_POLICY -> R.string.preferences__about__show_kvkk_text
    AboutRowId.CONSENT_TEXT -> R.string.preferences__about__show_bilgilendirme_text
    else -> null
  }

/**
 * The tag is built from the constant's name in lowercase; for example, PACKAGE_NAME gives
 * about_row_package_name. Renaming a constant changes the tag that tests look for.
 */
fun AboutRowId.testTag(): String = "about_row_${name.lowercase()}"

/**
 * Uses the same scheme with an about_value_ prefix; for example, SERVER_IP gives
 * about_value_server_ip. Only info row values carry this tag.
 */
fun AboutRowId.valueTestTag(): String = "about_value_${name.lowercase()}"

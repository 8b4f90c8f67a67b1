/*
 * Follows an admin account from the main screen to a stored admin key. The test server marks the
 * account as admin, and the test polls until the app records that. Then the chats menu item opens
 * the scan screen. The scan screen's QR callback is called directly, first with a freshly
 * generated Curve25519 private key, which is refused, then with the server's admin key, which is
 * stored in the admin_key preferences and changes the screen's message. After each asynchronous
 * step the main looper is idled, so toasts and view updates land before the assertions.
 */
package org.velreno.securesms

import android.Manifest
import android.content.Context
import android.os.Looper
import android.widget.TextView
import android.view.Window
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.util.Base64
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity
import org.whispersystems.curve25519.Curve25519

@RunWith(RobolectricTestRunner::class)
class ScanAdminKeyActivityTest {

  /** AndroidViewModelFactory keeps the first Application it is given; the main screen's view model reads this test's. */
  @Before
  fun forgetEarlierApplication() {
    // The static field is set on the class itself (null receiver), so the next factory lookup
    // builds a new instance for this test's Application.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
  }

  @Test
  fun theAdminMenuItemOpensTheScanAndAKeyIsStoredOnlyWhenItSignsForThePinnedSignKey() {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    val me = TestAccounts.registerApp(app)
    TestAccounts.server(app).account(me)!!.isAdmin = true
    // The organisation's policy turns administration on; no file of the app writes it.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_administration_enabled", true).commit()

    // The main screen learns from the service that the account is an admin; its chats menu shows the scan after that.
    val main = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
    val menu = main.get().findViewById<Toolbar>(R.id.activity_main_toolbar).menu
    val end = System.currentTimeMillis() + 10_000
    // The loop returns quietly on timeout, and the menu visibility check below is what then fails.
    while (!TextSecurePreferences.isAdmin(app) && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    // The pause and resume cycle gives the screen a chance to act on the admin flag that arrived
    // after setup, before the menu item is read.
    main.pause().resume()
    shadowOf(Looper.getMainLooper()).idle()
    val item = menu.findItem(R.id.conversation_list_scan_admin_key_menu_item)
    assertTrue(item.isVisible)
    // The options panel feature id routes the selection the way a toolbar item click would, and
    // the intent it starts is taken from the shadow below.
    main.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item)

    // The intent the main screen started is used to build the scan activity, so the scan activity
    // receives exactly that intent's target and extras.
    val activity = Robolectric.buildActivity(ScanAdminKeyActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
    val message = activity.findViewById<TextView>(R.id.scan_admin_key_activity_message)
    // No key has been stored yet, so the screen first reports that the key is not found.
    assertEquals(app.getString(R.string.scan_admin_key_activity__message_key_is_not_found), message.text)
    val prefs = app.getSharedPreferences("admin_key", Context.MODE_PRIVATE)

    activity.findViewById<TextView>(R.id.scan_admin_key_activity_scan).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    // The scan fragment is placed in the activity's content view, so it is found under
    // android.R.id.content.
    assertEquals(activity.signatureScanFragment, activity.supportFragmentManager.findFragmentById(android.R.id.content))

    // A random Curve25519 private key, Base64-encoded, has the right form but is not signed for
    // the pinned sign key, so it is refused and nothing is stored.
    activity.onQrDataFound(Base64.encodeBytes(Curve25519.getInstance(Curve25519.BEST).generateKeyPair().privateKey))
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(ShadowToast.showedToast(app.getString(R.string.scan_admin_key_activity__invalid_admin_key)))
    assertNull(prefs.getString("pref_admin_key", null))

    // The key comes from the test server, and only this value is expected to pass the check and be
    // stored.
    val adminKey = TestAccounts.server(app).adminKey()
    activity.onQrDataFound(adminKey)
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(ShadowToast.showedToast(app.getString(R.string.scan_admin_key_activity__success)))
    assertEquals(adminKey, prefs.getString("pref_admin_key", null))
    // The message switches to key found on the same screen, without reopening it.
    assertEquals(app.getString(R.string.scan_admin_key_activity__message_key_is_found), message.text)
  }
}

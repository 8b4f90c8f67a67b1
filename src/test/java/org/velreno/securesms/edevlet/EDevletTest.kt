/*
 * Runs the e-Devlet sign-in end to end: it starts a local sign-in server, creates a test account
 * tied to the ZAPTIYE organization, and follows the authorization redirect by hand to get a code
 * and a state. The code is exchanged for a token through `EDevletAuthViewModel`. The user list is
 * then fetched through `EDevletLoginViewModel`, shown in `EDevletUserListFragment`, and one row is
 * tapped. `Host` supplies the login view model, the container for the list, and the listener that
 * records the selection.
 */
package org.velreno.securesms.edevlet

import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import edevlet.server.SignInServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.edevlet.auth.EDevletAuthConfiguration
import org.velreno.securesms.edevlet.auth.EDevletAuthViewModel
import org.velreno.securesms.edevlet.model.ZaptiyeInstitution
import org.velreno.securesms.edevlet.presentation.EDevletLoginViewModel
import org.velreno.securesms.edevlet.presentation.EDevletUserListFragment
import org.velreno.securesms.testing.TestAccounts
import org.whispersystems.signalservice.internal.push.UserTypeResponseDTO

@RunWith(RobolectricTestRunner::class)
class EDevletTest {

  /**
   * Parent fragment for the list. Its view is a bare FrameLayout with a fixed id, which serves as
   * the container the list fragment is added to further down.
   */
  class Host : Fragment(), EDevletUserListFragment.Listener {
    val login: EDevletLoginViewModel by viewModels()
    var selected: Pair<UserTypeResponseDTO, String>? = null
    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, state: android.os.Bundle?) =
      android.widget.FrameLayout(requireContext()).apply { id = 0x7f7e0001 }
    /**
     * Keeps only the account and token; the institution is not recorded.
     */
    override fun onAccountSelected(account: UserTypeResponseDTO, accessToken: String, institution: ZaptiyeInstitution) {
      selected = account to accessToken
    }
  }

  /**
   * Observes `data` forever and idles the main looper until a value arrives or 10 s pass. On
   * timeout `value!!` throws. The observer is never removed.
   */
  private fun <T> await(data: LiveData<T>): T {
    var value: T? = null
    data.observeForever { value = it }
    val end = System.currentTimeMillis() + 10_000
    while (value == null && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    return value!!
  }

  @Test
  fun signInExchangesTheCodeListsTheInstitutionsAccountsAndPassesTheChosenOne() {
    val app = RuntimeEnvironment.getApplication()
    // The sign-in server listens on the port of the token URL resource, so the app's requests
    // reach it.
    SignInServer.start(Uri.parse(app.getString(R.string.edevlet_token_url)).port)
    val server = TestAccounts.server(app)
    val number = TestAccounts.newNumber()
    // The account's organizationId is ZAPTIYE's, so it should show up in that institution's user
    // list.
    server.createAccount(number, "pw", "key", "Ayşe", "Yılmaz", organizationId = ZaptiyeInstitution.ZAPTIYE.organizationId)

    val configuration = EDevletAuthConfiguration.fromInstitution()
    // Null from `validate()` means the configuration has no problem.
    assertNull(configuration.validate())
    val auth = EDevletAuthViewModel()
    assertTrue(auth.initialize(configuration))
    // Redirects are not followed, so the `Location` header can be read to get the code and state
    // from the redirect.
    val redirect = OkHttpClient.Builder().followRedirects(false).build()
      .newCall(Request.Builder().url(auth.buildAuthorizationUrl(configuration, "edevlet")).build()).execute()
      .use { Uri.parse(it.header("Location")) }
    // The state from the redirect must match the one the view model issued, and any other value
    // must be rejected.
    assertTrue(auth.isStateValid(redirect.getQueryParameter("state")))
    assertFalse(auth.isStateValid("forged"))

    auth.requestTokenWithAuthorizationCode(configuration, redirect.getQueryParameter("code")!!)
    // The cast fails unless the exchange posted a Success.
    val token = (await(auth.tokenEvents) as EDevletAuthViewModel.TokenExchangeResult.Success).accessToken

    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val host = Host()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
    // The token is stored on the view model before the list is fetched with the same token.
    host.login.setAccessToken(token)
    host.login.fetchUserList(token, ZaptiyeInstitution.ZAPTIYE)
    val users = (await(host.login.userListEvents) as EDevletLoginViewModel.UserListResult.Success).users
    // Every listed user must belong to the requested institution.
    assertTrue(users.all { it.organizationId == ZaptiyeInstitution.ZAPTIYE.organizationId })

    // Only the created account is passed in, so the first row of the list is that account.
    val list = EDevletUserListFragment.newInstance(ZaptiyeInstitution.ZAPTIYE, ArrayList(users.filter { it.number == number }))
    host.childFragmentManager.beginTransaction().add(0x7f7e0001, list).commitNow()
    val recycler = list.requireView().findViewById<RecyclerView>(R.id.userAccountsRecyclerView)
    // A RecyclerView creates child views only after measure and layout, so without these two calls
    // `getChildAt(0)` would be null.
    recycler.measure(0, 0); recycler.layout(0, 0, 1000, 2000)
    val row = recycler.getChildAt(0)
    assertEquals("Ayşe Yılmaz", row.findViewById<TextView>(R.id.accountName).text)
    row.performClick()
    // Tapping the row must hand the host both the tapped account and the access token from the
    // exchange.
    assertEquals(number to token, host.selected!!.first.number to host.selected!!.second)
  }
}

// Stand-ins for the service library's account-side transfer objects: account and device info,
// the LDAP directory, organisations, search filters, version, licence and e-Devlet answers.
package org.whispersystems.signalservice.internal.push

import org.whispersystems.signalservice.internal.util.JsonUtil
import java.io.IOException

class AccountInfo(
  var number: String? = null,
  var name: String? = null,
  var lastname: String? = null,
  var signature: String? = null,
  var isAdmin: Boolean = false,
  var about: String? = null,
  var uuid: String? = null
)

class NumbersList(var numbers: List<String> = emptyList())

class AccountInfoList(var accountInfoList: List<AccountInfo> = emptyList())

/** An account's identity key signed by the server's sign key over "number,identityKey". */
class SignedAccountInfo(
  var number: String? = null,
  var name: String? = null,
  var lastname: String? = null,
  var identityKey: String? = null,
  var signature: String? = null
)

class SignedAccountInfoList(var accountInfoList: List<SignedAccountInfo> = emptyList())

enum class AccountActivityType { LOGIN, LOGOUT }

class UpdateDeviceInfo(
  var deviceId: Int = 1,
  var os: String? = null,
  var model: String? = null,
  var osVersion: String? = null,
  var appVersion: String? = null
) {
  override fun toString(): String = "$deviceId,$os,$model,$osVersion,$appVersion"
}

class DeviceInfo(
  var id: Long = 0,
  var name: String? = null,
  var os: String? = null,
  var osVersion: String? = null,
  var created: Long = 0,
  var lastSeen: Long = 0
)

/** The account's last sign-in time; read through its Java-style getter, as the app calls it. */
class LastLoginDTO(private val lastLoginAt: Long = 0) {
  fun getLastLoginAt(): Long = lastLoginAt
}

class DeviceLimitExceededException(val current: Int = 0, val max: Int = 0) :
  IOException("Device limit exceeded: $current of $max")

class LdapAccountInfo(
  var pbikId: String = "",
  var name: String = "",
  var lastname: String = "",
  var title: String = "",
  var department: String = "",
  var userDescription: String? = null,
  var about: String? = null,
  var uuid: String? = null,
  var thumbnail: String? = null,
  var score: Int? = null,
  var corporationId: Int = 0,
  var organizationId: Long? = null,
  var dutyStationId: Int? = null,
  var rankId: Int? = null
) {
  val fullName: String
    get() = "$name $lastname".trim()

  fun serialize(): String = JsonUtil.toJson(this)

  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun deserialize(serialized: String): LdapAccountInfo = JsonUtil.fromJson(serialized, LdapAccountInfo::class.java)
  }
}

/** One page (20 entries) of the directory search. */
class EncryptedLdapInfoListDTO(
  var query: String = "",
  var page: Int = 0,
  var corporationId: Int = -1,
  var organizationIds: List<Long> = emptyList(),
  var dutyStationIds: List<Int> = emptyList(),
  var rankIds: List<Int> = emptyList()
)

class Corporation(var id: Int = 0, var name: String? = null)

class Organization(
  var id: Long? = null,
  var name: String? = null,
  var corporationId: Int? = null,
  var isVisible: Boolean = true
)

class OrganizationList(var organizations: List<Organization>? = null)

class SearchFilterItem(var id: Int = 0, var name: String? = null)

class SearchFilterDefinitionsDTO(
  var dutyStations: List<SearchFilterItem>? = null,
  var ranks: List<SearchFilterItem>? = null
)

class UserListRequestDTO(var token: String? = null, var organizationId: Int? = null)

class UserTypeResponseDTO(
  var number: String? = null,
  var firstname: String? = null,
  var lastname: String? = null,
  var userType: String? = null,
  var organizationId: Int? = null,
  var pbikId: String? = null
) : java.io.Serializable

/** The licence server's answer: status VALID, UPDATED, NO_VALID_LICENSE or UNKNOWN. */
class LicenseCheckResponseDTO(
  var status: String? = null,
  var reason: String? = null,
  var token: String? = null,
  var warnAt: Long? = null,
  var expiresAt: Long? = null,
  var serverTime: Long? = null
)

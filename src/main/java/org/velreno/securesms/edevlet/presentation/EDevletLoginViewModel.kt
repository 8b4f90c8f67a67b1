/*
 * Runs at most one user-list request at a time and publishes its outcome as a one-shot event.
 * fetchUserList claims an atomic flag, posts the loading state, calls the repository in
 * viewModelScope, and posts either Success with the institution and a copied list, or Error with
 * the throwable. The flag is released only after that event is posted, so calls made before then
 * are dropped. The access token is held separately and cleared on demand or when the view model is
 * cleared.
 */
package org.velreno.securesms.edevlet.presentation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.velreno.securesms.edevlet.domain.EDevletRepository
import org.velreno.securesms.edevlet.model.ZaptiyeInstitution
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.SingleLiveEvent
import org.whispersystems.signalservice.internal.push.UserTypeResponseDTO
import java.util.concurrent.atomic.AtomicBoolean

class EDevletLoginViewModel(application: Application) : AndroidViewModel(application) {

  private val repository = EDevletRepository(application)
  private val isRequestInFlight = AtomicBoolean(false)

  private val _isLoading = MutableLiveData(false)
  private val isLoading: LiveData<Boolean> = _isLoading

  private val _userListEvents = SingleLiveEvent<UserListResult>()
  val userListEvents: LiveData<UserListResult> = _userListEvents

  private val _accessToken = MutableLiveData<String?>()
  val accessToken: LiveData<String?> = _accessToken

  fun fetchUserList(token: String, institution: ZaptiyeInstitution) {
    // compareAndSet checks and claims the flag in one atomic step, so two quick calls cannot both
    // start a request.
    if (!isRequestInFlight.compareAndSet(false, true)) {
      Log.i(TAG, "User list request already running, ignoring new token")
      return
    }

    _isLoading.postValue(true)
    Log.i(TAG, "Fetching user list for institution=${institution.id}")

    viewModelScope.launch {
      // runCatching also catches CancellationException, so a cancelled scope can end up in
      // onFailure and be posted as an Error.
      val result = runCatching {
        repository.getUserList(token, institution)
      }

      result.onSuccess { users ->
        Log.d(TAG, "User list response size=${users.size}")
        _userListEvents.postValue(UserListResult.Success(institution, ArrayList(users)))
      }

      result.onFailure { error ->
        Log.w(TAG, "Failed to fetch user list", error)
        _userListEvents.postValue(UserListResult.Error(error))
      }

      _isLoading.postValue(false)
      isRequestInFlight.set(false)
      Log.d(TAG, "User list request finished")
    }
  }

  fun setAccessToken(token: String) {
    // This uses setValue rather than postValue, so it must be called on the main thread.
    _accessToken.value = token
  }

  fun clearAccessToken() {
    _accessToken.value = null
  }

  override fun onCleared() {
    super.onCleared()
    _accessToken.value = null
  }

  sealed class UserListResult {
    data class Success(
      val institution: ZaptiyeInstitution,
      val users: ArrayList<UserTypeResponseDTO>
    ) : UserListResult()

    data class Error(val error: Throwable?) : UserListResult()
  }

  companion object {
    private const val TAG = "EDevletLoginViewModel"
  }
}

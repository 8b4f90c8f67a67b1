// Stand-ins for the service library's push exceptions: each non-success answer of the server
// (status code and, where a caller reads it, the number or numbers it concerns).
package org.whispersystems.signalservice.api.push.exceptions

import java.io.IOException

open class NonSuccessfulResponseCodeException @JvmOverloads constructor(
  val statusCode: Int,
  message: String? = "Bad response: $statusCode"
) : IOException(message)

class AuthorizationFailedException @JvmOverloads constructor(
  message: String? = "Authorization failed",
  val e164number: String? = null
) : NonSuccessfulResponseCodeException(401, message)

class NotFoundException(message: String? = "Not found") : NonSuccessfulResponseCodeException(404, message)

class IncorrectParameterException(message: String? = "Incorrect parameter") : NonSuccessfulResponseCodeException(400, message)

class RateLimitException(message: String? = "Rate limit exceeded") : NonSuccessfulResponseCodeException(413, message)

class InvalidKeyMaterialException(message: String? = "Invalid key material") : NonSuccessfulResponseCodeException(422, message)

/** 409: the identity keys the request was sealed for are not the current ones of [numbers]. */
class IdentityMismatchException(val numbers: List<String>) : NonSuccessfulResponseCodeException(409, "Identity mismatch")

class PushNetworkException(cause: Throwable? = null) : IOException(cause)

class UnregisteredUserException(val e164Number: String, cause: Exception? = null) : IOException(cause)

class NetworkFailureException(val e164number: String, cause: Exception? = null) : Exception(cause)

/** The exam (or poll) server refused the operation; errorType says why. */
class ExamFailureException(val errorType: Int, val uuid: String? = null) : IOException("Exam failure $errorType")

/** The outcome of a send to several recipients: what failed, per kind, and what went through. */
class EncapsulatedExceptions(
  val untrustedIdentityExceptions: List<org.whispersystems.signalservice.api.crypto.UntrustedIdentityException>,
  val unregisteredUserExceptions: List<UnregisteredUserException>,
  val networkExceptions: List<NetworkFailureException>,
  val authorizationFailedExceptions: List<AuthorizationFailedException>,
  val messageResponses: List<org.whispersystems.signalservice.internal.push.MessageResponse>
) : Throwable()

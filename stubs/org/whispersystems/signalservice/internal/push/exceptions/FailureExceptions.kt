// Stand-ins for the service library's failure exceptions: refused group/channel and PTT
// operations (with the server's error codes) and the resumable transfer failures.
package org.whispersystems.signalservice.internal.push.exceptions

import java.io.IOException

class GroupMessageFailureException(val errorType: List<Int>) : IOException("Group operation refused: $errorType")

class PTTMessageFailureException(val errorType: List<Int>, val pttId: String = "") : IOException("PTT operation refused: $errorType")

class ResumableForbiddenFailureException : IOException()

class ResumableInternalServerFailureException : IOException()

class ResumableInterruptedFailureException : IOException()

class ResumableNotFoundFailureException : IOException()

class ResumableUnknownFailureException : IOException()

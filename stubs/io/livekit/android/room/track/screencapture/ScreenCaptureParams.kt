// Stand-in for the LiveKit SDK's screen capture parameters: the media projection permission data.
package io.livekit.android.room.track.screencapture

import android.content.Intent

class ScreenCaptureParams(val mediaProjectionPermissionResultData: Intent)

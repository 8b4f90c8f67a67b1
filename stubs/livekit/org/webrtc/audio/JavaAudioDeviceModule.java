// Stand-in for WebRTC's Java audio device module: built with the app's echo-canceller choice.
// No audio device opens on the JVM.
package livekit.org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule {
  private final boolean useHardwareAcousticEchoCanceler;

  private JavaAudioDeviceModule(boolean useHardwareAcousticEchoCanceler) {
    this.useHardwareAcousticEchoCanceler = useHardwareAcousticEchoCanceler;
  }

  public static Builder builder(Context context) {
    return new Builder();
  }

  public boolean usesHardwareAcousticEchoCanceler() {
    return useHardwareAcousticEchoCanceler;
  }

  public static class Builder {
    private boolean useHardwareAcousticEchoCanceler = true;

    public Builder setUseHardwareAcousticEchoCanceler(boolean useHardwareAcousticEchoCanceler) {
      this.useHardwareAcousticEchoCanceler = useHardwareAcousticEchoCanceler;
      return this;
    }

    public JavaAudioDeviceModule createAudioDeviceModule() {
      return new JavaAudioDeviceModule(useHardwareAcousticEchoCanceler);
    }
  }
}

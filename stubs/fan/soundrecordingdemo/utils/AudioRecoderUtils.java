// Stand-in for the sound-recording demo's fan.soundrecordingdemo.utils.AudioRecoderUtils (not
// served by any registry): the app only declares a field of this type and never calls it.
package fan.soundrecordingdemo.utils;

public class AudioRecoderUtils {
}

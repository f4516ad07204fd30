package a.google.google.audio_devs;

import android.media.AudioDeviceInfo;

/**
 * Имя устройства: имя продукта и, через пробел, тип (AudioDevice_Class.GetAudioDeviceTypeOut).
 * Встроенные динамик и наушник узнаются по окончанию имени.
 */
public class AudioDeviceInfo_Converter {
    public static String me_BUILD_IN_SPEAKER_postix = " " + AudioDevice_Class.GetAudioDeviceTypeOut(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
    public static String me_BUILD_IN_EARPHONE_postix = " " + AudioDevice_Class.GetAudioDeviceTypeOut(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE);

    static String toName(AudioDeviceInfo d) {
        return d.getProductName() + " " + AudioDevice_Class.GetAudioDeviceTypeOut(d.getType());
    }
}

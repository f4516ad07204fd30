package a.google.google.audio_devs;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import za.za.add.UnitSpeakerClas;
import za.za.core.AA;
import za.za.core.InterClas;
import za.za.core.MUR;

/**
 * Класс отвечает за обнаружение звуковых устройств, таких как трубка, гарнитура, гучкоговоритель, наушники,
 * подключенные к USB и BlueTooth устройства, и прочее...
 *
 *
 * Так же здесь находится категоризация устройств, человекочитаемые имена и прочии семантические описания, которые помогают разобраться в этом всем...
 */


public class AudioDevice_Class {
    /**
     * хэндл для постов в основной поток
     */
    final Handler mHandler;

    public static class TAudioDevInfo {
        public int id;
        public int type;
        String dev_name;

        TAudioDevInfo(int id, String dev_name, int type) {
            this.id = id;
            this.dev_name = dev_name;
            this.type = type;
        }
    }

    Context mContext;
    public int usb_audio_was_detected = 0;
    /**
     * These are static, so every instance sees the same lists, and each constructor empties them.
     */
    static ArrayList<TAudioDevInfo> me_usb_devList = new ArrayList<>();
    static ArrayList<TAudioDevInfo> me_play_devList = new ArrayList<>();
    /**
     * привязать событийный класс к стандартному событийному классу андроида
     */
    MyAudioDeviceCallback myAudioDeviceCallback;
    public static AudioDevice_Class med;

    public AudioDevice_Class(Context context) {
        this.myAudioDeviceCallback = null;
        // This is a single static slot. A second instance replaces the first, and FreeA then
        // reaches only the newer one.
        med = this;
        // The no-argument Handler binds to the Looper of the constructing thread. Construction
        // must therefore happen on a thread that has one, or the Handler constructor throws.
        mHandler = new Handler();

        mContext = context;
        // Runs before the callback is registered. It clears the static lists, which are shared by
        // every instance.
        init_all();

        myAudioDeviceCallback = new MyAudioDeviceCallback();
        setupAudioDeviceCallback(myAudioDeviceCallback);
    }

    class MyAudioDeviceCallback extends AudioDeviceCallback {
        /**
         * конструктор для вложенного класса, не трогать
         */
        public MyAudioDeviceCallback() {
            super();
        }

        /**
         * вызывается при подключении аудиоустройств
         *
         * @param addedDevices подключённые устройства
         */
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            my_onAudioDevicesAdded(addedDevices, AudioManager.GET_DEVICES_INPUTS);
            my_onAudioDevicesAdded(addedDevices, AudioManager.GET_DEVICES_OUTPUTS);
        }

        /**
         * для входных устройств передаём тип каждого подключённого устройства в интерфейс
         *
         * @param addedDevices подключённые устройства
         * @param direction    направление (входы или выходы)
         */
        private void my_onAudioDevicesAdded(AudioDeviceInfo[] addedDevices, int direction) {
            List<AudioDeviceList_Entry> outDevices =
                    AudioDeviceList_Entry.createListFrom(addedDevices, direction);

            for (AudioDeviceList_Entry item : outDevices) {
                int type = item.getType();
                if (direction == AudioManager.GET_DEVICES_INPUTS) {
                    // Added and removed inputs share AA.mess_audio_devs. The second argument is +1
                    // here and -1 on removal, and the device type goes in my_param1. One message is
                    // sent per input device, so adding two inputs posts twice.
                    postmes(AA.mess_audio_devs, 1, type, 0, 0, "", "", 0, null);
                }
            }
        }

        /**
         * вызывается при отключении аудиоустройств
         *
         * @param removedDevices отключённые устройства
         */
        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            my_onAudioDevicesRemoved(removedDevices, AudioManager.GET_DEVICES_INPUTS);
            // Nothing is posted for outputs, because both helpers post only when direction is
            // GET_DEVICES_INPUTS.
            my_onAudioDevicesAdded(removedDevices, AudioManager.GET_DEVICES_OUTPUTS);
        }

        /**
         * для входных устройств передаём тип каждого отключённого устройства в интерфейс
         */
        private void my_onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices, int direction) {
            List<AudioDeviceList_Entry> outDevices =
                    AudioDeviceList_Entry.createListFrom(removedDevices, direction);

            for (AudioDeviceList_Entry item : outDevices) {

                int type = item.getType();

                if (direction == AudioManager.GET_DEVICES_INPUTS) {
                    postmes(AA.mess_audio_devs, -1, type, 0, 0, "", "", 0, null);
                }
            }
        }

    }

    /**
     * чистим и закрываем все использованные некоторые объекты из класса
     */
    private void do_free() {
        try {
            if (mContext != null) {
                AudioManager audioMan = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                if (myAudioDeviceCallback != null) {
                    audioMan.unregisterAudioDeviceCallback(myAudioDeviceCallback);
                }
            }

        } catch (Exception e) {
        }
        // This is cleared even when unregistering threw. A repeated do_free therefore skips the
        // unregister call.
        myAudioDeviceCallback = null;
    }

    /**
     * заполняем все переменные первоначальными значениями
     */
    private void init_all() {
        //коллекция присоединённыЙ устройств (к приложению)
        usb_audio_was_detected = 0;
        me_play_devList.clear();
        me_usb_devList.clear();
    }

    /**
     * публичный метод доступа к уничтожению всех его объектов
     */
    public static void FreeA() {
        if (med != null) {
            med.do_free();
        }
        // Cleared unconditionally, so later calls to FreeA do nothing.
        med = null;
    }

    /**
     * выбираем встроенный динамик, а если его нет - встроенный наушник
     *
     * @return [int] id value, или -1, если ничего не найдено
     */
    private int get_real_playDeviceId() {
        // Two passes give the speaker priority over the earphone wherever each sits in the list.
        // An empty list, or one with neither suffix, yields -1.
        for (TAudioDevInfo item : me_play_devList) {
            if (item.dev_name.endsWith(AudioDeviceInfo_Converter.me_BUILD_IN_SPEAKER_postix)) {
                return item.id;
            }
        }
        for (TAudioDevInfo item : me_play_devList) {
            if (item.dev_name.endsWith(AudioDeviceInfo_Converter.me_BUILD_IN_EARPHONE_postix))
            {
                return item.id;
            }
        }
        return -1;
    }

    /**
     * выбираем предпочтительное встроенное устройтсво для записи звука
     */

    private int get_real_recordingDeviceId() {
        return -1;
    }

    /**
     * есть ли сейчас USB-вход звука (типы вкладки USB в MeAudioDevs)
     */
    public static boolean usb_audio_detected() {
        if (med == null || med.mContext == null) return false;
        AudioManager audioMan = (AudioManager) med.mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioMan == null) return false;
        for (AudioDeviceInfo device : audioMan.getDevices(AudioManager.GET_DEVICES_INPUTS))
            for (za.za.add.UnitDeviceClas usb : za.za.add.MeAudioDevs.tab_1_devices)
                if (device.getType() == usb.type) return true;
        return false;
    }

    /**
     * список usb-устройств строкой, по одному на строку
     */
    public static String get_my_usb_devList() {
        String out = "";
        for (TAudioDevInfo i : me_usb_devList) {
            // Each device gives one line in the form "name  id=7\n". An empty list returns "".
            out += i.dev_name + "  id=" + i.id + "\n";
        }
        return out;
    }

    /**
     * добавляем устройство в локальный список
     * пока не используется
     */
    private void add_to_my_audio_devList(final int id, final String dev_name, final int DirectionType, final int type) {


        Runnable do_mess = new Runnable() {
            public void run() {
                do_add_to_my_audio_devList(id, dev_name, DirectionType, type);
            }

        };
        // The work is deferred to the Handler's thread instead of running on the caller's.
        mHandler.post(do_mess);
    }

    /**
     * пока пустой
     */
    private void do_add_to_my_audio_devList(int id, String dev_name, int DirectionType, int type) {
    }

    /**
     * пока не используется
     */
    private void remove_from_my_audio_devList(final int id, final String dev_name, final int DirectionType) {
        Runnable do_mess = new Runnable() {
            public void run() {
                do_remove_from_my_audio_devList(id, dev_name, DirectionType);
            }

        };
        mHandler.post(do_mess);

    }

    /**
     * устройство было удалено, пока пустой
     */
    private void do_remove_from_my_audio_devList(int id, String dev_name, int DirectionType) {

    }

    /**
     * применяем готовый метод из библиотеки андроида
     */
    private void setupAudioDeviceCallback(final MyAudioDeviceCallback queue) {
        AudioManager audioMan = (AudioManager) mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // A null handler makes Android deliver the callbacks on the main thread. The application
        // context is used so the AudioManager is not tied to a short-lived context.
        audioMan.registerAudioDeviceCallback(queue, null);
    }

    /**
     * кидаем сообщенька
     */
    private void show_mess(String mes) {
        try {
            Runnable do_mess = new Runnable() {
                public void run() {

                    MUR.Show_toast(mContext.getApplicationContext(), mes,
                            0,
                            AA.SHORT);
                }
            };
            // The toast is posted with a 5 ms delay on the Handler's thread. Any exception while
            // posting is swallowed.
            if (mHandler != null) mHandler.postDelayed(do_mess, 5L);
        } catch (Exception e) {
        }
    }

    /**
     * передаём сообщение в InterClas, если он существует и не уничтожается
     */
    public static void postmes(int code,
                               int USB_NOTIFICATIONS,
                               int my_param1, int my_param2, int my_param3,
                               String my_string1, String my_sring2, int unic_serial_I_for_audit_is_busy,
                               Object some_data
    ) {

        try {
            // The message is dropped silently when InterClas.me is missing or being destroyed.
            // Exceptions from the receiver are also swallowed.
            if (InterClas.me != null && !InterClas.me.yes_destroy)
                InterClas.me.postmes(code,
                        USB_NOTIFICATIONS,
                        my_param1, my_param2, my_param3,
                        my_string1, my_sring2, unic_serial_I_for_audit_is_busy,
                        some_data);
        } catch (Exception e) {
        }
    }

    /**
     * возвращает типы выходных устройств, не запрещённые проверкой UnitSpeakerClas
     */
    public static List<Integer> find_legal_speaker_List(Context mContext) {
        List<Integer> AudioDeviceList = findAudioDeviceList(mContext, AudioManager.GET_DEVICES_OUTPUTS);
        UnitSpeakerClas UnicSpeaker_class = new UnitSpeakerClas(new String[]{"Bluetooth A2DP", "Bluetooth SCO"});
        // check_full is called only after every name has gone through check_name, and before any
        // check_zapret. Keep the two loops in this order.
        if (AudioDeviceList != null)
            for (int i_ : AudioDeviceList) {
                UnicSpeaker_class.check_name(GetAudioDeviceTypeOut(i_));
            }
        UnicSpeaker_class.check_full();
        List<Integer> new_AudioDeviceList = new ArrayList<Integer>();
        // A null list from findAudioDeviceList yields an empty list here, never null.
        if (AudioDeviceList != null)
            for (int i_ : AudioDeviceList) {
                boolean banned = UnicSpeaker_class.check_zapret(GetAudioDeviceTypeOut(i_));
                if (banned != true) {
                    new_AudioDeviceList.add(i_);
                }
            }
        return new_AudioDeviceList;
    }

    /**
     * возвращает типы устройств заданного направления, кроме телефонии и встроенного наушника
     */
    public static List<Integer> findAudioDeviceList(Context context_, int audio_device_flag) {
        // Returns null when there is no context or no AudioManager, and an empty list when nothing
        // matches. Several devices of one type give repeated entries.
        if (context_ == null) return null;
        Context context = context_.getApplicationContext();
        // эти типы в список не попадают
        int[] excluded_types = {AudioDeviceInfo.TYPE_TELEPHONY, AudioDeviceInfo.TYPE_BUILTIN_EARPIECE};
        List<Integer> new_AudioDeviceList = new ArrayList<Integer>();
        AudioManager audioMan = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioMan == null) return null;
        for (AudioDeviceInfo device : audioMan.getDevices(audio_device_flag)) {
            int type = device.getType();
            boolean excluded = false;
            for (int idy = 0; idy < excluded_types.length; idy++) {
                if (excluded_types[idy] == type) {
                    excluded = true;
                    break;
                }
            }
            if (!excluded) {
                new_AudioDeviceList.add(type);
            }
        }

        return new_AudioDeviceList;
    }

    /**
     * ищет выходное устройство заданного типа
     */
    public static AudioDeviceInfo findAudioDevice(Context context_, int deviceType) {
        // -1 is treated as "no device" and returns null without querying the system.
        if (deviceType == -1) return null;
        final AudioManager audioManager = (AudioManager) context_.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return null;
        // Only outputs are searched, and the first device of the requested type is returned.
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            final int type = device.getType();
            if (type == deviceType) {
                return device;
            }
        }
        return null;
    }

    /**
     * человекочитаемое имя типа аудиоустройства
     */
    public static String GetAudioDeviceTypeOut(int m) {
        if (m == AudioDeviceInfo.TYPE_AUX_LINE)                         return "Aux Line";
        if (m == AudioDeviceInfo.TYPE_BLE_HEADSET)                      return "BLE Headset";
        if (m == AudioDeviceInfo.TYPE_BLE_SPEAKER)                      return "BLE Speaker";
        // The strings "Bluetooth A2DP" and "Bluetooth SCO" must stay exactly as written.
        // find_legal_speaker_List passes the same literals to UnitSpeakerClas and compares them
        // with these names.
        if (m == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)                   return "Bluetooth A2DP";
        if (m == AudioDeviceInfo.TYPE_BLUETOOTH_SCO)                    return "Bluetooth SCO";
        if (m == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)                 return "Built-in EARPIECE";
        if (m == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)                  return "Built-in Speaker";
        if (m == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE)             return "Buit-in Speaker SAFE";
        if (m == AudioDeviceInfo.TYPE_DOCK)                             return "DOCK";
        if (m == AudioDeviceInfo.TYPE_FM)                               return "FM";
        if (m == AudioDeviceInfo.TYPE_HDMI)                             return "HDMI";
        if (m == AudioDeviceInfo.TYPE_HDMI_ARC)                         return "HDMI ARC";
        if (m == AudioDeviceInfo.TYPE_HEARING_AID)                      return "HEARINGAID";
        if (m == AudioDeviceInfo.TYPE_HDMI_EARC)
            return "HDMI EARC";
        if (m == AudioDeviceInfo.TYPE_IP)                               return "IP";
        if (m == AudioDeviceInfo.TYPE_BUS)                              return "BUS";
        if (m == AudioDeviceInfo.TYPE_LINE_ANALOG)                      return "Line Analog";
        if (m == AudioDeviceInfo.TYPE_LINE_DIGITAL)                     return "Line Digital";
        if (m == AudioDeviceInfo.TYPE_TELEPHONY)                        return "TELEPHONY";
        if (m == AudioDeviceInfo.TYPE_USB_DEVICE)                       return "USB Device";
        if (m == AudioDeviceInfo.TYPE_WIRED_HEADPHONES)                 return "Wired Headphones";
        if (m == AudioDeviceInfo.TYPE_USB_HEADSET)                      return "USB Headset";
        if (m == AudioDeviceInfo.TYPE_USB_ACCESSORY)                    return "USB Accessory";
        if (m == AudioDeviceInfo.TYPE_WIRED_HEADSET)                    return "Wired Headset";

        // Any type not listed above, including values unknown on the running platform, maps to
        // "Unknown".
        return "Unknown";
    }
}

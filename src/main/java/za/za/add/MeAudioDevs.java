/*
 * Picks which input audio device to record from, checking four kinds of device in a fixed order of
 * preference. Each kind is a table of AudioDeviceInfo type constants, wrapped into an entry of the
 * shared static tab_list. The constructor rebuilds that list, so an instance must exist before
 * get_real_recordingDevice can use it. get_real_recordingDevice reads the current inputs from
 * AudioManager and tests them kind by kind through find_device, stopping at the first match.
 */
package za.za.add;

import static android.media.AudioDeviceInfo.TYPE_BLE_HEADSET;
import static android.media.AudioDeviceInfo.TYPE_BLUETOOTH_A2DP;
import static android.media.AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
import static android.media.AudioDeviceInfo.TYPE_BUILTIN_MIC;
import static android.media.AudioDeviceInfo.TYPE_LINE_ANALOG;
import static android.media.AudioDeviceInfo.TYPE_LINE_DIGITAL;
import static android.media.AudioDeviceInfo.TYPE_USB_ACCESSORY;
import static android.media.AudioDeviceInfo.TYPE_USB_DEVICE;
import static android.media.AudioDeviceInfo.TYPE_USB_HEADSET;
import static android.media.AudioDeviceInfo.TYPE_WIRED_HEADSET;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

import net.peltanex.usby8.R;

import tech.lanvovel.cam.audio.StartStopAudio;

import za.za.core.AA;

public class MeAudioDevs {
    Context cnt;
    StartStopAudio startStopAudio;
    static UnitDeviceClas[] tabInfo_detected = new UnitDeviceClas[4]; // 0-local, 1-USB
    public static  UnitDeviceClas[] tabInfo_ref = new UnitDeviceClas[4];
    /**
     * Static, so it is shared by every instance and cleared and refilled on each construction. The
     * position in the list is the tab number that find_device indexes.
     */
    public static List<UnitTabClas> tab_list = new ArrayList<>();

    public static final int NUM_Tabs = 4;
    public static final UnitTitleClas TITLES_of_TABS[] = {
            // Tab0
            new UnitTitleClas("Built-in microphone",
                            "Built-in", R.string.tab_0_comm, -1),
            // Tab1
            new UnitTitleClas("USB audio",
                            "USB Mic", R.string.tab_1_comm, -1),
            // Tab2
            new UnitTitleClas("Wired microphone",
                            "Wired", R.string.tab_3_comm, -1),
            // Tab3
            new UnitTitleClas("Bluetooth microphone",
                            "Bluetooth", R.string.tab_2_comm, R.string.tab_2_comm_below),
    };

    public static final UnitDeviceClas tab_0_devices[] = {
            new UnitDeviceClas(TYPE_BUILTIN_MIC, "BUILT-IN MICROPHONE")
    };

    public static final UnitDeviceClas tab_1_devices[] = {
            new UnitDeviceClas(TYPE_USB_HEADSET, "USB HEADSET"),
            new UnitDeviceClas(TYPE_USB_ACCESSORY, "USB ACCESSORY"),
            new UnitDeviceClas(TYPE_USB_DEVICE, "USB AUDIO DEVICE"),
    };

    public static final UnitDeviceClas tab_2_devices[] = {
            new UnitDeviceClas(TYPE_LINE_DIGITAL, "LINE DIGITAL"),
            new UnitDeviceClas(TYPE_LINE_ANALOG, "LINE ANALOG"),
            new UnitDeviceClas(TYPE_WIRED_HEADSET, "WIRED HEADSET"),
    };

    public static final UnitDeviceClas tab_3_devices[] = {
            new UnitDeviceClas(TYPE_BLUETOOTH_SCO, "BLUETOOTH SCO"),
            new UnitDeviceClas(TYPE_BLE_HEADSET, "BLE HEADSET"),
            new UnitDeviceClas(TYPE_BLUETOOTH_A2DP, "BLUETOOTH A2DP"),
    };


    /**
     * create_tabs runs here, because find_device reads tab_list by index and would fail on an
     * empty list.
     */
    public MeAudioDevs(Context cnt, StartStopAudio startStopAudio) {
        this.cnt = cnt;
        this.startStopAudio = startStopAudio;
        create_tabs();
    }

    /**
     * The order of the adds fixes the tab numbers: 0 built-in, 1 USB, 2 wired, 3 Bluetooth. This
     * matches the numbers passed to find_device.
     */
    private void create_tabs() {
        tab_list.clear();
        UnitTabClas unitTab0 = new UnitTabClas(tab_0_devices);
        tab_list.add(unitTab0);
        UnitTabClas unitTab1 = new UnitTabClas(tab_1_devices);
        tab_list.add(unitTab1);
        UnitTabClas unitTab2 = new UnitTabClas(tab_2_devices);
        tab_list.add(unitTab2);
        UnitTabClas unitTab3 = new UnitTabClas(tab_3_devices);
        tab_list.add(unitTab3);

    }

    /**
     * Returns cur_info if its type is listed in the given tab, otherwise null. When both
     * remove_name and the product name are known, a match whose lowercased product name contains
     * remove_name is rejected. For example, a USB device named "USB Camera" with remove_name
     * "camera" gives null. remove_name is compared against the lowercased name, so it must itself
     * be lowercase to match.
     */
    private AudioDeviceInfo find_device(int numTab, AudioDeviceInfo cur_info, String remove_name) {
        AudioDeviceInfo result = null;
        int cur_info_type = cur_info.getType();
        result = cur_info;
        if( numTab < 0 ) return null;
        String cur_device_name = null;
        // The product name may be missing. In that case cur_device_name stays null and the name
        // filter is skipped, so the device is accepted on its type alone.
        try{cur_device_name = cur_info.getProductName().toString(); } catch (Exception e ) {};
        UnitDeviceClas[] devs = tab_list.get(numTab).tab;
        boolean found = false;
        for (UnitDeviceClas dev : devs) {
            if(dev.type == cur_info_type) {
                found = true;
                result = cur_info;
                if ((remove_name == null) || (cur_device_name == null)) {
                    break;
                } else {
                    if (cur_device_name.toLowerCase().contains(remove_name)) {
                        result = null;
                    }
                }
            }
        }
        if( !found ) result = null;
        return result;
    }

    /**
     * Tries USB first, but only if AA.record_usb_audio is set, then wired and Bluetooth if their
     * flags are set, and finally the built-in microphone. The first device found is returned.
     */
    public AudioDeviceInfo get_real_recordingDevice() {
        AudioDeviceInfo result = null;
        AudioManager am = (AudioManager) cnt.getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo[] current_devs = am.getDevices(AudioManager.GET_DEVICES_INPUTS);

        // tabs: 0 - built-in, 1 - USB, 2 - wired, 3 - Bluetooth
        if( AA.record_usb_audio ) {
            // The first USB pass skips devices whose name contains "camera", so another USB input
            // wins over a webcam microphone. If only the webcam is present, the second pass still
            // returns it.
            String remove_name = "camera";
            for (AudioDeviceInfo cur_info : current_devs) {
                result = find_device( 1, cur_info, remove_name);
                if( result != null )  return result;
            }
            for (AudioDeviceInfo cur_info : current_devs) {
                result = find_device( 1, cur_info, null);
                if( result != null )  return result;
            }
        }
        if( AA.record_wired_audio ) {
            for (AudioDeviceInfo cur_info : current_devs) {
                result = find_device( 2, cur_info, null);
                if( result != null )  return result;
            }
        }
        if( AA.record_bluetooth_audio ) {
            for (AudioDeviceInfo cur_info : current_devs) {
                result = find_device( 3, cur_info, null);
                if( result != null )  return result;
            }
        }
        for (AudioDeviceInfo cur_info : current_devs) {
            result = find_device( 0, cur_info, null);
            if( result != null )  return result;
        }


        // This is reached only when no built-in microphone matched, so result is null here.
        return result;
    }


}

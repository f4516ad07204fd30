/*
 * Filters the system's AudioDeviceInfo array down to one direction, copying each kept device's id,
 * type and the name from AudioDeviceInfo_Converter.toName into an immutable entry.
 */
package a.google.google.audio_devs;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Одно звуковое устройство из списка системы: его id, тип и человекочитаемое имя.
 */
public class AudioDeviceList_Entry {
    private final int id;
    private final int type;
    private final String name;

    AudioDeviceList_Entry(int id, int type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    /**
     * устройства заданного направления (AudioManager.GET_DEVICES_INPUTS или GET_DEVICES_OUTPUTS)
     */
    public static List<AudioDeviceList_Entry> createListFrom(AudioDeviceInfo[] devices, int direction) {
        List<AudioDeviceList_Entry> list = new ArrayList<>();
        // A null array gives an empty, modifiable list rather than null.
        if (devices == null) return list;
        for (AudioDeviceInfo d : devices) {
            // Any direction other than GET_DEVICES_INPUTS counts as output, so GET_DEVICES_ALL
            // keeps only sinks.
            boolean fits = (direction == AudioManager.GET_DEVICES_INPUTS) ? d.isSource() : d.isSink();
            if (fits) list.add(new AudioDeviceList_Entry(d.getId(), d.getType(), AudioDeviceInfo_Converter.toName(d)));
        }
        return list;
    }

    public int getId() { return id; }

    public String getName() { return name; }

    public int getType() { return type; }
}

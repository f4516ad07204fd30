/*
 * Routes audio through a Bluetooth SCO link for the input device stored in
 * StartStopAudio.hit_audioDeviceInfo, then starts the audio feed once the link is up.
 * create_AudioManager_for_BlueToothSCO runs the steps in a fixed order: check the device type, get
 * the AudioManager, reset its routing, build the receiver, register it for SCO state broadcasts,
 * and call startBluetoothSco. When the receiver later hears a connected state, it turns SCO on and
 * posts StartStopAudio's AudioFeeder_runn on that object's handler after a delay.
 */
package tech.lanvovel.cam.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

public class ABlueToothClas {
    Context cnt;
    /**
     * Delay in milliseconds, as postDelayed expects, between the SCO connection and the start of
     * AudioFeeder_runn.
     */
    public static final int DELAY_START_AudioFeeder_runn = 1013;
    AudioManager mAudioManager;
    StartStopAudio startStopAudio;

    public ABlueToothClas( StartStopAudio startStopAudio ) {
        cnt = startStopAudio.mContext;
        this.startStopAudio = startStopAudio;
    }

    /**
     * Returns false only when the device check fails or no AudioManager is available; in every
     * other case it returns true, even when a later step throws.
     */
    public boolean create_AudioManager_for_BlueToothSCO( ) {
        try {
            if (check_is_bluetooth_Sco() == -1) return false;
            mAudioManager = (AudioManager) cnt.getSystemService(Context.AUDIO_SERVICE);
            if (mAudioManager == null) return false;
            // Sets normal mode and turns off SCO, Bluetooth SCO routing, wired headset and
            // speakerphone before a new SCO start.
            resetSco();
            // The receiver has to exist before the registerReceiver call below uses it.
            initBroadcasrReceiver();

            // Register receiver for broadcasts
            IntentFilter filter = new IntentFilter();
            filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                cnt.registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                cnt.registerReceiver(mBroadcastReceiver, filter);
            }
            // Start Bluetooth SCO
            if(mAudioManager != null) mAudioManager.startBluetoothSco();
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Returns -1 when no input device is selected or its type is not accepted by is_BLUETOOTH_SCO,
     * and 0 otherwise.
     */
    private int check_is_bluetooth_Sco() {
        AudioDeviceInfo input_deviceInfo = StartStopAudio.hit_audioDeviceInfo;
        if ( input_deviceInfo == null ) return -1;
        if ( !is_BLUETOOTH_SCO(input_deviceInfo.getType()) )  return -1;
        return 0;
    }

    private void resetSco() {
        if (mAudioManager == null) return;
        try {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.stopBluetoothSco();
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.setWiredHeadsetOn(false);
            mAudioManager.setSpeakerphoneOn(false);
        } catch (Exception ignored) { }
    }

    /**
     * Accepts three Bluetooth types (BLE headset, A2DP and SCO) and rejects every other type.
     */
    public static boolean is_BLUETOOTH_SCO(int  type ) {
        if ( type == AudioDeviceInfo.TYPE_BLE_HEADSET    ) return true;
        if ( type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ) return true;
        if ( type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO  ) return true;
        return false;
    }

    /**
     * Stays null until initBroadcasrReceiver runs during create_AudioManager_for_BlueToothSCO.
     */
    public BroadcastReceiver mBroadcastReceiver = null;

    private void initBroadcasrReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ( startStopAudio == null  ) return;
                // Check to see if the Bluetooth device is already connected to the headset
                if (intent.getAction().equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                    // A broadcast without the state extra yields -1, which never matches the
                    // connected state.
                    if ( AudioManager.SCO_AUDIO_STATE_CONNECTED == intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1) ) {
                        // Bluetooth SCO is now connected, and the system will route
                        // all audio from and to calls over the headset. You can
                        // now route other audio from your app over the SCO channel
                        if (mAudioManager != null ) mAudioManager.setBluetoothScoOn(true);
                        // With no handler set, the connection is still made but no feed is
                        // scheduled.
                        if (startStopAudio.mHandler != null) {
                            startStopAudio.mHandler.postDelayed(startStopAudio.AudioFeeder_runn, DELAY_START_AudioFeeder_runn);
                        }
                    }
                }
            }
        };
    }
}

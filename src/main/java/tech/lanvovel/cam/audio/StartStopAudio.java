/*
 * Captures audio from a chosen recording device through a native engine, optionally plays it live
 * to a preferred speaker, and starts a feeder that serves an attachable encoder. The constructor
 * publishes the instance in the static med and creates the engine. engage() picks devices, stops
 * any running recorder, starts a new one and then the feeder. disengage() tears down in the
 * reverse order. restart_engage() tears down and posts a delayed engage(), used for retries,
 * noisy-audio events and device changes. Static methods reach the live instance through med, and
 * read the device fields that engage() last stored.
 */
package tech.lanvovel.cam.audio;

import a.google.google.audio_devs.AudioDevice_Class;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import net.zenlalix.encoder.Media_AudioEncoder;
import net.peltanex.usby8.R;

import za.za.add.MeAudioDevs;
import za.za.add.UnitDeviceClas;
import za.za.core.AA;
import za.za.core.InterClas;
import za.za.core.MUR;
import za.za.core.MainActivity;
import za.za.core.ShowPopMenu_Speakers;

public class StartStopAudio {
    Context mContext;

    public MeAudioDevs myAudioDevs;
    /**
     * Last constructed instance; static helpers act on it, and Free() clears it.
     */
    public static StartStopAudio med = null;

    /**
     * Recording device picked by the last engage(); get_Title_record_device returns null while it
     * is null.
     */
    public static AudioDeviceInfo hit_audioDeviceInfo = null;
    /**
     * Copy of playbackDeviceId from the last engage(), compared by check_new_speaker: -1 means no
     * live playback and 0 means live playback before a preferred speaker was found.
     */
    public static int hit_playbackDeviceId = -1;


    public Media_AudioEncoder mediaAudioEncoder = null;
    /**
     * Set by restart_engage from its third argument; engage() resets it to -1.
     */
    int  forced_live_audio = -1;


    /**
     * Buffer size handed to every AudioRecordStreamProvider this class creates.
     */
    public static final int AUDIO_STREAM_BUFFER_SIZE = 8192;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this object, which must have one.
     */
    final Handler mHandler = new Handler();

    AudioManager mAudioManager = null;

    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = null;
    private AudioFocusRequest audioFocusRequest = null;


    public AudioRecordStreamProvider audioRecordStreamProvider = null;
    public int playbackDeviceId = -1;
    public int recordingDeviceId = -1;

    /**
     * With engage(0) as the first call, a failed start is retried while the counter is at most 9:
     * ten retries, each 2300 ms apart, before engage gives up.
     */
    static int  MAX_COUNTER_restart_engage=9;
    static  final int restart_delay_ms = 2300;

    public AudioFeeder audioFeeder = null;

    ABlueToothClas aBlueToothClass = null;

    /**
     * Negative values arrive through restart_engage; AudioFeeder_runn passes this value in its
     * message.
     */
    int Display_what = -1;


    /**
     * Announces the feeder through AudioDevice_Class.postmes, then creates and starts a new
     * AudioFeeder. It runs synchronously from engage() only when Bluetooth SCO setup is not taken
     * up.
     */
    public Runnable AudioFeeder_runn = new Runnable() {
        @Override
        public void run() {
            AudioDevice_Class.postmes(AA.mess_audio_devs, 0 , 0 ,Display_what , 0 , "" ,"", 0,null);

            audioFeeder = new AudioFeeder(mContext);
            audioFeeder.start();

        }
    };


    public StartStopAudio(Context p_mContext ){

        mContext=p_mContext;
        med = this;
        mediaAudioEncoder = null;
        forced_live_audio = -1;

        // The Bluetooth helper and the device list both get this instance, before the engine is
        // created.
        aBlueToothClass = new ABlueToothClas(this);

        myAudioDevs = new MeAudioDevs(mContext, this);
        create_engine();

    }

    ////////////////////////////////////////////////////////////////////////////////////////
    private void create_engine() {
        try{
            // Exceptions from engine creation are swallowed, so construction still finishes
            // without an engine.
            NativeAudioEngine.create();
        }
        catch ( Exception e){}

    }

    ////////////////////////////////////////////////////////////////////////////////////////
    public static void Free() {
        // The playback id is reset and the encoder detached before disengaging, and a restart still
        // posted is dropped. The static reference is cleared even if that throws.
        if ( med!=null ){
            try{
                med.mHandler.removeCallbacksAndMessages(null);
                med.playbackDeviceId=-1;
                med.assign_audioencoder(null);
                med.disengage(false);
            }
            catch(  Exception e){}
        }
        med = null;
        // Also drops the reference InterClas keeps, so no caller reaches the freed object through
        // it.
        if ( InterClas.me!=null ){
            InterClas.me.startStopAudio = null;
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////
    public void  engage(int call_counter){
        try{
            // Without record permission nothing is started, not even a retry.
            if ( ! MUR.permission_exists(mContext, Manifest.permission.RECORD_AUDIO) ){
                return;
            }
            // No recording device leaves recordingDeviceId at -1, and engage returns before
            // touching any running recorder.
            hit_audioDeviceInfo = myAudioDevs.get_real_recordingDevice();
            if ( hit_audioDeviceInfo!=null ){
                recordingDeviceId = hit_audioDeviceInfo.getId();

            }
            else {
                recordingDeviceId = -1;
            }


            if ( recordingDeviceId == -1 ){
                return;
            }

            playbackDeviceId = -1;

            // Live playback goes to the preferred speaker's id when one is found, otherwise to id
            // 0; with live audio disabled it stays -1.
            if ( AA.enable_live_usb_audio ){
                playbackDeviceId = 0; // default until the preferred speaker is found
                ShowPopMenu_Speakers.check_PreferredSpeaker_undef( mContext,null  );
                AudioDeviceInfo audioDeviceInfo = AudioDevice_Class.findAudioDevice( mContext, AA.Preferred_speaker);
                if ( audioDeviceInfo!=null ){
                    playbackDeviceId = audioDeviceInfo.getId();
                }}


            // While the camera service is in use there is never live playback, whatever the
            // settings.
            if ( InterClas.me!=null && InterClas.me.use_CameraService){
                playbackDeviceId=-1;
            }


            forced_live_audio=-1;
            hit_playbackDeviceId = playbackDeviceId;




            // A running recorder and feeder are stopped first, as restart_engage does, so only one
            // of each runs; the encoder stays attached.
            Media_AudioEncoder old_mediaAudioEncoder = mediaAudioEncoder;
            // disengage() also clears mediaAudioEncoder through stop_audioFeeder_IfCan, so the
            // encoder is saved above and attached again here.
            disengage( false);
            assign_audioencoder(old_mediaAudioEncoder);

            // try OS-intended, otherwise specified API
            NativeAudioEngine.setAudioApi(NativeAudioEngine.isAAudioSupportedAndRecommended() ? 2 : 1);

            // AA.channels_mono_stereo of 0 gives 1 channel, any other value 2; the engine always
            // receives the count.
            int channels_ = StartStopAudio.getMonoStereo_number();
            if ( channels_> 0 ){
                NativeAudioEngine.setChannelsCount(channels_);
            }



            // First try is exclusive mode on the chosen API; the fallback uses API 1 without
            // exclusive mode.
            boolean ok = startAudioRecord(recordingDeviceId, playbackDeviceId, true );
            if ( !ok ){
                // fall back to API 1
                NativeAudioEngine.setAudioApi(1);
                ok = startAudioRecord(recordingDeviceId, playbackDeviceId, false );
            }
            if (!ok ){

                // Example: engage(9) fails and posts a retry with counter 10; engage(10) fails and
                // falls into the else branch, which disengages and stops retrying. Either branch
                // disengages, so the provider of the failed start is cleared.
                if ( call_counter <=MAX_COUNTER_restart_engage){
                    restart_engage(call_counter + 1 , restart_delay_ms ,-1 );
                }
                else {
                    disengage(true );
                }
                return;
            }

            // When the helper reports that Bluetooth SCO setup was taken up, the feeder is not
            // started here and only a connecting message is shown.
            if ( ! aBlueToothClass.create_AudioManager_for_BlueToothSCO()  ){
                if ( AudioFeeder_runn!=null ){
                    AudioFeeder_runn.run();
                }
            } else {
                show_mess(mContext.getString(R.string.connecting_to_BT));
            }
            // Registers only when a playback device is selected, so a restart on noisy output only
            // happens with live playback.
            registerForBecomingNoisy();


        }
        catch(  Exception e){
        }
    }



    // ----------- audioFeeder (audio encoder & feeder) ---------------------------------------------------
    ////////////////////////////////////////////////////////////////////////////////////////
    private void stop_audioFeeder_IfCan() {
        // The encoder reference goes with the feeder, so each caller of disengage must attach the
        // encoder again if it is to survive.
        mediaAudioEncoder = null;
        try{
            if ( audioFeeder!=null ){
                audioFeeder.stop();
            }
        }
        catch(  Exception e){
        }
        // Cleared even if stop() throws, so a later start always builds a fresh feeder.
        audioFeeder = null;
    }





    // ----------- audio_input processing ---------------------------------------------------
    ////////////////////////////////////////////////////////////////////////////////////////
    private boolean requestAudioFocus() {
        // On API 26 and above the request object is kept in a field, since abandonAudioFocus needs
        // that same object to release focus; older versions use the listener and stream form.
        // Losing focus for good disengages without a message.
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener audioFocusChangeListener =
                new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        switch (focusChange) {
                            case AudioManager.AUDIOFOCUS_LOSS:
                                // Stop playback and abandon audio focus
                                disengage(false);
                                break;
                        }
                    }
                };
        int resultCode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(audioFocusChangeListener)
                    .setAudioAttributes(audioAttributes)
                    .build();
            resultCode = audioManager.requestAudioFocus(audioFocusRequest);
        } else {
            // Request audio focus for playback
            resultCode = audioManager.requestAudioFocus(audioFocusChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        return resultCode == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }


    ////////////////////////////////////////////////////////////////////////////////////////
    private void abandonAudioFocus() {
        try{
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // The request form is used only if a request was stored; otherwise the listener field
            // is used, and if neither is set nothing happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && audioFocusRequest != null) {
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
                audioFocusRequest = null;
                audioFocusChangeListener = null;
            } else if (audioFocusChangeListener != null) {
                audioManager.abandonAudioFocus(audioFocusChangeListener);
            }
        }
        catch ( Exception e){}
    }


    ////////////////////////////////////////////////////////////////////////////////////////
    private boolean startAudioRecord(int recordingDeviceId, int playbackDeviceId, boolean p_exclusive) {
        boolean ok = false;
        try{
            // The provider is assigned before start(), so isRecording() is true even when start()
            // returns false, until a disengage clears it.
            audioRecordStreamProvider = new AudioRecordStreamProvider(recordingDeviceId, playbackDeviceId,
                    p_exclusive, AUDIO_STREAM_BUFFER_SIZE);
            ok = audioRecordStreamProvider.start();
        }
        catch ( Exception e){}
        return ok;
    }
    ////////////////////////////////////////////////////////////////////////////////////////
    private boolean stopAudioRecord() {
        // With no provider there is nothing to stop, and this counts as success.
        if (audioRecordStreamProvider == null) {
            return true;
        }
        boolean ok = false;
        try
        {
            ok = audioRecordStreamProvider.stop();
            // Cleared only if stop() returns without throwing; after an exception the provider
            // stays and isRecording() stays true.
            audioRecordStreamProvider = null;
        }
        catch (  Exception e ){
        }
        return ok;
    }



    ////////////////////////////////////////////////////////////////////////////////////////
    private void  disengage(boolean show_messa ) {
        try{
            // Teardown order: the noisy receiver, then audio focus, then the recorder, then the
            // feeder and encoder. show_messa is not read here.
            unregisterForBecomingNoisy();
            abandonAudioFocus();
            stopAudioRecord();


            stop_audioFeeder_IfCan();

        }
        catch(  Exception e){
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////
    public   void start_stop_IfCan(boolean p_start , boolean force_restart){
        try{
            // Without force_restart, a start request is ignored while a recorder exists; with
            // force_restart, engage runs anyway, and engage stops the old recorder first.
            if ( ! force_restart ){
                boolean uje_zapuschen = isRecording() ;
                if ( p_start && uje_zapuschen){
                    return;
                }
            }
            if ( p_start ){
                engage( 0);
            }
            if ( !p_start  ){
                // Stopping detaches the encoder before teardown, so a later start does not reuse
                // it.
                assign_audioencoder(null);
                disengage( false);
            }
        }                catch(  Exception e){}
    }

    // ===========================================================================
    ////////////////////////////////////////////////////////////////////////////////////////
    private boolean isPlaybackDeviceSelected() {
        // -1 means no live playback; 0 or a real device id both count as selected.
        return playbackDeviceId != -1;
    }
    ////////////////////////////////////////////////////////////////////////////////////////
    public boolean isRecording() {
        return audioRecordStreamProvider!=null;
    }

    // ===========================================================================
    private class BecomingNoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean ok_ = AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action);


            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // Registering for headset plug delivers the sticky state at once; that first
                // delivery is ignored so registration does not trigger a restart.
                if (isInitialStickyBroadcast()) {
                    return;
                }
            }
            else if (!ok_){
                return;
            }

            if (isPlaybackDeviceSelected() && isRecording()) {
                restart_engage( 0, restart_delay_ms, -1);
            }
        }
    }
    // -----------
    private BecomingNoisyReceiver becomingNoisyReceiver;
    private void registerForBecomingNoisy() {
        try{
            if (isPlaybackDeviceSelected())  {
                becomingNoisyReceiver = new BecomingNoisyReceiver();
                IntentFilter intentFilter =
                        new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
                if ( Build.VERSION.SDK_INT>=Build.VERSION_CODES.O ){
                    // On API 26 and above the receiver is registered with the not-exported flag.
                    mContext.registerReceiver(becomingNoisyReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                }
                else {
                    mContext.registerReceiver(becomingNoisyReceiver, intentFilter);
                }

            }
        }
        catch(  Exception e){}
    }
    ////////////////////////////////////////////////////////////////////////////////////////
    private void unregisterForBecomingNoisy() {
        try{
            if (becomingNoisyReceiver != null) {
                mContext.unregisterReceiver(becomingNoisyReceiver);
                // Nulled so a second disengage does not try to unregister again; if
                // unregisterReceiver throws, the field keeps the receiver.
                becomingNoisyReceiver = null;
            }
        }
        catch(  Exception e){}
    }

    // ===========================================================================
    ////////////////////////////////////////////////////////////////////////////////////////
    public void assign_audioencoder( Media_AudioEncoder p_mediaAudioEncoder){
        mediaAudioEncoder = p_mediaAudioEncoder;
    }



    // ===========================================================================
    ////////////////////////////////////////////////////////////////////////////////////////
    // a negative p_delay_ms is kept in Display_what and the restart is posted after 100 ms
    public void  restart_engage( int call_counter , int p_delay_ms , int p_forced_live_audio ){
        // The encoder is saved, detached and the recorder torn down at once; the posted runnable
        // attaches it again right before engage runs with the given counter.
        forced_live_audio = p_forced_live_audio;


        Media_AudioEncoder old_mediaAudioEncoder = mediaAudioEncoder;
        assign_audioencoder(null);
        disengage( false);
        try{
            Runnable runn = new Runnable() {
                @Override
                public void run() {

                        assign_audioencoder(old_mediaAudioEncoder);
                        engage( call_counter);

                }
            };
            if ( p_delay_ms<0  ){
                // Example: restart_engage(0, -1, 1) stores -1 in Display_what and posts the
                // restart 100 ms later; a delay of 0 posts it with no delay and leaves
                // Display_what alone.
                Display_what = p_delay_ms;
                p_delay_ms = 100;
            }
            if ( mHandler!=null ){
                mHandler.postDelayed( runn, p_delay_ms);
            }
        }
        catch ( Exception e ){}

        show_warning_service(this.mContext.getString(R.string.Restart));
    }
    ;


    // ------------- MAIN MENU PART ---------------------------------------------------

    ////////////////////////////////////////////////////////////////////////////////////////
    public  static  boolean check_new_speaker( Context p_mContext , int p_Preferred_speaker) {
        // Compares the preferred speaker's id, or -1 when it is not found, with the id stored by
        // the last engage. Example: live audio off stores -1, so a missing speaker gives false;
        // live audio on stores 0, so a missing speaker gives true.
        boolean new_speaker_ = false;

            AudioDeviceInfo audioDeviceInfo = AudioDevice_Class.findAudioDevice( p_mContext, p_Preferred_speaker);
            int current_playbackDeviceId_ = -1;
            if ( audioDeviceInfo!=null ){
                current_playbackDeviceId_ = audioDeviceInfo.getId();
            }

            if ( current_playbackDeviceId_ != StartStopAudio.hit_playbackDeviceId ){
               new_speaker_ = true;
            }
            return new_speaker_;
    }


    ////////////////////////////////////////////////////////////////////////////////////////
    public static void check_restart_StartStopAudio( boolean user_restart ){
        if ( med!=null){
            med.do_check_restart_StartStopAudio(user_restart);
        }
    }
    // ----------------------------
    public void  do_check_restart_StartStopAudio( boolean user_restart ){
        // Does nothing when no recording device is found. A user restart passes -1, so the restart
        // is posted after 100 ms with Display_what set to -1; otherwise it is posted with no
        // delay. Either way it restarts only when the device id differs from the one in use.
        AudioDeviceInfo hit_audioDeviceInfo1 = myAudioDevs.get_real_recordingDevice();
        if (  hit_audioDeviceInfo1 !=null ){
            boolean new_rec_device = (  hit_audioDeviceInfo1.getId()!=recordingDeviceId    );
            int delay_ms =  user_restart ? -1 : 0;
            if ( new_rec_device ){
                restart_engage( 0, delay_ms, 1);
            }
            else {
                show_warning_service(mContext.getString(R.string.Restart) + ", 1" );
            }

        }
    }








    ////////////////////////////////////////////////////////////////////////////////////////
    public static String get_Title_record_device(Context p_mContext , int for_audio_only , int hit_playbackDeviceId_) {
        if ( hit_audioDeviceInfo==null ){
            return null;
        }
        String s = null;
        try{
            // -2 asks for the type label of the preferred speaker's output device, or null when
            // that speaker is not found.
            if ( hit_playbackDeviceId_==-2 ){
                AudioDeviceInfo audioDeviceInfo = AudioDevice_Class.findAudioDevice( p_mContext, AA.Preferred_speaker);

                if ( audioDeviceInfo!=null ){
                    s =  AudioDevice_Class.GetAudioDeviceTypeOut(audioDeviceInfo.getType());
                }
                return s;
            }
            int hit_device_type = hit_audioDeviceInfo.getType();

            // Finds the tab whose device list holds the recording device's type. With
            // for_audio_only of 1 it returns at the first match, as caption/MONO or
            // caption/STEREO, or null when the channel label is empty. Otherwise the loop goes on,
            // so the short caption of the last matching tab is returned.
            for (int i = 0; i < MeAudioDevs.tab_list.size(); i++) {
                for ( UnitDeviceClas  unitDeviceClas   : MeAudioDevs.tab_list.get(i).tab)   {
                    if (  unitDeviceClas.type ==  hit_device_type  ){
                        if ( for_audio_only==1 ){
                            s = MeAudioDevs.TITLES_of_TABS[i].caption;
                        }
                        else {
                            s = MeAudioDevs.TITLES_of_TABS[i].caption_short;
                        }
                        String opis = getMonoStereo_stroka( p_mContext , NativeAudioEngine.getChannelCount() );
                        if ( for_audio_only==1 ){
                            if ( !MUR.S_empty( opis ) ){
                                return s + "/" + opis;
                            }
                            return null;
                        }
                    }
                }
            }
        }
        catch ( Exception e ){}
        return s;
    }


    ////////////////////////////////////////////////////////////////////////////////////////
    public static boolean  zapret_show_device( int hit_device_type) {
        return true;
    }


    ////////////////////////////////////////////////////////////////////////////////////////
    public static void restart_engage( int Display_what){
        // Only a negative value overwrites Display_what; the restart is posted with no delay, call
        // counter 0 and forced live audio 1.
        if ( med!=null ){
            if ( Display_what<0 ){
                med.Display_what  = Display_what;
            }
            med.restart_engage( 0, 0, 1);
        }
    }



    ////////////////////////////////////////////////////////////////
    public static int getMonoStereo_number() {
        return  ( AA.channels_mono_stereo == 0) ?  1  : 2;
    }
    // -----------
    static public String getMonoStereo_stroka( Context context , int channelCount_) {
        String s =   "MONO";
        String val = "";

        // Shifts the count so 0 is mono. Example: 1 gives MONO, 2 or more gives STEREO, and 0 or
        // less gives an empty string.
        channelCount_-=1;
        if ( channelCount_<0 ){
            return  val;
        }
        if ( channelCount_ != 0 ){
            s =    "STEREO" ;
        }
        val = s;
        return val;
    }


    // ----------------------
    private void show_warning_service(String mes) {
    }

    // ----------------------
    private void show_mess( final String mes ) {
        try{
            Runnable runn   = new Runnable() {
                @Override
                public void run() {
                    Context c = mContext.getApplicationContext();
                    // Uses the activity's message display when it exists and the camera service is
                    // not in use; otherwise shows a short toast with the application context.
                    if ( MainActivity.me!=null && ! InterClas.me.use_CameraService ){
                        MainActivity.me.show_mess( mes, -1 );
                    }
                    else  {
                        MUR.Show_toast(c, mes, 0,  AA.SHORT );
                    }
                }
            };
            if ( mHandler!=null ){
                // Posted on mHandler after 10 ms, so the message is shown on the handler's thread
                // and not inside the caller's flow.
                mHandler.postDelayed( runn, 10 );
            }
        }
        catch ( Exception e ){}
    }
}//class

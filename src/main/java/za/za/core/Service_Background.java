/*
 * Runs a foreground service that, after a short delay, loads settings, starts a 30 ms polling
 * timer and creates an InterClas worker, and tears all of that down when it is destroyed.
 * onStartCommand accepts only a first, non-redelivered start. Any other start schedules a fresh
 * start and stops the current instance. The static start_service_by_AlarmManager either opens
 * MainActivity with the background code set in AA, or stores the delay in delay_ms_start_service
 * and starts the service. That makes the delay shared state, which when_start_service reads later.
 * The timer stops the service once another component sets AA.start_service_code to the stop code.
 */
package za.za.core;

import am.am.archive.ReadIniFile;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import net.peltanex.usby8.R;

public class Service_Background extends Service {
    /**
     * Notification ID used both by startForeground and by the later cancel in when_stop_service,
     * so the two must keep the same value.
     */
    static int    Service_notification_ID=1125;
    /**
     * Static value written on each start command (1), when the channel ID is built (3) and on stop
     * (0).
     */
    static       int err=0;


    /**
     * Delay before do_when_start_service runs after a start. start_service_by_AlarmManager
     * overwrites it before starting the service, so the last caller's value applies to every later
     * start, e.g. 7320 after a restart.
     */
    static int delay_ms_start_service=900;



    /**
     * Created by do_start_stop_timer(1), and cancelled and cleared by do_start_stop_timer(0); it
     * is null while no polling runs.
     */
    Timer main_timer=null;
    /**
     * Worker created only when the delayed start runs, so it stays null if the service is
     * destroyed before the delay ends; teardown checks for that.
     */
    InterClas aclass;
    /**
     * Created with the service on the main thread, so the delayed start and the stopSelf posted
     * from the timer thread both run on the main thread.
     */
    final Handler mHandler = new Handler();

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The delayed start of the work must not run on a stopped service.
        mHandler.removeCallbacksAndMessages(null);
        when_stop_service();
    }

    private boolean check_service_is_running(){

        // Looks for this class name in the running-service list and turns the 1/0 result into a
        // boolean.
        return Check_Service_Running(Service_Background.class, getApplicationContext())
                ==1
             ;

    }


    /**
     * Resets the activity's aclass with zero_all_INALLY(true) and calls full_finish(1) before the
     * service builds its own worker; any exception there is ignored.
     */
    private void check_finish_MainActivity(){
        if(MainActivity.me!=null) {
            try {
                MainActivity.me.aclass.zero_all_INALLY(true);
                MainActivity.me.full_finish(1);
            }catch (Exception e){}
        }
    }




    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // only the first, non-redelivered start runs the service; otherwise it is restarted
        boolean can_start = startId<=1 && flags==0;



        err=1;

        // On the accepted path, when_start_service creates the channel before Foreground_start
        // runs, and from API 26 a notification needs that channel to exist.
        if(can_start) {
            when_start_service();

            Foreground_start();



            // START_STICKY asks the system to recreate the service if its process is killed.
            return START_STICKY;
        }
        else{
            // Issues a fresh start with a 7320 ms work delay, then stops this instance, foreground
            // first as a foreground start requires; START_NOT_STICKY keeps the system from
            // recreating this one.
            service_restart_again();
            return START_NOT_STICKY;
        }


    }
    private void service_restart_again(){

        // start_my_service catches its own errors, so stopSelf still runs even when the new start
        // fails.
        try {
            start_service_by_AlarmManager(
                    this
                    ,7320
                    ,null
                    ,Service_Background.class
                    ,true
            );

            setup_Notification_Channel();
            Foreground_start();
            stopSelf();

        }
        catch(Exception ex){
        }
    }
    /**
     * Does nothing when generate_notification returns null, which leaves the service without
     * foreground status. From API 29 the type mask declares camera and microphone use, and these
     * must match the types the service declares in its manifest.
     */
    private void Foreground_start(){

        try {

            Notification notification = generate_notification();
            if(notification!=null){

                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                        startForeground(
                                Service_notification_ID
                                , notification
                                ,ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA
                                      | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                        );

                    }
                    else {
                        startForeground(Service_notification_ID, notification);
                    }

            }

        } catch (Exception ee) {
        }


    }
    /**
     * Builds the channel ID from the app name with each space replaced by a hyphen, e.g. "My App"
     * becomes "My-App". Returns an empty string if the lookup throws.
     */
    private String get_NOTIFICATION_CHANNEL_ID(){


        err=3;

        String res="";

        try {


            res = MUR.s(this, R.string.app_name).replaceAll(" ", "-");


        }
        catch(Exception ex){

        }

        return res;


    }
    /**
     * Returns null if building fails, which Foreground_start treats as having no notification. The
     * ongoing, low-priority notification uses the upper-cased app name as its title and the
     * start_background text as its body.
     */
    private Notification generate_notification(){

        int printed_icon = R.drawable.icon_usbcamaudio;

        Notification notification=null;

        String  NOTIFICATION_CHANNEL_ID = get_NOTIFICATION_CHANNEL_ID();

        String contentTitle = MUR.s(this, R.string.app_name).toUpperCase();




        String back_ground = MUR.s(this, R.string.start_background
        );


        try {

            Notification.Builder builder = new Notification.Builder(this)
                    .setContentText(back_ground)
                    .setCategory(Notification.CATEGORY_SERVICE)

                    .setWhen(System.currentTimeMillis())
                    .setOngoing(true)
                    .setContentTitle(contentTitle)

                    .setSmallIcon(printed_icon)
                    .setPriority(Notification.PRIORITY_LOW);




            // The channel ID must match the one setup_Notification_Channel registered; both get it
            // from get_NOTIFICATION_CHANNEL_ID.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            }


            notification = builder.build();



        } catch (Exception ex) {
            notification=null;
        }




        return notification;
    }
    /**
     * stopForeground(true) also removes the notification, and when_stop_service still cancels it
     * by ID afterwards.
     */
    private void Foreground_stop(){

        err=0;

        try {
            stopForeground(true);
        }
        catch (Exception ex){
        }


    }
    /**
     * Resets the worker, cancels the polling timer, leaves foreground, cancels the notification
     * and shows the stop toast. The single catch means a failure at any step skips the steps after
     * it.
     */
    private void when_stop_service(){

        try {
            if (aclass != null) {
                aclass.zero_all_INALLY(true);
            }

            do_start_stop_timer(0);

            Foreground_stop();


            NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(Service_notification_ID);
            }

            err = 0;


            String back_ground_stopped =
                    MUR.s(this, R.string.stop_background
                    );


            show_message(back_ground_stopped);

        }
        catch(Exception ex){}
    }
    private void show_message(String message){

        try {
            MUR.Show_toast(getApplicationContext(), message, 5, AA.SHORT);
        }
        catch(Exception ex){}
    }
    /**
     * Runs on each accepted start: it ensures the channel, closes MainActivity, shows the start
     * toast and posts the real initialisation after delay_ms_start_service, e.g. 900 ms by default
     * or 7320 ms after a restart. onDestroy drops the posted task if the service stops first.
     */
    private void when_start_service(){

        int delay_ms = Service_Background.delay_ms_start_service;

        Runnable r = new Runnable() {
            public void run() {
                do_when_start_service();
            }
        };

        setup_Notification_Channel();

        check_finish_MainActivity();

        String back_ground = MUR.s(this, R.string.start_background
        );


        MUR.Show_toast(
                getApplicationContext()
                ,back_ground
                ,5
                ,AA.SHORT
        );



        mHandler.postDelayed(r, delay_ms);
    }
    /**
     * Settings are read and checked before the timer and InterClas start, so both see the loaded
     * preferences. The timer starts before aclass exists, and its tick reaches aclass only through
     * all_zero_FINALY, which checks for null.
     */
    private void do_when_start_service(){


        try {

            ReadIniFile.read_ini_file(this);
            ReadIniFile.check_empty_pref(this);

            MUR.on_sd_card_permission(this);

            do_start_stop_timer(1);

            aclass = new InterClas(this,true);

        }
        catch(Exception ex){}

    }

    /**
     * Returns at once below API 26, where channels do not exist. The name appends the current time
     * in milliseconds, so each call gives a new name; registering an existing ID again only
     * updates its name and description.
     */
    private void setup_Notification_Channel(){

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        try {


            NotificationManager and_notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);



            String channelId = get_NOTIFICATION_CHANNEL_ID();
            String channelName =  get_NOTIFICATION_CHANNEL_ID()+" "+System.currentTimeMillis() ;

            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW);
            if (channel != null) {
                channel.setDescription(channelName);
            }

            if(and_notificationManager!=null) {
                and_notificationManager.createNotificationChannel(channel);
            }




        } catch (Exception ex) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Returns 1 when a running service's class name matches so's name, ignoring case. Returns 0
     * when the manager is missing, nothing matches or the query throws.
     */
    public static int Check_Service_Running(Class so, Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            if(manager==null){
                return 0;
            }

            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (so.getName().equalsIgnoreCase(service.service.getClassName())) {
                    return 1;
                }
            }

        }catch(Exception e){}
        return 0;
    }
    /**
     * Uses startService below API 26 and startForegroundService from then on, which obliges the
     * started service to call startForeground soon. Returns false only if the call throws.
     */
    public static boolean start_my_service(Class<?> so, Context context){
        boolean res=false;
        try {

            Intent startServiceIntent = new Intent(
                     context, so);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                context.startService(startServiceIntent
                );
            } else {

                context.startForegroundService(startServiceIntent
                );
            }

            res=true;
        }
        catch(Exception ex){
            res=false;
        }
        return res;
    }
    public static void stop_my_service(Class<?> so, Context context){
        try {

            Intent stopIntent = new Intent(
                    context
                    ,so
            );

            context.stopService(stopIntent
            );

        }
        catch(Exception ex){

        }
    }


    /**
     * Called on the timer thread every 30 ms. When AA.start_service_code equals
     * AA.STOP_service_code, it clears the code so the stop runs once, cancels the timer, resets
     * the worker and posts stopSelf 10 ms later on the handler.
     */
    private void work_main_timer(){


        if(AA.start_service_code==AA.STOP_service_code){
            AA.start_service_code = 0;
            do_start_stop_timer(0);

            all_zero_FINALY();

            Runnable r = new Runnable() {
                public void run() {
                    stopSelf();
                }
            };

            mHandler.postDelayed(r, 10);

        }

    }
    private void all_zero_FINALY(){
        try {
            if(aclass!=null){

                aclass.zero_all_INALLY(true);

            }


        }
        catch(Exception ex) {

        }
    }
    /**
     * A value of 1 starts a fixed-rate timer with no initial delay and a 30 ms period; any other
     * value cancels the current timer and clears the field.
     */
    private void do_start_stop_timer(int start_stop){
        int time_timer_ms = 30;
        try {
            if( start_stop==1){

                main_timer= new Timer();

                main_timer.scheduleAtFixedRate(
                        new TimerTask() {
                            @Override
                            public void run() {

                                work_main_timer();
                            }
                        }
                        ,0
                        ,time_timer_ms
                );
            }
            else{
                if(main_timer!=null){
                    main_timer.cancel();
                    main_timer=null;
                }
            }
        }
        catch(Exception ex){}
    }
    /**
     * With start_service false, sets AA.start_service_code to the background code and opens
     * MainActivity. With true, stores delay_ms for the next when_start_service and starts service
     * class so.
     */
    public static void start_service_by_AlarmManager(final Context context, int delay_ms, Runnable r, Class so, boolean start_service){

        if(
               !start_service
        ){

            AA.start_service_code = AA.start_service_code_BACK_GROUND;

            MUR.Call_activity(context, MainActivity.class, null);

        }
        else{
            Service_Background.delay_ms_start_service=delay_ms;

            start_my_service(so, context);
        }

    }

}

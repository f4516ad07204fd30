/*
 * Builds and shows a configurable Android dialog as soon as it is constructed, and provides static
 * helpers that pack up to three text fields into one '#'-separated string and split it back. The
 * constructor stores the caller's titles, runnables and layout choice. show_common_dialog then
 * inflates the layout, fills whichever views that layout contains, and wires the buttons so that a
 * click copies the edit fields into the static Result_EditText before posting the caller's
 * runnable on the caller's Handler. While the dialog is open, a timer drives a repeating wait bar,
 * and the dismiss listener stops it. Static fields hold the most recently built instance and some
 * named dialogs, so other code can close them.
 */
package am.am.archive;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.peltanex.usby8.R;

import za.za.add.SliderShow;
import za.za.core.InterClas;
import za.za.core.MUR;
import za.za.core.MainActivity;
import za.za.core.ShowPopMenu_Speakers;

public class CallDialogClas
{
  
  Context context;
  /**
   * Most button actions post the caller's runnables on this handler, so when it is null those
   * actions run nothing external.
   */
  Handler ext_Handler;
  Runnable ext_runn;
  Runnable cancel_runn;
  
  String myTitle;  // title для диалога
  String src_comment;
  /**
   * Shared by all instances and overwritten by every positive, negative and smart click with the
   * packed edit fields, for example "cam#1234#".
   */
  public static String Result_EditText = "";
 
  
  EditText        id_edit0, id_edit1, id_edit2;
  TextView        my_comment, my_comment2, my_comment3;
  SeekBar         my_waite_seekbar;
  TextView        text_progress=null;
  
  
  Timer my_timer;
  List<String> list;
  boolean create_menu_camera_connect;
  long t_start = 0;  // время старта (нужно для цикла)
  
  /**
   * Static slots for particular dialogs; the finish helpers below cancel and clear
   * add_camera_dialog and wait_smart_connect_dialog.
   */
  public  static CallDialogClas wait_dialog=null;
  public  static CallDialogClas add_camera_dialog=null;
  public  static CallDialogClas wait_smart_connect_dialog=null;
  public  static CallDialogClas wait_1_connect_dialog=null;
  public  static CallDialogClas all_ip_addr_dialog=null;
  
  public  static CallDialogClas show_result_ip_addr_found_dialog = null;
  public  static View View_all_ip_addr = null;
  
  /**
   * Replaced by every constructor call, so it names the most recently built dialog, which is the
   * one finish_IfCan cancels.
   */
  public  static CallDialogClas me = null;
   
  
  public Dialog dialog=null;       // Dialog
  MainActivity mainActivity;
  
   static int    err; 
   String CancelButton_Title;
   String ButtonTitle;
   String TopButton_Title;  // green button
   /**
    * Set by the negative button so the dismiss listener skips Dismiss_runn for that close.
    */
   boolean id_b_negative_PRESSED=false;

     Runnable top_button_runn;
     Runnable Dismiss_runn;
     boolean use_zapret_abort_dialog; // если true - диалог не закрывается по кнопке (+)
     public static String ZAPRET_ABORT_DIALOG_SYMBOL ="#";  // если TopButton_Title равен этому символу - диалог не закрывается по (+)
     
     /**
      * -1 means no image; any other value is passed on as a resource id.
      */
     int image_rs=-1;  
     
  /**
   * Created on the constructing thread; the smart button posts to it when the caller gave no
   * handler or no runnable.
   */
  final Handler mHandler = new Handler();
     
  Runnable image_runn=null;
  
  /**
   * Used to join and split the edit fields; String.split reads it as a regular expression, in
   * which '#' is a literal character.
   */
  public  static String   MeSEPAR_SYMBOL = "#";  
  
  int src_layout;    // -1 = layout по умолчанию
  
  /**
   * A previously packed result used to prefill the comment lines and edits; null leaves them
   * unfilled.
   */
  String old_cash=null;
 

 public CallDialogClas(final Context cnt_, 
                       String title_,  // title для диалога
                       
                       Handler Handler_,
                       Runnable Runnable_,  // что при (+)
                       Runnable cancel_runn_, // что при (-)
                       String comment,        // комментарий
                       String ButtonTitle_,   // кнопка (+), null - скрыть
                       String CancelButton_Title_, // кнопка (-), null - Cancel
                       String TopButton_Title_,  // green button, если null - то не надо
                       Runnable TopButton_Runn_,
                       Runnable Dismiss_runn_,
                       int image_rs_,
                       Runnable image_runn_,
                       int src_layout_,
                       String old_cash_
                       )
 {                     
   // Registered before the dialog is built, so finish_IfCan can reach this instance from that
   // point on.
   me=this;
   
   mainActivity = MainActivity.me;
   
   dialog = null;
   context = cnt_;
   myTitle = title_;
   ext_Handler= Handler_;
   ext_runn= Runnable_;
   cancel_runn=cancel_runn_;
   src_comment = comment;
   ButtonTitle=ButtonTitle_;   
   CancelButton_Title=CancelButton_Title_;
   TopButton_Title=TopButton_Title_;
   top_button_runn = TopButton_Runn_;
   Dismiss_runn = Dismiss_runn_;
   image_rs=image_rs_;
   image_runn=image_runn_;
   src_layout=src_layout_;
   old_cash=old_cash_;
             
   // Every field above must already be assigned, because the dialog is built and shown from them
   // immediately.
   show_common_dialog (); 
 }
 
 
 
 private boolean  check_portrait()
 {
    return  MUR.Check_portrait(mainActivity);
 }
 
 
 
 static int Timer_Interval_ms=510;  // дискрет timer
 
 /**
  * One full sweep of the wait bar lasts 42 s, after which it wraps back to 0.
  */
 static long    MAX_SeekBar_POS_ms   = 42 * 1000 ;
 
 
 
 
  private void  show_common_dialog()  // input  okno с картинкой
  {
    // Without a context nothing is built and dialog stays null.
    if (context == null) return;
    String  mess= (src_comment != null) ?   src_comment: "";
    String Title = myTitle;
    String REsult_0, REsult_1;
    String s1, s2, s3;
    // The layout id selects special behaviour: the saturation layout binds seek bars and runs
    // ext_runn synchronously, and the info layout swaps the single image for a slide show and
    // labels the negative button OK.
    it_dialog_saturation = (src_layout==R.layout.cor_dialog_saturation);
    
    boolean it_dialog_info = (src_layout==R.layout.cor_dialog_info);
    
    String  s_src_live_sound = MUR.s(context, R.string.LIVE_SOUND);
    String  s_src_active_microphone = MUR.s(context, R.string.mic_for_recording);
    
    
     if (Title!=null) 
     {
      // The title is matched against localized strings; in this code only the live-sound match
      // changes behaviour, turning the green button into a speaker menu.
      it_dialog_active_microphone = Title.equalsIgnoreCase(s_src_active_microphone);
      it_dialog_live_sound = Title.equalsIgnoreCase(s_src_live_sound);
     }
    
     
    try {
 
        // Portrait orientation gets the styled dialog theme; landscape uses the default theme.
        if (!check_portrait())
        {
            dialog = new Dialog(context);
        }
        else
        {
            dialog = new Dialog(context, R.style.MyDialog4settings);
        }

         try	{dialog.getWindow().setFormat(PixelFormat.TRANSPARENT);}catch(Exception e){}
         // The no-title feature must be requested before setContentView, because window features
         // cannot be requested once content is added.
         try	{dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);}catch(Exception e){} 
    
    
      
     use_zapret_abort_dialog     = false;
     boolean   we_show_top_button = false;
     
     
     // Three cases: a null title shows no green button and uses layout cor_dialog1; the '#' symbol
     // shows none either but sets use_zapret_abort_dialog; any other title shows the green button
     // with layout cor_dialog2.
     if (TopButton_Title != null)   // значит GreenButton нужно показать
     {
       we_show_top_button = true;
       use_zapret_abort_dialog = TopButton_Title.equalsIgnoreCase(ZAPRET_ABORT_DIALOG_SYMBOL);
       if (use_zapret_abort_dialog)
       {
         we_show_top_button = false;
         TopButton_Title = null;
       }
     }
      
     
     
     create_menu_camera_connect = false;
    
     
     // This local variable shadows the field, and the field's layout takes precedence whenever it
     // is not -1.
     int   src_layout=   we_show_top_button?   R.layout.cor_dialog2 : R.layout.cor_dialog1; 
     
     
     if (this.src_layout != -1) src_layout = this.src_layout;  // если предлагают настоятельно !!!! (settings)
     
     
    
     // Every findViewById below depends on this layout, and each view is null-checked because
     // layouts differ in which views they contain.
     dialog.setContentView(src_layout);

     
     LinearLayout lay0= dialog.findViewById(R.id.idLayout_my_comment);

        ViewFlipper id_flipper = dialog.findViewById(R.id.myflipper);

        // An info layout with a non-negative image id shows that image as a slide show in the
        // flipper instead of in the single image view.
        if (it_dialog_info && id_flipper!=null)  // if it_dialog_info
        {
            if (image_rs>=0) new SliderShow(context, id_flipper, image_rs);
        }
         

     // Null when old_cash is null; otherwise its '#'-separated fields feed the comment lines and
     // the edits.
     String array[] = split_old_cash(old_cash);
     
     boolean image_present = (image_rs != -1) && !it_dialog_info;  // если it_dialog_info то картинка не надо

     // setup image if need
        try
        {
         ImageView    image_setup = dialog.findViewById(R.id.image_setup);
         if (image_setup!=null)
         {
             MUR.set_visi(image_setup, image_present);
            if (image_present) image_setup.setImageDrawable(context.getResources().getDrawable(image_rs));
            
            // Tapping the image, or the title when an image is shown, posts image_runn on the
            // caller's handler if both exist.
            image_setup.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    if (ext_Handler!=null && image_runn!=null) ext_Handler.post(image_runn);
                }
            });
         }
        }
        catch (Exception  e){};
        
       
     if ( it_dialog_saturation) setup_satur_brit_hue();
            
    
    try  // TEXTVIEW
    {
     TextView TextView_top_title = dialog.findViewById(R.id.top_title);
     if (TextView_top_title !=null)
     {
      TextView_top_title.setText(Title);
      if (image_present) TextView_top_title.setOnClickListener(new View.OnClickListener()
      {
          
          @Override
          public void onClick(View v)
          {
              if (ext_Handler!=null && image_runn!=null) ext_Handler.post(image_runn);
          }
      });
     }
    }
    catch (Exception  e){err=0;}
    
    
    
    // An empty message collapses the comment row to zero height rather than showing a blank line.
    if ( MUR.S_empty(mess)) MUR.zero_height_LinearLayout(context, lay0, 0); 
    else
    {
       try
       {
          my_comment = dialog.findViewById(R.id.my_comment);
          if (my_comment !=null) 
          {
              if (MUR.S_empty(mess)) mess="";
              my_comment.setText(mess);
          }
       }
       catch (Exception  e){err=0;} 
    }
     
    
   
   s2 = s3 = "";
   
    
    my_comment2 = dialog.findViewById(R.id.my_comment2);
    my_comment3 = dialog.findViewById(R.id.my_comment3);
    
    
    
        if (my_comment2 !=null) 
        {
            // my_comment2 and my_comment3 show the first two cached fields, or "" when a field or
            // the whole cache is absent.
            s2= array != null && array.length > 0 ? array[0] : "";
            if (MUR.S_empty(s2)) s2="";
            my_comment2.setText(s2);
        }
        
        if (my_comment3 !=null) 
        {
            s3= array != null && array.length > 1 ? array[1] : "";
            if (MUR.S_empty(s3)) s3="";
            my_comment3.setText(s3);
        }
    
    try  // TEXTVIEW   text_progress
    {
   
        text_progress = dialog.findViewById(R.id.text_progress);
        if (text_progress!=null) 
        {
           text_progress.setTextColor(Color.RED);
           text_progress.setText("");
        }
    }
    catch (Exception  e){}
    
    
   
    // The presence of this view alone decides whether the wait timer starts after show.
    my_waite_seekbar = dialog.findViewById(R.id.my_waite_seekbar);
    
    
                   
     try
     {
	  id_edit0 = dialog.findViewById(R.id.id_edit0);
    if (id_edit0!=null)
	  {
	                  	id_edit0.setTextColor(Color.BLUE);
	                  	
	                  	
    	                // The edits take cache fields 0, 1 and 2; for example, old_cash "cam#1234"
    	                // puts cam in id_edit0 and 1234 in id_edit1, and leaves id_edit2
    	                // untouched.
    	                s1 = set_edit_from_cash_IfCan(id_edit0, array, 0);
	                  
	                  	
	                  	  new AnimateClas(context, R.anim.animation_web_fast_rotate, null, 700L).make_anim_ifNeed(id_edit0);
	                  	
	                  	 // Key events go through on_Key, which never consumes them, so typing
	                  	 // behaves normally.
	                  	 id_edit0.setOnKeyListener(new View.OnKeyListener()
                         {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event)
                            {
                                return on_Key(v, keyCode, event);
                            }
	                     });
	  }
    }
    catch (Exception  e){}
	  
    
    
     try
     {
	  id_edit1 = dialog.findViewById(R.id.id_edit1);
    if (id_edit1!=null)
	  {
		  id_edit1.setTextColor(Color.BLUE);
		  
	      s2 = set_edit_from_cash_IfCan(id_edit1, array, 1);
		  
		  
		  
	        id_edit1.setOnKeyListener(new View.OnKeyListener()
	        {
	          @Override
	             public boolean onKey(View v, int keyCode, KeyEvent event)
	          {
	               return on_Key(v, keyCode, event);
	          }
	        });
	  }
    }
    catch (Exception  e){}
  
    
    try
    {
     id_edit2 = dialog.findViewById(R.id.id_edit2);
    if (id_edit2!=null)
     {
         id_edit2.setTextColor(Color.BLUE);
         s3 = set_edit_from_cash_IfCan(id_edit2, array, 2);
         
         
         
         id_edit2.setOnKeyListener(new View.OnKeyListener()
         {
           @Override
              public boolean onKey(View v, int keyCode, KeyEvent event)
           {
                return on_Key(v, keyCode, event);
           }
         });
     }
    }
    catch (Exception  e){}
 
   
    
    Button    b_smart = dialog.findViewById(R.id.id_b_smart);
        if(b_smart!=null)
        {
            try  // pulse anim
            {
              new AnimateClas(MainActivity.me, R.anim.animation_pulse2, null, 3500).make_anim_ifNeed(b_smart);
            }
            catch (Exception  e)	{};
            
            // This click never closes the dialog; with a handler and a runnable it first stores
            // the edits in Result_EditText, otherwise it posts top_button_runn on mHandler without
            // storing them.
            b_smart.setOnClickListener(new View.OnClickListener(){
	            
               @Override
                 public void onClick(View v)
                 {
	                    if (ext_Handler !=null && top_button_runn!=null)
	                    {
	                      Result_EditText =    get_result_of_edit();
	                      ext_Handler.post(top_button_runn);   // вызов внешней функции
	                    }
	                    else
	                    {
	                      mHandler.post(top_button_runn);
	                    }
              }
            });
            
        }
  
  
    
    Button    b_green = dialog.findViewById(R.id.id_green);
    if(b_green!=null)
    {
        // setup green_button
        b_green.setOnClickListener( new View.OnClickListener() {        // id_b_green
            
         @Override
         public void onClick(View arg0) 
         {
            
            // In the live-sound dialog this button only opens a speaker menu and the dialog stays
            // open; otherwise it posts top_button_runn and cancels, and the resulting dismiss also
            // posts Dismiss_runn.
            if (it_dialog_live_sound)     new ShowPopMenu_Speakers(context, arg0);  //  Show speakers.            
            else
            {
                if (ext_Handler !=null && top_button_runn!=null) ext_Handler.post(top_button_runn);  // упаковать внешнему
                dialog.cancel();
            }
           
         }
       });
        
        b_green.setText(TopButton_Title);   // setup TopButtonLabel
        b_green.setTextColor(Color.BLACK);
         
        
        new AnimateClas(context, R.anim.animation_web_fast_rotate, null, 700L).make_anim_ifNeed(b_green);
       
    }
    
    try
    {
    RelativeLayout id_RelativeLayout_green = dialog.findViewById(R.id.idLayout_green);
        if (id_RelativeLayout_green!=null) 
        {
            // INVISIBLE hides the green row but keeps its space in the layout.
            if (!we_show_top_button) id_RelativeLayout_green.setVisibility(View.INVISIBLE); // nema green_button
        }

    }
    catch (Exception  e)	{err=0;};
    
    try
    {
    Button b_negative = dialog.findViewById(R.id.id_b_negative);
    if (b_negative !=null) 
     {
     b_negative.setOnClickListener(new View.OnClickListener(){

               @Override
                public void onClick(View v){
                    
                 // Must be set before cancel(), because cancel triggers the dismiss listener,
                 // which reads this flag.
                 id_b_negative_PRESSED=true;
                 Result_EditText=    get_result_of_edit();

                 if (ext_Handler !=null && cancel_runn!=null) ext_Handler.post(cancel_runn);
                 
                 
                 zero_me();
                 dialog.cancel();
	        }
	       });
    b_negative.setTextColor(Color.BLACK);
    
    // Label precedence: the localized Cancel string, then CancelButton_Title, then OK for info
    // layouts regardless of the other two.
    REsult_0 = MUR.s(context, R.string.Cancel);   // если явно передали Cancel_Title 
    if (CancelButton_Title !=null) REsult_0= CancelButton_Title;
    if (it_dialog_info) REsult_0= MUR.s(context, R.string.OK); 
    
    b_negative.setText(REsult_0);
    }
    }
    catch (Exception  e)	{err=0;};
     
    
    try
    {
                   Button b_positive = dialog.findViewById(R.id.id_b_positive);
                 
                    if (b_positive !=null) 
                    { 
                    b_positive.setOnClickListener(new View.OnClickListener()
                      {
                                   @Override
                        public void onClick(View v)
                        {
                                       
                                       Result_EditText=    get_result_of_edit();
                                      // The saturation dialog runs ext_runn directly on the
                                      // click's thread and then rebinds its seek bars while
                                      // staying usable; other dialogs post ext_runn to the
                                      // caller's handler.
                                      if (it_dialog_saturation)
                                      {
                                          if (ext_runn !=null) ext_runn.run();
                                          setup_satur_brit_hue();
                                       }
                                       else
                                      {
                                          if (ext_runn !=null && ext_Handler !=null) ext_Handler.post(ext_runn);  // упаковать внешнему
                                      }

                                      
                                      // When the top title was '#', the dialog stays open so this
                                      // button can be pressed repeatedly.
                                      if (!use_zapret_abort_dialog)
                                      {
                                          zero_me();
                                          dialog.cancel();
                                      }
                        }
                    });
                   
                     b_positive.setTextColor(Color.BLACK);
                  
                     REsult_1 = "";
                     if (ButtonTitle !=null) REsult_1= ButtonTitle;
                     
                     // A null title hides the button while keeping its space.
                     if (ButtonTitle == null)  b_positive.setVisibility(View.INVISIBLE);
                     
                     
                     b_positive.setText(REsult_1);
                    }
    }
    catch (Exception  e)	{err=0;};
    

    //  ***********************  setOnDismissListener              ****************************************************
    try
    {
     dialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
     {
      @Override
      public void onDismiss(DialogInterface arg0) 
      {
          // The wait bar's timer ends with the dialog, however it closes.
          timer_startstop(false);
          // Only a negative-button close skips Dismiss_runn; positive, green and back-key closes
          // all post it, since cancelling a dialog also dismisses it.
          if (id_b_negative_PRESSED) return;
          
          if (Dismiss_runn !=null && ext_Handler !=null) ext_Handler.post(Dismiss_runn);
      }
     });
    }
    catch (Exception  e)	{err=0;};
    
    
   //  ***********************  setOnCancelListener               ****************************************************
    try
    {
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
      {

    @Override
    public void onCancel(DialogInterface arg0) 
    {
      
    
    }
     });
    }
    catch (Exception  e)	{err=0;};
  
     
   // Any exception during setup is caught below, shown as a toast, and returns before the wait
   // timer starts.
   dialog.show();
   
    }
    catch (Exception  e) {err=0; SHOW(e.toString()); return;}   
    
    
   
    try   // timer
    {
     if (my_waite_seekbar !=null)   
     {
         // t_start is reset just before starting, so the bar begins at 0.
         t_start = System.currentTimeMillis();
         timer_startstop(true);
     }
    }    
    catch (Exception  e)	{};
    
  }  // show_common_dialog
  
  
  
   //*************************** on_Key ************************************
   private boolean on_Key(View v, int keyCode, KeyEvent event)  // клавиши в полях ввода не перехватываются
   {
   return false;
  }
  
  //*************************************************************************

 //***************************   zero_me       *****************************************
   private void zero_me()
   {
   }
  //*************************************************************************
  

   
   private void update_progress_bar()
   {
     long t_cur = System.currentTimeMillis();
     
     long  max_deltaT_ms = MAX_SeekBar_POS_ms;
     
     
     // Progress is elapsed time as a percentage of MAX_SeekBar_POS_ms, multiplied by 100 before
     // the division to stay in integers: 21,000 ms elapsed gives 2,100,000 / 42,000 = 50.
     long  delta_T_ms = 100 * (t_cur - t_start);
  
     int  progress =    (int)  (delta_T_ms / max_deltaT_ms );
     
     
     // At 42,000 ms elapsed the value reaches 100, so t_start moves to now and the bar wraps to 0.
     if   (progress >= 100) 
     {
       t_start = t_cur;
       progress = 0;
     }
     
    
      try {

        if (my_waite_seekbar!=null) my_waite_seekbar.setProgress(progress);
        
    }
    catch (Exception e) {}
   }
   
   
   
   
   private void timer_startstop(final boolean start_true)  // update_progress_bar
   {
     try
     {                  
      if (start_true) // старт таймера
      {
         // Each start creates a new Timer; a stop cancels it and clears the field, so a stop
         // without a prior start does nothing.
         my_timer = new Timer(); 
      
         
         // The first tick runs immediately with delay 0, then the task repeats every
         // Timer_Interval_ms at a fixed rate on the Timer's own thread.
         my_timer.scheduleAtFixedRate(new TimerTask() 
                { 
                  
                    @Override public void run()
                    {
                      update_progress_bar();
                    }
                }, 
                0, Timer_Interval_ms
              );
      }
      else           // стоп
      {
        if (my_timer != null){my_timer.cancel(); my_timer=null;}
      }
     }
     catch (Exception e){} 
   }
   
   
   
   private String   get_result_of_edit()
   {
     
     
    try
    {
      // Always three slots, so the result always has two separators: only id_edit0 holding "cam"
      // yields "cam##", and a layout with no edits yields "##".
      String[] s= new String[3];
      
      if (id_edit0!=null) s[0] =  id_edit0.getText().toString();
      if (id_edit1!=null) s[1] =  id_edit1.getText().toString();
      if (id_edit2!=null) s[2] =  id_edit2.getText().toString();
      
      // коллекционируем
      return    collect_arr_edit_stroka(s);
    }
    catch (Exception  e)	{} 
      
    // Null only when reading an edit throws.
    return null;
   }
   
   
   
   /**
    * Joins the array with MeSEPAR_SYMBOL and turns null entries into empty strings: {"a", null,
    * "c"} gives "a##c", and an empty array gives "".
    */
   public static  String    collect_arr_edit_stroka(String[] s )
   {
     String rez = "";
     
       try
       {
         int i;
         for (i= 0; i < s.length; i++)
         {
           String sep =   (i > 0)?  MeSEPAR_SYMBOL:  "";
           String cur_str = "";
           try	
             {
                cur_str =  s[i];
                if (cur_str==null) cur_str="";
                
             }
           catch (Exception  e)		{} ;
          
           rez = rez +    sep   + cur_str;
         }
       }
       catch (Exception  e)		{err=0;} ;
     
     
     return   rez;
   }
   

   
   /**
    * String.split drops trailing empty strings, so "cam##" becomes {"cam"} and "##" becomes an
    * empty array; callers check indexes against the length for that reason.
    */
   public static  String  []    split_old_cash(String  s)   // null if error !!!!!!
   {
     String[]  pp= null; 
     
     if (s==null) return null;
     
      try 
      {
       pp=  s.split(MeSEPAR_SYMBOL);
       if (pp==null) return  null;
      }
      catch (Exception  e){} 
      
      
      return pp;
   }

   
   
   
   /**
    * Returns "" and leaves the edit unchanged when there is no cache or the index is past its end;
    * otherwise writes the field with newlines turned into spaces and returns the written text.
    */
   public static String     set_edit_from_cash_IfCan(EditText _EDIT, String[] pp, int index)  // return String - то, что вписали
   {
     String    s = "";
     String    src="";
     
     try 
       {
       
       if (pp==null) return "";
       if (index>= pp.length) return ""; // ничего не шью - s=""
       
       
       src= pp[index];  
       if (src!=null) src = src.replaceAll("\n", " " );
       
       _EDIT.setText(src);
      
       
       s = src;
       }
      catch (Exception  e){} 

      return s;

   }
   
   
   
   public static class String2Class
   {
     public  String  s1="", s2="", s3="";
     public  boolean bad_result= false;
     
     /**
      * Fills s1 to s3 from up to three fields, leaving missing ones as "" and ignoring any beyond
      * three; bad_result is set for null input or when split yields no fields, as with "##".
      */
     public static String2Class   decode (String edit_str )    
     {
       
       String[] split = null;
       
       String2Class  rez = new   String2Class();
       
       
       if (edit_str==null)  { rez.bad_result= true; return  rez;}
       
       split =    edit_str.split(MeSEPAR_SYMBOL);
       
       rez.s1=rez.s2=rez.s3="";
       rez.bad_result= false;
       
       
        if (split.length >= 3) {  rez.s1 = split[0]; rez.s2 = split[1]; rez.s3 = split[2];}
        else  if (split.length >= 2) {rez.s1 = split[0]; rez.s2 = split[1];}
        else  if (split.length == 1) {rez.s1 = split[0]; rez.s2 = "";}
        else  rez.bad_result= true;
       
       
       return  rez;
       
      }
   }
   
   
   
   /**
    * Cancels whichever instance was constructed last; the me reference itself is not cleared.
    */
   public static void  finish_IfCan()
   {
     try
     {
      if (me!=null)
      {
        me.dialog.cancel();
      }
     }
     catch (Exception  e){}
   }
   
   
   

/**
 * Cancels the dialog if there is one and always clears the slot, so a second call finds null and
 * does nothing.
 */
public static void  finish_add_camera_dialog_IfCan()
{
  try
  {
   if (add_camera_dialog!=null)
   {
     if (add_camera_dialog.dialog!=null)
     add_camera_dialog.dialog.cancel();
   }
   add_camera_dialog=null;
  }
  catch (Exception  e){}
}
   
   
   
/**
 * Same pattern as above for the smart-connect waiting dialog.
 */
public static void  wait_smart_connect_dialog_IfCan()
{
  try
  {
   if (wait_smart_connect_dialog!=null)
   {
     if (wait_smart_connect_dialog.dialog!=null)
     wait_smart_connect_dialog.dialog.cancel();
   }
   wait_smart_connect_dialog=null;
  }
  catch (Exception  e){}
}
   

 
   //************                   text_progress                *********************
   public static void show_text_progress (CallDialogClas me, String title, int which_one)
   {
     // which_one 0 writes to the progress text and any other value writes to the main comment;
     // either way nothing happens unless the layout has a progress text view.
     if (me==null) return;
     
       try
       {
        if (me.text_progress!=null)
        {
          if (which_one==0) me.text_progress.setText(title);
          else 
            me.my_comment.setText(title);
        }
          
       }
       catch (Exception  e){}
    }
   
   
   /**
    * Set in show_common_dialog from the layout id and the title, then read later by the button
    * handlers.
    */
   boolean     it_dialog_saturation=false;
   boolean     it_dialog_active_microphone=false;
   boolean     it_dialog_live_sound=false;
   
   
   /**
    * Binds each of the three seek bars with its own MeSaturationClass selector; called at setup
    * and again after each positive click.
    */
   private void setup_satur_brit_hue()
   {
     
       SeekBar  seek_bar;
       
       seek_bar = dialog.findViewById(R.id.seek_Sharpness);
       MeSaturationClass.setOnTouchListener(context, seek_bar, MeSaturationClass.Sharpness);
       
       seek_bar = dialog.findViewById(R.id.seek_saturation);
       MeSaturationClass.setOnTouchListener(context, seek_bar, MeSaturationClass.Saturation);
      
       seek_bar = dialog.findViewById(R.id.seek_hue);
       MeSaturationClass.setOnTouchListener(context, seek_bar, MeSaturationClass.Hue);
   }   
   
   
   
   /**
    * The toast is shown only when the InterClas instance exists; otherwise the message is dropped.
    */
   private void SHOW(String s) {if (InterClas.me!=null)   InterClas.me.Show_toast(s); }

   
}    // Main Class ******************************************************************

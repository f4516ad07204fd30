/*
 * Plays one video at a time from the file list held in MeFilesApp, using a looping MediaPlayer
 * that renders into a TextureView. Once the view's surface is available, start_mp4_player builds
 * and prepares the player asynchronously. on_Prepared then sizes the view, starts playback,
 * restores the saved position and play state, and schedules the controls to hide. While playing, a
 * Timer posts progress updates to the main-thread Handler every 120 ms. The now_play and
 * old_now_play pair gates play and pause so that a repeated request does nothing. The static me
 * exposes the live instance to static helpers such as is_paused and try_finish_activity.
 */
package am.am.archive;

import a.google.google.audio_devs.AudioDevice_Class;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.internal.EdgeToEdgeUtils;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.peltanex.usby8.R;

import za.za.add.Main2;
import za.za.ads.Ads;
import za.za.core.AA;
import za.za.core.AShowHideSystemUI;
import za.za.core.MUR;
import za.za.core.MainActivity;
import za.za.core.ShowPopMenu_Mic;
import za.za.core.ShowPopMenu_Speakers;
import za.za.core.Utils;

public class ApPlay extends Activity
{
	/**
	 * Period of the progress timer in milliseconds, passed to scheduleAtFixedRate.
	 */
	int Timer_Interval_ms = 120;
	/**
	 * Delay after preparation before after_start_runn hides the controls and clears the red
	 * border.
	 */
	int DURATION_VIEW_PLAYER_AFTER_START_ms = 2950;
	ImageView im_play, im_next_file, im_prev_file, im_speaker, im_menu;
	RelativeLayout Layout_player;
	RelativeLayout layout_mediacontrol;
	RelativeLayout layout_player_view;
	RelativeLayout all_layout_player_view;
	RelativeLayout id_layout_file;
	Button but_close, id_Max;
	RelativeLayout id_layout_no_files;
	ListView id_ListView;
	Main2 toastClass;
	AShowHideSystemUI showHideSystemUI;
	
	final Handler mHandler = new Handler();
	Timer my_timer;
	SeekBar my_seek;
	TextureView player_view;
	
	static boolean SORT_BY_DATE = true;
	/**
	 * Reset to 0 on a fresh launch; the file actually played is chosen by
	 * MeFilesApp.selected_list_index.
	 */
	public static int selected_list_index = 0;
	boolean yes_first_started = false;
	/**
	 * now_play is 1 for playing and 0 for paused; old_now_play holds the last state do_play or
	 * do_stop acted on.
	 */
	int now_play = 1, old_now_play = 0, POINTER_DOWN = 0;
	boolean landscape_file, landscape_screen;
	static int err;
	int FRAME_WIDTH, FRAME_HEIGHT;
	/**
	 * 1 shows the player and media-control layouts, 0 hides them; each tap on the video toggles
	 * it.
	 */
	int show_player = 0;
	TextView the_file_path;
	MediaPlayer mediaPlayer = null;
	/**
	 * Length of the current file in ms, 0 until on_Prepared reads it; while 0, seeking maps to
	 * position 0 and the progress bar is not moved.
	 */
	long all_duration = 0;
	/**
	 * Resume point in ms and play state for a recreated activity; zeroed on a fresh launch and on
	 * manual next or previous.
	 */
	int last_cur_frame = 0, last_now_play = 1;
	boolean can_visible_NEXT, can_visible_PREV;
	boolean paused = false;
	
	List<MeFilesApp.File_Info_Class> file_list;
	
	/**
	 * Live instance for the static helpers, cleared in onDestroy and try_finish_activity.
	 */
	public static ApPlay me;
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		try
		{
			// With no player, position 0 is saved.
			int all_dur = 0;
			if (mediaPlayer != null)
			{
				all_dur = mediaPlayer.getCurrentPosition();
			}
			// The keys come from string resources, so onRestoreInstanceState must read the same
			// two keys.
			outState.putInt(this.getString(R.string.getCurrentPosition), all_dur);
			outState.putInt(this.getString(R.string.getPlayState), now_play);
		}
		catch (Exception e)
		{}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		try
		{
			// A missing key falls back to the start position and the playing state.
			if (savedInstanceState.containsKey(this.getString(R.string.getCurrentPosition)))
				last_cur_frame = savedInstanceState.getInt(this.getString(R.string.getCurrentPosition));
			else
				last_cur_frame = 0;
			
			if (savedInstanceState.containsKey(this.getString(R.string.getPlayState)))
				last_now_play = savedInstanceState.getInt(this.getString(R.string.getPlayState));
			else
				last_now_play = 1;
		}
		catch (Exception e)
		{}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		applyEdgeToEdge();
		super.onCreate(savedInstanceState);
		
		me = this;
		
		// On a fresh launch the resume values are reset; on recreation, onRestoreInstanceState
		// fills them after onCreate.
		yes_first_started = (savedInstanceState == null);
		if (yes_first_started)
		{
			selected_list_index = 0;
			set_zero_last_cur_frame();
		}
		
		try
		{
			// Window features must be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window wind = getWindow();
			if (wind != null)
				wind.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		catch (Exception e)
		{}
		setContentView(R.layout.play_main);
		
		// When this overlay cannot be added, the rest of setup is skipped, including listeners,
		// toast helper and banner.
		if (!MeFilesApp.add_overlay(this, R.layout.overlay_play))
			return;
		MeFilesApp.add_overlay(this, R.layout.overlay_play_menu);
		
		find_controls();
		toastClass = new Main2(this);
		
		// show_player is still 0 here, so this shows the file title and arrows while the control
		// layouts stay hidden.
		update_controls();
		
		showHideSystemUI = new AShowHideSystemUI(this);
		Andro15Utils.check_Fullscreen35(this, showHideSystemUI, but_close);
		
		Ads.show_banner(this, mHandler, Ads.Player_Page, 0);
	}
	
	private void find_controls()
	{
		but_close = findViewById(R.id.but_close);
		if (but_close != null)
			but_close.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					finish();
				}
			});
		MUR.set_visi(but_close, false);
		
		layout_mediacontrol = findViewById(R.id.layout_mediacontrol);
		MUR.set_visi(layout_mediacontrol, false);
		
		layout_player_view = findViewById(R.id.layout_player_view);
		
		// Both fields refer to the same view: one is used for the border, the other for its size
		// in check_adapt_player_view.
		all_layout_player_view = findViewById(R.id.layout_player_view);
		
		Layout_player = findViewById(R.id.Lay_player);
		MUR.set_visi(Layout_player, false);
		
		my_seek = findViewById(R.id.my_seek);
		id_Max = findViewById(R.id.id_Max);
		
		im_next_file = findViewById(R.id.im_next);
		if (im_next_file != null)
			im_next_file.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					// Clearing the resume values makes the next file start from 0 and in the
					// playing state.
					reset_after_start();
					set_zero_last_cur_frame();
					goto_next_file(1);
				}
			});
		
		im_prev_file = findViewById(R.id.im_prev);
		if (im_prev_file != null)
			im_prev_file.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					reset_after_start();
					set_zero_last_cur_frame();
					goto_next_file(-1);
				}
			});
		
		im_menu = findViewById(R.id.im_menu);
		if (im_menu != null)
			im_menu.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					new DisplayPopMenuPlayer(ApPlay.this, view);
				}
			});
		
		im_play = findViewById(R.id.im_play);
		if (im_play != null)
			im_play.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					reset_after_start();
					// Toggles between 1 and 0.
					now_play = 1 - now_play;
					stop_or_play(now_play);
				}
			});
		
		player_view = findViewById(R.id.player_view);
		if (player_view != null)
			player_view.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					reset_after_start();
					return on_Touch_player_view(v, event);
				}
			});
		
		im_speaker = findViewById(R.id.im_speaker);
		if (im_speaker != null)
			im_speaker.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					show_select_speaker(view);
				}
			});
		
		if (my_seek != null)
			my_seek.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					reset_after_start();
					return on_Touch_my_seek(v, event);
				}
			});
		
		// Playback begins only once the surface exists, because the listener's
		// onSurfaceTextureAvailable calls start_mp4_player.
		player_view.setSurfaceTextureListener(On_SurfaceTexture_Listener);
	}
	
	public void onDestroy()
	{
		me = null;
		
		// The progress timer ends with the screen.
		timer_startstop(false);
		// Once released, mediaPlayer is null, so any progress update still queued returns early.
		free_mediaPlayer();
		
		Ads.Destroy_banner(Ads.Player_Page);
		
		super.onDestroy();
	}
	
	public void onPause()
	{
		paused = true;
		
		Ads.IronSource_onPause(this, Ads.Player_Page);
		super.onPause();
	}
	
	public void onResume()
	{
		Ads.IronSource_onResume(this, Ads.Player_Page);
		super.onResume();
		paused = false;
	}
	
	private void set_zero_last_cur_frame()
	{
		last_now_play = 1;
		last_cur_frame = 0;
	}
	
	private boolean on_Touch_my_seek(View view, MotionEvent event)
	{
		int action = event.getAction();
		// Masking drops the pointer-index bits so multi-touch events compare against the base
		// action codes.
		int actionCode = action & MotionEvent.ACTION_MASK;
		if (actionCode == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_MOVE)
		{
			my_seek_Change();
		}
		// Returning false lets the SeekBar handle the touch itself.
		return false;
	}
	
	private boolean on_Touch_player_view(View view, MotionEvent event)
	{
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		switch (actionCode)
		{
			case MotionEvent.ACTION_DOWN:
			{
				show_player = 1 - show_player;
				show_or_hidden_player(show_player);
			}
			break;
		}
		
		return false;
	}
	
	private void my_seek_Change()
	{
		int progress = my_seek.getProgress();
		
		// Percent progress becomes milliseconds: with all_duration 80000 and progress 25 this
		// gives 20000. The product is computed as a long before the cast.
		int all_dur = (int) ((all_duration * progress) / 100);
		
		show_cur_sec(all_dur);
		
		if (mediaPlayer != null)
			mediaPlayer.seekTo(all_dur);
	}
	
	private void after_deleted_file()
	{
		Runnable runn = new Runnable()
		{
			public void run()
			{
				do_after_deleted_file();
			}
		};
		// Posted so the deletion flow returns before the list is read again.
		mHandler.post(runn);
	}
	
	private void do_after_deleted_file()
	{
		reset_after_start();
		
		// The list has already closed up: the deleted file's index now holds the following file,
		// or lies past the end when the last one was deleted, and then the previous one is shown.
		// With no file left, the activity finishes.
		if (MeFilesApp.selected_list_index >= MeFilesApp.get_cn_file_list())
			MeFilesApp.selected_list_index--;
		if (MeFilesApp.selected_list_index < 0)
		{
			finish();
			return;
		}
		
		// Arrows and title are refreshed for the new index before the player is rebuilt.
		update_controls();
		
		start_mp4_player();
	}
	
	public static String get_full_path()
	{
		// start_mp4_player stops without building a player when this returns null.
		return MeFilesApp.get_full_path(MeFilesApp.selected_list_index);
	}
	
	private String get_date_of_file()
	{
		return MeFilesApp.get_title_of_file_in_list(MeFilesApp.selected_list_index);
	}
	
	private void update_controls()
	{
		SHOW(get_date_of_file());
		
		show_or_hidden_player(show_player);
		
		int cn_file_list = MeFilesApp.get_cn_file_list();
		// The arrows are shown only when a neighbouring index exists.
		can_visible_NEXT = (MeFilesApp.selected_list_index + 1) < cn_file_list;
		if (im_next_file != null)
			im_next_file.setVisibility(MUR.get_visibility_from_bool(can_visible_NEXT));
		
		can_visible_PREV = MeFilesApp.selected_list_index - 1 >= 0;
		if (im_prev_file != null)
			im_prev_file.setVisibility(MUR.get_visibility_from_bool(can_visible_PREV));
	}
	
	/**
	 * 1 requests play, anything else pause. The icon becomes stop while playing and play while
	 * paused, and it is set even when the guard in do_play or do_stop skipped the change.
	 */
	public void stop_or_play(int what_to_do)
	{
		try
		{
			int icon_id = -1;
			
			if (what_to_do == 1)
			{
				do_play();
				icon_id = R.drawable.stop_80;
			}
			else
			{
				do_stop();
				icon_id = R.drawable.play_50;
			}
			if (icon_id != -1 && im_play != null)
				im_play.setImageDrawable(getResources().getDrawable(icon_id));
		}
		catch (Exception e)
		{
			err = 0;
		}
	}
	
	private boolean do_play()
	{
		// Returns false without touching the player when the requested state was already applied.
		// Otherwise it records the state and starts the progress timer, even when no player exists
		// yet.
		if (now_play == old_now_play)
			return false;
		old_now_play = now_play;
		timer_startstop(true);
		
		if (mediaPlayer != null)
			mediaPlayer.start();
		return true;
	}
	
	private boolean do_stop()
	{
		if (now_play == old_now_play)
		{
			err = 0;
			return false;
		}
		
		old_now_play = now_play;
		timer_startstop(false);
		
		if (mediaPlayer != null)
			mediaPlayer.pause();
		return true;
	}
	
	public void set_Preferred_speaker(int set_preferred_speaker)
	{
		if (mediaPlayer == null)
			return;
		
		if (set_preferred_speaker == -1)
			return;
		
		// The argument is only checked against -1; the device id itself is read from
		// AA.Preferred_speaker.
		int media_player_id = AA.Preferred_speaker;
		
		AudioDeviceInfo deviceInfo = AudioDevice_Class.findAudioDevice(ApPlay.this, media_player_id);
		// MediaPlayer.setPreferredDevice needs API 28.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			if (deviceInfo != null)
			{
				// While playing with a known duration, playback is paused first and the device is
				// switched 1303 ms later. post_setPreferredDevice then toggles now_play back: 1
				// becomes 0 here, and 0 becomes 1 there, which resumes playback.
				if (now_play == 1 && all_duration > 0)
				{
					now_play = 1 - now_play;
					stop_or_play(now_play);
					post_setPreferredDevice(deviceInfo, 1303);
				}
				else
					mediaPlayer.setPreferredDevice(deviceInfo);
			}
	}
	
	private void post_setPreferredDevice(AudioDeviceInfo deviceInfo, int delay_ms)
	{
		Runnable callback = new Runnable()
		{
			public void run()
			{
				try
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
					{
						if (mediaPlayer != null)
							mediaPlayer.setPreferredDevice(deviceInfo);
					}
					
					now_play = 1 - now_play;
					stop_or_play(now_play);
				}
				catch (Exception e)
				{}
			}
		};
		
		// A negative delay posts nothing, so playback stays paused.
		if (delay_ms >= 0)
			mHandler.postDelayed(callback, delay_ms);
	}
	
	private void post_start_mp4_player()
	{
		Runnable callback = new Runnable()
		{
			public void run()
			{
				start_mp4_player();
			}
		};
		mHandler.postDelayed(callback, 20);
	}
	
	private void start_mp4_player()
	{
		try
		{
			// the view is not laid out yet, retry shortly
			if (player_view == null || player_view.getWidth() == 0)
			{
				// Retries every 20 ms until the view has been laid out.
				post_start_mp4_player();
				return;
			}
			
			SurfaceTexture sft = player_view.getSurfaceTexture();
			
			Surface surface = new Surface(sft);
			
			String path_file = get_full_path();
			// With no path, no new player is built and the current one is left as it is.
			if (path_file == null)
				return;
			
			// Any earlier player is stopped and released before it is replaced.
			free_mediaPlayer();
			
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setLooping(true);
			
			Uri uri = Uri.parse(path_file);
			mediaPlayer.setDataSource(this, uri);
			
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Kept at 0 until on_Prepared, so the progress bar does not move meanwhile.
			all_duration = 0;
			
			// The preferred speaker is settled before the player is prepared; all_duration is 0
			// here, so set_Preferred_speaker applies the device at once.
			ShowPopMenu_Speakers.check_PreferredSpeaker_undef(this, null);
			set_Preferred_speaker(AA.Preferred_speaker);
			
			mediaPlayer.setSurface(surface);
			mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
			
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				public void onCompletion(MediaPlayer mp)
				{
					free_mediaPlayer();
				}
			});
			
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					Runnable callback = new Runnable()
					{
						@Override
						public void run()
						{
							on_Prepared();
						}
					};
					// on_Prepared runs 100 ms later on the main-thread Handler, not inside the
					// callback.
					mHandler.postDelayed(callback, 100);
				}
			});
			
			// Returns at once; onPrepared fires later and leads to on_Prepared.
			mediaPlayer.prepareAsync();
		}
		catch (Exception e)
		{}
	}
	
	private void free_mediaPlayer()
	{
		try
		{
			if (mediaPlayer != null)
			{
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		}
		catch (Exception e)
		{}
		// Set to null even when stop or release throws.
		mediaPlayer = null;
	}
	
	private void post_on_Prepared()
	{
		Runnable callback = new Runnable()
		{
			public void run()
			{
				on_Prepared();
			}
		};
		mHandler.postDelayed(callback, 20);
	}
	
	private void on_Prepared()
	{
		try
		{
			if (mediaPlayer != null)
			{
				FRAME_WIDTH = mediaPlayer.getVideoWidth();
				FRAME_HEIGHT = mediaPlayer.getVideoHeight();
				
				// video size not known yet, retry shortly
				if (FRAME_WIDTH == 0)
				{
					post_on_Prepared();
					return;
				}
				
				// Read only after the video size is known, so the progress and seek arithmetic use
				// a real length.
				all_duration = mediaPlayer.getDuration();
				
				// Compares the video's width with its height.
				landscape_file = FRAME_WIDTH > FRAME_HEIGHT;
				check_adapt_player_view();
				
				now_play = 1;
				// old_now_play is set to the opposite of now_play, so the guard in do_play lets
				// the call through: with now_play 1, old_now_play becomes 0 and playback starts.
				old_now_play = (1 - now_play);
				
				// Controls are made visible, and update_controls applies this.
				show_player = 1;
				stop_or_play(now_play);
				
				update_controls();
				
				reset_after_start();
				
				try
				{
					// Seeks to the saved position, which is 0 on a fresh start or after manual
					// navigation.
					mediaPlayer.seekTo(last_cur_frame);
				}
				catch (Exception e)
				{}
				
				// When the saved state was paused, playback starts and is then paused 50 ms later.
				if (last_now_play == 0)
				{
					{
						Runnable callback = new Runnable()
						{
							public void run()
							{
								now_play = 0;
								stop_or_play(now_play);
							}
						};
						mHandler.postDelayed(callback, 50);
					}
				}
				
				// After 2950 ms the controls hide, unless a touch or navigation calls
				// reset_after_start first and removes this callback.
				mHandler.postDelayed(after_start_runn, DURATION_VIEW_PLAYER_AFTER_START_ms);
				// Red border and file layout stay on until after_start_runn or reset_after_start
				// clears them.
				set_border(1);
			}
			else
				post_on_Prepared();
		}
		catch (Exception e)
		{}
	}
	
	private void check_adapt_player_view()
	{
		if (all_layout_player_view == null)
			return;
		int view_width = all_layout_player_view.getWidth();
		int view_height = all_layout_player_view.getHeight();
		
		int left0 = all_layout_player_view.getLeft();
		int top0 = all_layout_player_view.getTop();
		// Only a container taller than it is wide gets the view resized and repositioned; wider
		// containers keep the layout file's sizing.
		if (view_width >= view_height)
			return;
		
		Rect rect_dst = Utils.centering_rect_in_surface(FRAME_WIDTH, FRAME_HEIGHT, view_width, view_height, true);
		
		// The rectangle is treated as inclusive: left 0 and right 1079 give a width of 1080.
		int wid = rect_dst.right - rect_dst.left + 1;
		int hei = rect_dst.bottom - rect_dst.top + 1;
		RelativeLayout.LayoutParams pars = new RelativeLayout.LayoutParams(wid, hei);
		player_view.setLayoutParams(pars);
		
		player_view.setX(rect_dst.left);
		player_view.setY(rect_dst.top);
		
		err = 0;
	}
	
	private void reset_after_start()
	{
		// Cancels the pending auto-hide so controls the user touched do not vanish afterwards.
		mHandler.removeCallbacks(after_start_runn);
		
		set_border(0);
	}
	
	private void timer_startstop(boolean start)
	{
		try
		{
			if (start)
			{
				// A timer still running from an earlier start is stopped, so only one runs.
				if (my_timer != null)
					my_timer.cancel();
				my_timer = new Timer();
				TimerTask timerTask = new TimerTask()
				{
					@Override
					public void run()
					{
						// TimerTask runs on the timer's own thread, so the view update is posted
						// to the main-thread Handler.
						mHandler.post(update_progress_bar_runn);
					}
				};
				// This fires at once and then every 120 ms until the stop branch cancels it. Each
				// start creates a new Timer in place of the old one.
				my_timer.scheduleAtFixedRate(timerTask, 0, Timer_Interval_ms);
			}
			else if (my_timer != null)
			{
				my_timer.cancel();
				my_timer = null;
			}
		}
		catch (Exception e)
		{}
	}
	
	private void update_progress_bar()
	{
		if (mediaPlayer == null)
			return;
		
		long cur_ms = mediaPlayer.getCurrentPosition();
		
		show_cur_sec(cur_ms);
		
		if (all_duration == 0)
			return;
		
		// Percent of the length played: 30000 ms of 120000 ms gives 25. cur_ms is a long, so
		// multiplying by 100 cannot overflow an int.
		int progress = (int) ((cur_ms * 100) / all_duration);
		
		if (my_seek != null)
			my_seek.setProgress(progress);
	}
	
	final Runnable update_progress_bar_runn = new Runnable()
	{
		public void run()
		{
			update_progress_bar();
		}
	};
	
	// position in ms shown as seconds, with tenths below 10 s
	private void show_cur_sec(long cur_ms)
	{
		String strr = "";
		// cur_tenths counts tenths of a second. For example, 7450 ms gives 74 tenths, shown as 7,
		// AA.THE_DOT, 4. 12500 ms gives 125, shown as 12.
		int cur_tenths = (int) (cur_ms / 100);
		int cur_whole_sec = cur_tenths / 10;
		
		// Up to 99 tenths, which is 9.9 s, the tenth digit is shown; from 10 s on, only whole
		// seconds are shown.
		if (cur_tenths <= 99)
		{
			int tenths = cur_tenths % 10;
			strr = Integer.toString(cur_whole_sec) + AA.THE_DOT + Integer.toString(tenths);
		}
		else
			strr += cur_whole_sec;
		
		if (!strr.equalsIgnoreCase(""))
			strr += AA.THE_PROBEL + MUR.s(ApPlay.this, R.string.seconds_shot);
		
		if (id_Max != null)
		{
			id_Max.setTextColor(Color.BLACK);
			id_Max.setText(strr);
		}
	}
	
	final Runnable after_start_runn = new Runnable()
	{
		public void run()
		{
			// Hides the controls and clears the border after the delay set in on_Prepared.
			show_player = 0;
			show_or_hidden_player(show_player);
			set_border(0);
		}
	};
	
	private void goto_next_file(int go)
	{
		Runnable runn = new Runnable()
		{
			public void run()
			{
				do_goto_next_file(go);
			}
		};
		// Posted so the work runs after the current click handling returns.
		mHandler.post(runn);
	}
	
	private void do_goto_next_file(int go)
	{
		// The current file is paused before switching.
		now_play = 0;
		stop_or_play(now_play);
		
		int n = 0;
		
		int next = MeFilesApp.selected_list_index + go;
		int list_sz = MeFilesApp.get_cn_file_list();
		// Wraps around: going back from index 0 picks the last file, and going forward past the
		// end leaves n at 0, the first file. With 5 files and index 4, next is 5, which is not
		// below 5, so n stays 0.
		if (next < 0)
			next = list_sz - 1;
		if (next < list_sz)
			n = next;
		
		// An empty list gives list_sz 0, so nothing is selected or started.
		if (n >= 0 && n < list_sz)
		{
			// now_play is left at 0 here; on_Prepared sets it back to 1 for the new file.
			MeFilesApp.selected_list_index = n;
			
			start_mp4_player();
			
			return;
		}
		
		return;
	}
	
	private void set_border(int is_set)
	{
		int id_border = R.drawable.rect_web_black_a;
		boolean yes_set = is_set == 1;
		// The red border marks the first seconds after a file starts; black is used otherwise.
		if (yes_set)
			id_border = R.drawable.rrect_web_red;
		
		if (layout_player_view != null)
			layout_player_view.setBackgroundDrawable(getResources().getDrawable(id_border));
		
		int vi = MUR.get_visibility_from_bool(yes_set);
		// The file layout is shown only while the red border is on.
		if (id_layout_file != null)
			id_layout_file.setVisibility(vi);
	}
	
	private TextureView.SurfaceTextureListener On_SurfaceTexture_Listener = new TextureView.SurfaceTextureListener()
	{
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
		{
			// Each time a surface becomes available, the player is rebuilt and resumes from
			// last_cur_frame.
			start_mp4_player();
		}
		
		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
		{}
		
		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
		{
			// Returning true lets the TextureView release the SurfaceTexture itself.
			return true;
		}
		
		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface)
		{}
	};
	
	public static void share_file(Activity context, String path, String sharing_subject, String type)
	{
		// A null path means the file now selected.
		if (path == null)
			path = get_full_path();
		path = ExternalstorageClas.convert_from_uri_2_stroka(path);
		
		if (sharing_subject == null)
			sharing_subject = MUR.s(context, R.string.Share) + "\n" + path;
		try
		{
			Intent my_Intent = new Intent(Intent.ACTION_SEND);
			Uri uri;
			// Content URIs are used as they are; plain paths are wrapped through FileProvider with
			// the authority built from the package name plus .fileProvider.
			if (MeFilesApp.is_uri(path))
			{
				uri = Uri.parse(get_full_path());
			}
			else
			{
				File out = new File(path);
				uri = FileProvider.getUriForFile(context, MUR.getPackageName() + ".fileProvider", out);
			}
			my_Intent.setType(type);
			
			my_Intent.putExtra(Intent.EXTRA_STREAM, uri);
			my_Intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			my_Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Lets the receiving app read the shared URI.
			my_Intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
			context.startActivity(Intent.createChooser(my_Intent, sharing_subject));
		}
		catch (Exception e)
		{}
	}
	
	private static void vibrate_sdk_26(Context context, long duration)
	{
		// Waveform timings in ms with amplitudes 255 for full and 0 for off; the repeat index -1
		// plays it once.
		long[] pattern = { 100, 200, 200 };
		int[] amplitudes = { 255, 0, 255 };
		try
		{
			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			
			// A positive duration gives one buzz of that length; otherwise the pattern is used, or
			// a 300 ms buzz when amplitude control is missing.
			if (duration > 0)
			{
				v.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
				return;
			}
			
			if (v.hasAmplitudeControl())
				v.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, -1));
			else
				v.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
		}
		catch (Exception e)
		{}
	}
	
	public static void vibrate(Context context, long duration)
	{
		try
		{
			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			
			if (!v.hasVibrator())
				return;
			
			// VibrationEffect needs API 26.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				vibrate_sdk_26(context, duration);
			}
			else
			{
				// Below API 26, a negative duration becomes 200 ms, and 0 is passed on as it is.
				if (duration < 0)
					duration = 200;
				if (v != null && duration >= 0)
					v.vibrate(duration);
			}
			
		}
		catch (Exception e)
		{}
	}
	
	public static boolean is_paused()
	{
		// With no live instance, the player counts as paused.
		if (me == null)
			return true;
		return me.paused;
	}
	
	public void onBackPressed()
	{
		{
			// The activity closes only from the callback that Show_inter_adv_IfCan runs.
			MainActivity.Show_inter_adv_IfCan(1, new Runnable()
			{
				public void run()
				{
					finish();
				}
			});
		}
	}
	
	private void show_select_speaker(View view)
	{
		new ShowPopMenu_Mic(this, view, view, ShowPopMenu_Mic.TYPE_MENU__SPEAKERONLY);
	}
	
	public void show_delete_file()
	{
		Runnable callback = new Runnable()
		{
			public void run()
			{
				after_deleted_file();
			}
		};
		
		// MeFilesApp shows the delete dialog for the selected index and runs the callback, which
		// leads to do_after_deleted_file on the Handler.
		if (MeFilesApp.me != null)
			MeFilesApp.me.show_delete_files(this, mHandler, MeFilesApp.selected_list_index, callback);
	}
	
	private void SHOW(String errString)
	{
		try
		{
			// The toast is placed relative to the menu icon; any failure is ignored.
			toastClass.set_parentLayout(im_menu);
			toastClass.show_toast(errString, AA.SHORT, Gravity.LEFT | Gravity.BOTTOM);
		}
		catch (Exception e)
		{}
	}
	
	public static void try_finish_activity()
	{
		if (me == null)
			return;
		
		try
		{
			me.finish();
		}
		catch (Exception ex)
		{}
		// Cleared even if finish throws.
		me = null;
	}
	
	private void show_or_hidden_player(int show)
	{
		boolean yes_show = show == 1;
		// Shows or hides both control layouts together.
		MUR.set_visi(Layout_player, yes_show);
		MUR.set_visi(layout_mediacontrol, yes_show);
	}
	
	private void applyEdgeToEdge()
	{
		// Applied only on API 30 and above, and any failure is ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			try
			{
				EdgeToEdgeUtils.applyEdgeToEdge(getWindow(), false);
			}
			catch (Exception e)
			{}
	}
}

/*
 * Wraps the camera2 CameraManager for at most two cameras: it builds one CameraService per camera
 * id at construction and then opens or closes them by index. The most recently constructed
 * instance is kept in the static me. Through it, the static entry points on_Start_camera,
 * onProcess_frame and on_destroy reach the NewCam object. The frame-size notice is posted to
 * mHandler, which uses the Looper of the thread that built this object, while frames go to NewCam
 * on whatever thread calls onProcess_frame. Almost every method swallows its exceptions and
 * returns normally.
 */
package net.zenlalix.android_camera;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import za.za.core.AA;
import za.za.core.NewCam;

public class AndroidCameraClas
{
		/**
		 * Each constructor overwrites this and on_destroy clears it; the static entry points do
		 * nothing while it is null.
		 */
		public static AndroidCameraClas me; // global

		Surface mSurface;
		CameraManager mCameraManager;
		int HEIGHT;
		int WIDTH;
		int Frame_width;
		int Frame_height;
		Size mRealFrameSize;
		
		CameraService[] myCameras = null;
		
		TextureView mTextureview;
		
		Context mcontext;
		
		byte[] yuv_data;
		byte[] bw_buf;
		byte[] yuv_data_portrait;
		
		NewCam newCamera;
		
		
		int Max_duration_when_no_motion_sec = 5;
		int cam_index = -1;
		long show_statistics_tick = 0;
		static int err;
		
		public final Handler mHandler = new Handler();
		
		int old_motion_detected = 0;
		long start_video_recording_ms = 0;
		long start_when_no_motion_ms = 0;
		boolean now_writing = false;
		
		public AndroidCameraClas(Context context, NewCam newcamera, int width, int height)
		{
			me = this;	
			newCamera = newcamera;
			mcontext = context;
			HEIGHT = height;
			WIDTH = width;
			prep();
		}
		/**
		 * Only the first two ids from getCameraIdList get a CameraService, so start_camera indexes
		 * must be below the array length. Any exception stops the filling, which leaves the
		 * remaining slots null.
		 */
		private void prep()
		{
				try
				{
							mCameraManager = (CameraManager) mcontext.getSystemService(Context.CAMERA_SERVICE);
							int max = mCameraManager.getCameraIdList().length;
							if (max>2)
								  max = 2; // max is 2
							try
							{
									myCameras = new CameraService[max];
							} catch (Exception e)
							{
									Show("prep1 ERR="+e.toString());
							}
							int j=0;
							String[] cameraIds = mCameraManager.getCameraIdList();
							for (String id : cameraIds) 
							{
									Integer.parseInt(id); // throws on a non-numeric camera id
									myCameras[j] = new CameraService(mCameraManager, id, WIDTH, HEIGHT);
									j++;
									if(j>=max) 
										break;
							}

				} catch (Exception e)
				{
						Show("prep2 ERR="+e.toString());
				}   
		}

		public void set_new_context(Context context, TextureView textureview)
		{
			mcontext = context;
			mTextureview = textureview;
		}
		public void free_camera()
		{
				try
				{
						// cam_index stays -1 until start_camera first runs, so before that nothing
						// is closed.
						if(cam_index<0) return;
						CameraService camera = myCameras[cam_index];
						if(camera==null) return;
						if(camera.isOpen())
						{
								myCameras[cam_index].closeCamera();
						}
				} catch (Exception e)
				{
						err = 0;
				} // end of catch
		}
		/**
		 * Returns 0 if the id list cannot be read; unlike prep, the count is not capped at two.
		 */
		public static int amount_phone_cams(Context context)
		{
				int amount_cams = 0;
				CameraManager mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
				try
				{
						amount_cams = mCameraManager.getCameraIdList().length;
				} catch (Exception e)
				{
				}
				return amount_cams;
		}
		/**
		 * Closes the previously active camera when the index changes or force is set, and only in
		 * that case asks NewCam to stop recording. It then opens the requested camera unless it is
		 * already open. An index outside the array throws, and that exception is swallowed here.
		 */
		public void start_camera(TextureView textureview, 
														 int cam_index_, boolean force)
		{ 
			if(textureview!=null)
			{
				mTextureview = textureview;
				// Every slot gets the view, not only the one being opened, so a later switch
				// already has it. A failed prep leaves no array or empty slots.
				for(int i=0;myCameras!=null && i<myCameras.length;i++)
				if(myCameras[i]!=null) myCameras[i].set_Textureview(mTextureview);
			}
			
			try
			{
					int old_cam_index = cam_index;
					cam_index = cam_index_;
					
					if(old_cam_index>=0) 
					{
						// With force set and the same index, the camera is closed here and
						// reopened below, because closeCamera makes isOpen false.
						if((old_cam_index!=cam_index)||(force==true))
							if(myCameras[old_cam_index].isOpen())
							{
								
								myCameras[old_cam_index].closeCamera();
								newCamera.stop_record_IfCan();
							}
					}
					CameraService camera = myCameras[cam_index];
					if(camera==null) return;
					if(!camera.isOpen())
					{
							myCameras[cam_index].openCamera();
					}
					
			} catch (Exception ignore)
			{
			}
		}
		public static void on_destroy()
		{
				try
				{
						// me is cleared after this even when closing throws.
						if (AndroidCameraClas.me == null) return;
						AndroidCameraClas.me.free_camera();
				} catch (Exception e)
				{
						err = 0;
				}
				AndroidCameraClas.me = null;
		}

		/**
		 * A value of 0 or below gives 1280x720, 1 gives 1920x1080, and 2 or more gives 2048x1250.
		 */
		public static Size Get_frame_size_phone(int hd_capture_phone)
		{
				Size size = new Size(1280,720);
				if(hd_capture_phone==1)
					size = new Size(1920,1080);
				else if(hd_capture_phone>1)
					size = new Size(2048,1250);
				return size; 
		}
		public static void on_Start_camera
			(Size RealFrameSize)
		{
				try
				{
						if (AndroidCameraClas.me == null) return;
						AndroidCameraClas.me.on_start_camera(RealFrameSize);
				} catch (Exception e)
				{
				}
		}
		public static void onProcess_frame(Image image)
		{
				try
				{
						if (AndroidCameraClas.me == null) return;
						if(AndroidCameraClas.me.newCamera!=null) 
							AndroidCameraClas.me.newCamera.on_process_frame(image);
				} catch (Exception e)
				{
				}
		}
		public void Show(String s)
		{
		}

		/**
		 * Posting to mHandler moves the NewCam start notice off the camera session's callback
		 * thread and onto the thread that created this object.
		 */
		private void on_start_camera(Size RealFrameSize)
		{
				try
				{
						final Size fRealFrameSize = RealFrameSize;
						Runnable task = new Runnable()
						{
							@Override
							public void run()
							{

									if(newCamera!=null)
										newCamera.on_start_android_camera(fRealFrameSize); 
							}
						};
						mHandler.post(task);
				} catch (Exception e)
				{
				}
		}
		public boolean is_portrait()
		{
				return ((AA.landscape == false));
		} 

		/**
		 * Both buffers hold cols*rows*3/2 bytes: a cols-wide luma plane followed by interleaved
		 * two-byte chroma rows that are each cols bytes wide. With rotate 0, output row i is input
		 * column i read from bottom to top; e.g. with 4 cols and 2 rows, output row 0 is inp[4],
		 * inp[0]. Rotate 1 writes the same rows in reverse order, starting from the last output
		 * row.
		 */
		public static void matrix_transponit
			(byte[] inp, 
			byte[] out, 
			int cols, int rows, int rotate)
		{
				int i, j;
				int offset_from = 0;
				int offset_from0 = 0;
				int offset = 0;
				
				try
				{
						offset = 0;
						if (rotate==1)
							  offset = (cols - 1) * rows;
						for (i = 0; i < cols; i++)
						{
								offset_from0 = i;
								offset_from = offset_from0 + (rows - 1) * cols;
								for (j = 0; j < rows; j++)
								{
										out[offset] = inp[offset_from];
										offset++;
										offset_from -= cols;
								}
								if (rotate==1)
									  offset -= rows * 2;
						}
						
						offset = cols * rows;
						int w = rows / 2;
						// chroma data starts right after the luma plane
						offset_from0 = cols * rows;

						int start_offset = cols * rows;
						// Mirrors the luma loop: rotate 1 starts at the last chroma output row,
						// cols*rows*3/2 - rows, and steps back by one row after each column pair.
						if (rotate==1)
									offset = start_offset * 3 / 2 - rows;
						for (i = 0; i < cols / 2; i++)
						{
								// Each pass reads one interleaved pair column from the bottom
								// chroma row upwards; offset_from0 then moves two bytes on to the
								// next pair.
								offset_from = offset_from0 + (rows / 2 - 1) * cols;

								for (j = rows; j < rows + w; j++)
								{
										out[offset] = inp[offset_from + 0];
										out[offset + 1] = inp[offset_from + 1];
										offset += 2;
										offset_from -= cols;
								}
								offset_from0 = offset_from0 + 2;
								if (rotate==1)
									  offset -= rows * 2;
						}
				} catch (Exception e)
				{ 
				}
		}
}

/*
 * Drives one camera2 device. openCamera starts a background HandlerThread, picks an output size,
 * creates a YUV ImageReader and asks for the device. The state callback then builds a capture
 * session that feeds both the TextureView surface, when there is one, and the reader, and reports
 * the frame size to AndroidCameraClas once the session is configured. Each frame from the reader
 * is wrapped in ImageSaver, posted to the same background thread, handed to
 * AndroidCameraClas.onProcess_frame and closed afterwards. closeCamera stops that thread before
 * closing the reader and the device. Static helpers copy image planes into byte arrays and set the
 * TextureView transform.
 */
package net.zenlalix.android_camera;

import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.zenlalix.encoder.Media_VideoBuf_Encoder;

import za.za.core.MUR;

public class CameraService 
	{
		/**
		 * Each constructor overwrites this, so with two cameras it refers to the one built last.
		 */
		public static CameraService me;

		private String mCameraID=null;
		private CameraCaptureSession mCaptureSession;
		private CameraDevice mCameraDevice=null;
		Surface mSurface=null;
		TextureView mTextureview=null;

		CameraManager mCameraManager;
		
		/**
		 * Stays 640x480 until openCamera replaces it with the size chosen by get_characteristics.
		 */
		Size mRealFrameSize = new Size(640, 480);
		
		HandlerThread mBackgroundThread = null;
		Handler mBackgroundHandler = null;
				
		ImageReader mImageReader;
				
		int WIDTH;
		int HEIGHT;
		/**
		 * Used both for the ImageReader and to query the supported output sizes.
		 */
		int mImageFormat=ImageFormat.YUV_420_888;  
		
		static int err;
		
		public CameraService(CameraManager cameraManager,
								 String cameraID, int width, int height)
		{
				me = this;
				mCameraManager = cameraManager;
				mCameraID = cameraID;
				HEIGHT = height;
				WIDTH = width;
	  }
	  public void set_Textureview(TextureView textureview)
		{
			mTextureview=textureview;
		}
		/**
		 * The device arrives asynchronously in onOpened, so this stays false after openCamera
		 * returns until that callback runs. It turns false again on closeCamera, onDisconnected or
		 * onError.
		 */
		public boolean isOpen()
		{
				return mCameraDevice != null;
		}
		/**
		 * The thread starts first because both the reader listener and the device callback are
		 * bound to mBackgroundHandler. Only CameraAccessException is caught here. A null size from
		 * get_characteristics makes getWidth throw, and that exception propagates to the caller.
		 */
		public void openCamera()
		{
				try
				{
			
						startBackgroundThread();

						mRealFrameSize = get_characteristics();
						// At most two images can be held at once; each ImageSaver closes its image
						// to give the slot back.
						mImageReader = ImageReader.newInstance(mRealFrameSize.getWidth(),
																									 mRealFrameSize.getHeight(),
																									 mImageFormat,  
																									 2);  
						mImageReader.setOnImageAvailableListener
							(mOnImageAvailableListener, mBackgroundHandler);
					
						// Uses the view's current width and height, so the transform is set for
						// the size the view has at open time.
						get_view_frame_size(mTextureview,mRealFrameSize);
						mCameraManager.openCamera
							(mCameraID, mCameraCallback, mBackgroundHandler);
						
				} catch (CameraAccessException e)
				{
				}
		}
		/**
		 * quitSafely lets already queued ImageSaver tasks finish and close their images before the
		 * reader itself is closed.
		 */
		public void closeCamera()
		{
				stopBackgroundThread();
				if(mImageReader!=null)
					mImageReader.close();  
				if(mCameraDevice==null) return;

				mCameraDevice.close();
				mCameraDevice = null;
		}
		private CameraDevice.StateCallback mCameraCallback = new
			CameraDevice.StateCallback()
		{
				@Override
				public void onOpened(CameraDevice camera)
				{
						// Stored before createCameraPreviewSession runs, because that method reads
						// the field.
						mCameraDevice = camera;
						createCameraPreviewSession();
				}

				@Override
				public void onDisconnected(CameraDevice camera)
				{
						// The device passed in, which onOpened may not have stored yet.
						camera.close();
						mCameraDevice = null;
				}
				@Override
				public void onError(CameraDevice camera, int error)
				{
						err = error;
						// A device in error is closed, so isOpen no longer reports it.
						camera.close();
						mCameraDevice = null;
				}
		};
		/**
		 * The reader surface is always a target, while the view surface is added only when a
		 * TextureView was set. If the view's SurfaceTexture is not yet available,
		 * setDefaultBufferSize throws, no session is created, and the exception ends in the catch
		 * below.
		 */
		private void createCameraPreviewSession()
		{
				try
				{
						err = 0;
						final CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
						if(mTextureview!=null)
						{
								SurfaceTexture texture = mTextureview.getSurfaceTexture();

								texture.setDefaultBufferSize
									(mRealFrameSize.getWidth(), mRealFrameSize.getHeight());
								mSurface = new Surface(texture);
								builder.addTarget(mSurface);    
				  } else
				  {
						  mSurface = null;
				  }
					
					
						builder.addTarget(mImageReader.getSurface()); 

						List<Surface> surfaces = new ArrayList<>();
						if(mSurface!=null)
								surfaces.add(mSurface);             
						surfaces.add(mImageReader.getSurface());    
						// With a null handler the session callbacks run on the calling thread's
						// looper, which is the background thread, because onOpened is delivered
						// there.
						mCameraDevice.createCaptureSession
							(surfaces, new CameraCaptureSession.StateCallback()
						{
								@Override
								public void onConfigured(CameraCaptureSession session)
								{
										mCaptureSession = session;
										// The size is reported before the repeating request
										// starts; AndroidCameraClas posts the report to its own
										// handler.
										AndroidCameraClas.on_Start_camera(mRealFrameSize);

										try
										{
												mCaptureSession.setRepeatingRequest
													(builder.build(), null, mBackgroundHandler);
										} catch (CameraAccessException e1)
										{
												Show("bad onConfigured "+e1.toString());
										}
								}
								@Override
								public void onConfigureFailed(CameraCaptureSession session)
								{
										Show(" onConfigureFailed");
								}
						}, null);



				} catch (Exception e1)
				{
						Show("bad createCameraPreviewSession "+e1.toString());
				}
		}

		/**
		 * Picks the supported YUV size whose pixel count is nearest to WIDTH*HEIGHT plus 5%. For a
		 * request of 1280x720 the target is 967680: 1280x720 is off by 46080 and 1280x960 by
		 * 261120, so 1280x720 is chosen. index < 0 makes the first size always accepted, and on a
		 * tie the earlier size stays. The result is null when the query fails or the list is
		 * empty.
		 */
		private Size get_characteristics()
		{   
				Size prepared=null;
				int h = 0;
				try
				{
						CameraCharacteristics characteristics =
							mCameraManager.getCameraCharacteristics(mCameraID);
						StreamConfigurationMap map = characteristics.get
							(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
						Size[] sizes = map.getOutputSizes(mImageFormat);
					
						int size = WIDTH * HEIGHT;
						int s0 = size + size * 5 / 100;

						int min = s0 * 1000;
						int index = -2;
						

						for (int i = 0; i < sizes.length; i++)
						{
								Size s = sizes[i];
								h = s.getWidth() * s.getHeight();
								int d = Math.abs(h - s0);
							   
							  
								if ((d < min) || (index < 0))
								{
											min = d;
											index = i;
								}
						}
						if(index>=0) 
						prepared = sizes[index];
				} catch (Exception e)
				{
						err = 0;
				}
				return prepared;
		}
		/**
		 * orientation only takes 0 or 1 here, so a view that is not wider than tall gets the
		 * identity matrix. For a wide view, the buffer rect with width and height swapped is
		 * centred on the view and filled, then scaled. It is then rotated by -90 degrees, or by
		 * -270 degrees when MUR.it_dev_Fire() is true.
		 */
		public  static void get_view_frame_size(TextureView tv, Size previewSize)
		{
				if(tv==null) return;
				try
				{
		 
						int height = tv.getHeight();
						int width = tv.getWidth();
						int orientation = 0;
						RectF viewRect = new RectF(0, 0, (float) width, (float) height);
						RectF bufferRect = new RectF(0, 0, (float) previewSize.getHeight(), (float) previewSize.getWidth());
						float centerX = viewRect.centerX();
						float centerY = viewRect.centerY();
						float scaleX = ((float) width) / previewSize.getWidth();
						float scaleY = ((float) height) / previewSize.getHeight();
						if (width > height)
							  orientation = 1;

						Matrix matrix = new Matrix();

						if (3 == orientation || 1 == orientation)
						{
								bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
								matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
								matrix.postScale(scaleY, scaleX, centerX, centerY);
								if(!MUR.it_dev_Fire())
										matrix.postRotate((orientation - 2) * 90, centerX, centerY);
								else
										matrix.postRotate(270 * (orientation - 2), centerX, centerY);
						} else if (2 == orientation)
						{
								matrix.postRotate(180, centerX, centerY);
						}

						tv.setTransform(matrix);
				} catch (Exception e1)
				{
						err = 0;
				}
		}
		private void startBackgroundThread()
		{
		  // The timestamp gives each open its own thread name.
		  mBackgroundThread = new HandlerThread("Camera__Background"+
																						System.currentTimeMillis());
		  mBackgroundThread.start();
		  mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
		}
		private void stopBackgroundThread()
		{
		  if(mBackgroundThread==null) return;
		  // join waits for the thread to drain and exit; if the join is interrupted, the thread
		  // and handler fields are left set.
		  mBackgroundThread.quitSafely();
		  try
		  {
			  mBackgroundThread.join();
			  mBackgroundThread = null;
			  mBackgroundHandler = null;
		  } catch (InterruptedException e)
		  {
		  }
		}
		/**
		 * Runs on the background thread. acquireLatestImage discards older queued images, so only
		 * the newest frame is processed. If it throws, for example when both image slots are still
		 * held, that frame is skipped. Processing is posted to the same thread and runs after this
		 * callback returns.
		 */
		private final ImageReader.OnImageAvailableListener mOnImageAvailableListener
			= new ImageReader.OnImageAvailableListener()
		{
				@Override
				public void onImageAvailable(ImageReader reader)
				{
						if(reader==null) return;
						Image mImage=null;
				  
						try
						{
					
								mImage = reader.acquireLatestImage();
					
								if(mImage!=null)
								{
							 
										ImageSaver imgs = new ImageSaver(mImage);
										mBackgroundHandler.post(imgs);
								}
						} catch (Exception e)
						{
						}
				}
		};
		/**
		 * Closes the image in finally, so the reader slot is freed even when processing throws.
		 * Code downstream must not keep the Image after run returns.
		 */
		private static class ImageSaver implements Runnable
		{
				Image mImage;
				ImageSaver(Image im)
				{
						mImage = im;
				}
				@Override
				public void run()
				{
						if(mImage==null) return;
						try
						{
								AndroidCameraClas.onProcess_frame(mImage); //main analyze
					   
						} catch (Exception e)
						{
						} finally
						{
								mImage.close();  
						}
			  }
			
		}

		public void Show(String msg)
		{
		}

		/**
		 * Copies only the first plane, truncated to bw_buf.length, exactly as laid out, including
		 * any row padding when rowStride exceeds the width. Returns 1 on success and 0 on null or
		 * an exception.
		 */
		public static int get_bw(byte[] bw_buf, Image image)
		{
				int ok=0;
				try
				{
						Image.Plane[] planes = image.getPlanes();
						if (planes==null) return ok; 
						Image.Plane plane = planes[0];
						ByteBuffer buf = plane.getBuffer();
						if (buf==null) return ok; 
						int len_bw = bw_buf.length;
						int n = buf.remaining();
						if(len_bw<n) n=len_bw;
						buf.get(bw_buf, 0, n);
						ok=1;
				} catch (Exception ex)
				{
				};
				return ok;
		}
		/**
		 * The same mapping as Media_VideoBuf_Encoder.get_convert_color_format: hardware encoders
		 * always get 22; otherwise codec 11 maps to 33, 22 maps to 11, and anything else to -1.
		 */
		public static int get_convert_color_format(boolean is_hardware_encoder)
		{
				return Media_VideoBuf_Encoder.get_convert_color_format(is_hardware_encoder);
		}
		/**
		 * Copies the crop region of all three planes into out_data, which needs width*height*3/2
		 * bytes. Format 11 is planar: Y, then plane 1, then plane 2. Format 22 puts Y first, then
		 * interleaves plane 2 at even offsets and plane 1 at odd ones. Format 33 swaps those two
		 * planes. Any other value leaves the chroma offsets where the previous plane ended, giving
		 * the same layout as 11. Returns 1 on success and 0 otherwise.
		 */
		public static int get_Data_From_Image
			(byte[] out_data, int convert_color_format, Image image)
		{
				int ok=0;
				try
				{
						Image.Plane[] planes = image.getPlanes();
						if (planes==null) return 0; 

						Rect image_rect = image.getCropRect();
						int height = image_rect.height();
						int width = image_rect.width();

						// Sized by the first plane's row stride and reused for strided rows of
						// every plane.
						byte[] row_data = new byte[planes[0].getRowStride()];
						int outputStride = 1;
						int outputOffset = 0;

						for (int i = 0; i < planes.length; i++)
						{
								int plane_number;
								if (convert_color_format == 33)
								{
									  if (i == 2)
									  {
												plane_number = 1;
									  } else if (i == 1)
									  {
												plane_number = 2;
									  } else
									  {
												plane_number = i;
									  }
								} else
									  plane_number = i;
								switch (plane_number)
								{
									  case 0:
										  outputOffset = 0;
											outputStride = 1;
											break;
									  case 1:
											if (convert_color_format == 11)
											{
												  outputOffset = width * height;
												  outputStride = 1;
											} else if (convert_color_format == 22 || convert_color_format == 33)
											{
												  outputOffset = width * height + 1;
												  outputStride = 2;
											}
											break;
									  case 2:
											if (convert_color_format == 11)
											{
												  outputOffset = width * height + width * height / 4;
												  outputStride = 1;
											} else if (convert_color_format == 22 || convert_color_format == 33)
											{
												  outputOffset = width * height;
												  outputStride = 2;
											}
											break;
								}

								ByteBuffer buffer = planes[i].getBuffer();
								if (buffer==null) return ok; 

								int pixelStride = planes[i].getPixelStride();
								int rowStride = planes[i].getRowStride();
								int w = width;
								int h = height;
								// chroma planes are subsampled by 2 in both directions
								int shift = 0;

								if (plane_number != 0)
								{
										h = height / 2;
										w = width / 2;
										shift = 1;
								}
								int bufferOffset;
								// The chroma crop coordinates are halved; e.g. left 8, top 4,
								// pixelStride 2 and rowStride 1024 give 4*2 + 2*1024 = 2056.
								bufferOffset = (image_rect.left >> shift) * pixelStride + (image_rect.top >> shift) * rowStride;
								buffer.position(bufferOffset);

								// Height and width may be the full size or a subset.
								for (int row = 0; row < h; row++)
								{
										int length;
										if (pixelStride == 1 && outputStride == 1)
										{
												length = w;
												buffer.get(out_data, outputOffset, length);
												outputOffset += length;
										} else
										{
												// Reads only up to the row's last sample, e.g. w 320
												// with pixelStride 2 gives 639 bytes, because a
												// plane's final row may end before a full stride.
												length = (w - 1) * pixelStride + 1;
												buffer.get(row_data, 0, length);
												for (int col = 0; col < w; col++)
												{
														out_data[outputOffset] = row_data[col * pixelStride];
														outputOffset += outputStride;
												}
										}
										// Skips the rest of the stride to reach the next row; this
										// is not done after the last row, so the position never
										// moves past the buffer's end.
										if (row < h - 1)
												buffer.position(buffer.position() + rowStride - length);
								}
						}
						ok = 1; 
				}catch (Exception ex)
				{
				};
				return ok;
		}
	}

/*
 * Helpers for video frames and some text handling. Raw YUV buffers are compressed to JPEG by
 * make_jpeg_from_buffer and decoded into bitmaps by get_bmp_from_yuy2. JPEG data is decoded and
 * cropped, bitmaps are scaled, rotated and drawn onto a Surface, and I420 frames are reordered to
 * NV21. The rest formats fixed-point numbers, splits file paths and builds a contrast lookup
 * table, all through static methods.
 */
package za.za.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.view.Surface;

import java.io.ByteArrayOutputStream;

public class Utils {
    static int err=0;

    /**
     * Draws the bitmap unscaled with its top-left corner at rect_draw's top-left, or at 0,0 when
     * rect_draw is null; the size of the rect plays no part. Because the method is static
     * synchronized, only one thread at a time draws through it.
     */
    public static synchronized void draw_frame(Bitmap bmp, Surface surface, int width, int height, Rect rect_draw, boolean hd_upscaler) {
        if (bmp == null) return;
        if (surface == null) return;
        Canvas canvas = null;
        try {
            if (surface.isValid() == false) {
                err=0;
                return;
            }
            // The whole surface is locked. The finally block posts the canvas only if one was
            // obtained and the surface is still valid, so an error while drawing still releases
            // the canvas.
            canvas = surface.lockCanvas(null);
            synchronized (surface) {
                int offset_top = 0;
                int offset_left = 0;
                if (rect_draw != null) {
                    offset_left = rect_draw.left;
                    offset_top = rect_draw.top;
                }
                final Paint paint = new Paint();
                try {
                    paint.setAlpha(255);
                    if (hd_upscaler) {
                        paint.setAntiAlias(true);
                        paint.setFilterBitmap(true);
                        paint.setDither(true);
                    }
                    canvas.drawBitmap(bmp, offset_left, offset_top, paint);
                } catch (Exception e1) {                }
            }
        } catch (Exception e) {
             err=0;
        }finally {
            try {
                if (canvas != null)
                    if (surface.isValid())
                        surface.unlockCanvasAndPost(canvas);
            } catch (Exception e) { }
        }
    }

    /**
     * Height comes before width in the arguments. With not_match_higth_with false, both axes use
     * newHeight/height, which keeps the aspect ratio, so 640x480 with newHeight 240 becomes
     * 320x240. Rotation is applied before scaling, and any failure returns null.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth, int rotation, boolean not_match_higth_with, boolean filter) {
        if (bm == null) return null;
        try {
            int width = bm.getWidth();
            int height = bm.getHeight();
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            Matrix matrix = new Matrix();
            if (rotation != 0) {
                matrix.postRotate(rotation);
                if (not_match_higth_with) matrix.postScale(scaleWidth, scaleHeight);
                else matrix.postScale(scaleHeight, scaleHeight);
            } else {
                if (not_match_higth_with) matrix.postScale(scaleWidth, scaleHeight);
                else matrix.postScale(scaleHeight, scaleHeight);
            }
            return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, filter);
        } catch (Exception eu) { }
        return null;
    }

    public static Bitmap get_bmp_from_yuy2(byte[] data_buffer_in, int width_in_frame, int height_in_frame, int format_in_frame, int left, int top, int w, int h) {
        if (data_buffer_in == null) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A quality of -1 makes make_jpeg_from_buffer fall back to 85, and only the region left,
        // top, w, h is compressed.
        make_jpeg_from_buffer(data_buffer_in, baos, width_in_frame, height_in_frame, format_in_frame, left, top, w, h, -1/*качество по умолчанию 85*/);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ApiHelper.setOutConfig(ops, Bitmap.Config.RGB_565);
            return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size(), ops);
        } else {
            return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
        }


    }

    /**
     * Decodes the first size bytes, then crops to w by h at left, top. A failed decode, or a crop
     * outside the decoded bitmap, throws inside the try and yields null.
     */
    public static Bitmap get_bmp_from_jpeg(byte[] mjpeg_data, int size, int left, int top, int w, int h) {
        if (mjpeg_data == null) return null;
        Bitmap bmp = null;
        try {
            Bitmap bmp_src = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                BitmapFactory.Options ops = new BitmapFactory.Options();
                ApiHelper.setOutConfig(ops, Bitmap.Config.RGB_565);
                bmp_src = BitmapFactory.decodeByteArray(mjpeg_data, 0, size, ops);
            } else {
                bmp_src = BitmapFactory.decodeByteArray(mjpeg_data, 0, size);
            }
             bmp = Bitmap.createBitmap(bmp_src, left, top, w, h);
        }catch (Exception  e){}
    return bmp;
    }

    /**
     * @param mVideodata_buffer_in данные из  bufferinfo
     * @param dest                 поток для записи результата конвертации
     * @param left                 угол отрезания по оси x
     * @param top                  угол отрезания по оси y
     * @param w                    установка ширины
     * @param h                    установка высоты
     * @param quality              качество JPEG, 0 и меньше = 85
     * @return true, если сжатие прошло успешно
     */
    public static boolean make_jpeg_from_buffer(byte[] mVideodata_buffer_in, ByteArrayOutputStream dest,  int width_in_frame, int height_in_frame, int format_in_frame, int left, int top, int w, int h, int quality) {
        if (mVideodata_buffer_in == null) return false;
        boolean result = false;
        // The YuvImage is built outside the try, so a format other than NV21 or YUY2 throws to the
        // caller instead of returning false.
        YuvImage image_in_Jpeg = new YuvImage(mVideodata_buffer_in, format_in_frame, width_in_frame, height_in_frame, null);
        int q = quality;
        if (q <= 0) q = 85;
        Rect rt = new Rect(left, top, left + w, top + h);
        try {
            image_in_Jpeg.compressToJpeg(rt, q, dest);
            result = true;
        } catch (Exception eyy) {
            System.gc();
        }
        return result;

    }
    public static void do_sleep(int sleep_ms){
    try {
        // An interruption ends the sleep early and is swallowed, and Thread.sleep has already
        // cleared the interrupt status by then.
        Thread.sleep(sleep_ms);
    } catch (Exception eisn) {     }
}

    /**
     * Swaps each byte pair in the first len bytes, so {1,2,3,4} becomes {2,1,4,3}. len must be
     * even and fit both arrays. buffer must not be mData itself, because then both bytes of a pair
     * would end up holding the second byte.
     */
    public static byte[] InverseBuffer(byte[] mData, byte[] buffer, int len){
        if(buffer == null) buffer = new byte[mData.length];
        int i=0, n=0;
        for(;i<len; i+=2,n+=2) {
            buffer[i]   = mData[n+1];
            buffer[i+1] = mData[n];
        }
        return buffer;
    }

    /**
     * The Y plane is copied as is, then chroma is interleaved as V,U pairs taken from I420's U
     * plane, which starts at width*height, and its V plane, which starts a quarter of that later.
     * For a 4x2 frame, bytes 8-11 become V0,U0,V1,U1.
     */
    public static byte[] I420toNV21(byte[] mVideodata_buffer_in, byte[] buffer, int width, int height) {//nv21 not inverted
        if (buffer == null) buffer = new byte[mVideodata_buffer_in.length];
        int size = width * height;
        int uSrc = size;
        System.arraycopy(mVideodata_buffer_in, 0, buffer, 0, size); // Y
        int uPos = size;
        int vPos = size + size / 4;
        for (int i = 0; i < size / 4; i++) {
            buffer[uPos++] = mVideodata_buffer_in[vPos++]; // Cr (V)
            buffer[uPos++] = mVideodata_buffer_in[uSrc++]; // Cb (U)
        }
        return buffer;
    }

    /**
     * Returns a rect inset equally from opposite edges of the surface. On a 1920x1080 surface, a
     * 640x480 source gives (640,300,1280,780) without fullscreen. With fullscreen, the width is
     * scaled to the surface height times 1.1, here 1584, giving (168,0,1752,1080). Negative insets
     * are clamped to 0.
     */
    static public Rect centering_rect_in_surface(int w_video_srs, int h_video_src, int widthSurface, int heightSurface, boolean fullscreen){
        int picture_x=0,picture_y=0;
        Rect vvideo=new Rect(0,0,widthSurface,heightSurface);
        float ratio = 1.1F;
        if (widthSurface > heightSurface) {
            if (fullscreen == false) picture_y = (heightSurface - h_video_src) / 2;
            else w_video_srs = (int) (w_video_srs * heightSurface * ratio / h_video_src);
            picture_x = (widthSurface - w_video_srs) / 2;
        } else {
            if (fullscreen == false) picture_x = (widthSurface - w_video_srs) / 2;
            else h_video_src = (int) (h_video_src * widthSurface * ratio / w_video_srs);
            picture_y = (heightSurface - h_video_src) / 2;
        }
        if (picture_x < 0) picture_x = 0;
        if (picture_y < 0) picture_y = 0;
        vvideo.set(picture_x, picture_y, widthSurface - picture_x, heightSurface - picture_y);
        err=0;
        return vvideo;
    };
/**
 * Splits val_int into the quotient and remainder of div_in. A div_in of 0 yields an empty string,
 * and 5 over 1000 is padded to three digits, giving 0.005.
 */
public static String get_float_from_multi_coeff(int div_in,  int val_int ){
String result="";
if(div_in==0) return result;
int aft_z=val_int%div_in;
int before_z=val_int/div_in;
// The fraction has as many digits as div_in - 1, so 1205 over 100 gives "12.05".
if(div_in!=1) result= before_z + "."+String.format("%0" + String.valueOf(div_in - 1).length() + "d", aft_z);
else result= before_z + "";
if(before_z==0&&aft_z==0) result= "0";
    return result;

}

    /**
     * Returns the text after the last occurrence of either character. It returns the whole string
     * when neither occurs, an empty string when one is the last character, and null for null; for
     * example, 'a/b.c' with '.' gives 'c'.
     */
    public static String scan_to_first_symbol_from_end(String mode, char symb_a,char symb_b){
        if(mode==null)return null;
        int dot_position=-1;
        int size=mode.length();
        if(size>0)
            for (int i = size-1; i >=0; i--) {
                if(mode.charAt(i) ==symb_a){dot_position=i;break;}
                if(mode.charAt(i) ==symb_b){dot_position=i;break;}
            }
        String mode_cut=mode;
        if(dot_position!=-1) try {mode_cut=mode.substring(dot_position+1,size);}  catch (Exception e){}
        return mode_cut;// нашел последнюю точку
    }
    public static String Get_ext_file_name_only( String path_a_or_b) {//app/documentf/kk.txt to ".txt"
        String result=null;
        try {
            // A null path gives null here, so the method returns null. For 'a.tar.gz' the result
            // is '.gz', because only the last dot counts.
            String file_name=  scan_to_first_symbol_from_end(path_a_or_b, '/', '/');
        if(file_name!=null) {
            // Taken from the file's name alone; a name without a dot has no extension.
            String file_ext =scan_to_first_symbol_from_end(file_name, '.', '.');
            result=file_name.indexOf('.')<0 ? "" : "."+file_ext;

            }
        } catch (Exception ee){}
        return result;
    }
    public static String Get_file_name_only(String path_a_or_b){//app/documentf/kk.txt to kk
        String result=null;
        String no_dire_path=null;
        try {
            no_dire_path=  scan_to_first_symbol_from_end(path_a_or_b,'/','/');
        if(no_dire_path!=null) {
            // The extension is found from the whole path, and its dot-prefixed form is split away
            // from the bare name, so 'app/documentf/kk.txt' leaves 'kk'.
            String[] name_parts = no_dire_path.split(java.util.regex.Pattern.quote("."+ scan_to_first_symbol_from_end(path_a_or_b,'.','.')));
            if (name_parts.length > 0) result = name_parts[0];
        }
            if(result!=null){
                String[] result_splitted= result.split(AA.propusk_beetw_time_and_duration);
                if(result_splitted.length>0){
                    result=result_splitted[0];
                }
            }
            if(result!=null){
                result=result.replaceAll(AA.propusk_beetw_time_and_duration," ");
                // Runs of two or three spaces collapse to one before each remaining space becomes
                // an underscore, so 'a  b' ends as 'a_b'.
                result=result.replaceAll("   "," ");
                result=result.replaceAll("  "," ");
                result=result.replaceAll(" ","_");
            }
            if(result==null)result=""+ System.currentTimeMillis();
        }catch (Exception eu){}
        return result;
    }

    // заполняет 256 байт таблицы логарифмической кривой контраста
    public static void set_look_up_table(byte lookuppp[], int contrast_not_zero){
        try {
            int dt = 255;
            // The arithmetic stays integer until the assignment. Contrast 30 gives ttms 10 and
            // a_raw 2550/100 = 25, so a2 is 25 and b2 is 230.
            int ttms = contrast_not_zero / 3;
            if (ttms == 0) ttms = 1;
            double a_raw = ttms * dt / 100;
            double a2 = a_raw;
            if (a2 < 2.00f) a2 = 2.00f;
            double b2 = dt - a_raw;
            // At high contrast the bounds cross. For example, contrast 153 gives a_raw 130 and b2
            // 125, so a2 moves to 115 to keep a range for the curve.
            if (a2 >= b2) a2 = b2 - 10.00f;
            double px;
            double tmpx;

            for (int ij = 0; ij <= 255; ij += 1) {
                px = ij;
                if (px < a2) px = a2;
                if (px > b2) px = b2;
                // Inputs at or below a2 map to 0, inputs at or above b2 map to 255, and inputs
                // between follow a log curve. With a2 25 and b2 230, input 76 gives 255*0.501,
                // stored as 127.
                tmpx = dt * (Math.log10(px) - Math.log10(a2)) / (Math.log10(b2) - Math.log10(a2));
                int val;
                if (tmpx <= dt && tmpx >= 0) val = (int) tmpx & 255;
                else if (tmpx > dt) val = dt & 255;
                else val = 0;
                if (val < 0) val = 0;
                if (val > 255) val = 255;
                // lookuppp needs 256 entries; with a shorter array the exception is swallowed and
                // the table is left partly filled.
                lookuppp[ij] = (byte) val;
            }
        }catch (Exception noychh){}
    }

}

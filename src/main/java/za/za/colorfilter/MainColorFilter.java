/*
 * Turns an 8-bit grey frame into a colored image. invoke_histogram samples the frame into a 32-bin
 * histogram and has FindClusters cluster it. When use_CameraService is off, it also builds the
 * color table and writes every pixel through it into the int buffer of RGBBuffers. generate_bmp
 * then copies that buffer into a Bitmap. check_can_invoke throttles frames to
 * inter_frame_delay_ms, and post_mess routes errors and statistics to NewCam.postmes.
 */
package za.za.colorfilter;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

import za.za.core.AA;
import za.za.core.NewCam;

public class MainColorFilter {
    NewCam newCam;
    String str_test;
    FindClusters findClustersClass = null;
    int cur_width_frame;
    int cur_height_frame;
    int inter_frame_delay_ms;
    long start_tick;
    long start_tick_test;
    public RGBBuffers rgb_Buffers;

    final int Use_Test_Mode = 0;
    /**
     * Levels per histogram bin: 256 / 8 = 32 bins.
     */
    int kvant_br = 8;
    final int Minimal_Resolution_frame_width = 320;
    final int Period_show_diagnostic_ms = 4000;
    final int Grey_range = 256;

public  MainColorFilter(NewCam newCam0, int cur_width_frame0, int cur_height_frame0, int inter_frame_delay_ms0)
{
    cur_width_frame = cur_width_frame0;
    cur_height_frame = cur_height_frame0;
newCam = newCam0;
inter_frame_delay_ms = inter_frame_delay_ms0;

// Allocates hist_arr256, which invoke_histogram clears and fills on every call.
prepaire();

start_tick = start_tick_test = System.currentTimeMillis();

     rgb_Buffers = new RGBBuffers(this, cur_width_frame, cur_height_frame);

     try {
findClustersClass = new FindClusters( this, Grey_range, kvant_br, Use_Test_Mode);
} catch (Exception e) {
    str_test = e.toString();
    post_mess(str_test);
}
}
    int len_of_hist;

    private void prepaire(){
        hist_arr256 = new int [len_of_hist = Grey_range / kvant_br];
    }
    private void clear_data(){
        for(int i = 0; i < hist_arr256.length; i++)
                hist_arr256[i] = 0;
    }

    int[] hist_arr256;
private int get_cn_pass_pix(int width){
    // Sampling step: width 1280 gives 4, so every 4th pixel of every 4th row is read; widths under
    // 320 give 0, raised to 1.
    int cn_pass_pix = width / Minimal_Resolution_frame_width;
    if(cn_pass_pix <= 0)
        cn_pass_pix = 1;
    return cn_pass_pix;
}

    public String invoke_histogram(int minx0, int miny0, int maxx0, int maxy0, byte[] PixArr8bits){

        // Cleared first, so a null frame returns null with an empty histogram.
        clear_data();
        if (PixArr8bits == null)
            return null;
        int w = cur_width_frame, h = cur_height_frame;
        final int cn_pass_pix = get_cn_pass_pix(w);
        try {
            final int height = h / cn_pass_pix;
            final int width = w / cn_pass_pix;         //part of pixels to read data from RAM
            // Each outer step skips cn_pass_pix whole rows. Example: a 1280 × 720 frame with step
            // 4 reads 180 rows of 320 samples.
            int rowPadding = cur_width_frame * cn_pass_pix;
            int offset_pos = 0;
            int i = 0, j = 0;

            for (i = 0; i < height; ++i) {
                int pos = offset_pos;
                for (j = 0; j < width; ++j) {
                    int v = PixArr8bits[pos];
                    // Masking turns the signed byte into 0 to 255, so dividing by kvant_br gives
                    // bins 0 to 31.
                    v &= 0x000000ff;
                    if (v < 0)
                        v = 0;
                    if (v > 255)
                        v = 255;

                    v /= kvant_br;
                    hist_arr256[v]++;
                    pos += cn_pass_pix;
                }
                offset_pos += rowPadding;
            }
        } catch (Exception exmupsupin) {
            String gg = exmupsupin.toString();
            post_mess(gg);
        }
        String s = null;


        if (findClustersClass != null)
        {
            findClustersClass.processHistogram(hist_arr256);
        }
        // The lookup table and colored image are built only when use_CameraService is off, and
        // only with the clusters there.
        if (!newCam.aObj.use_CameraService && findClustersClass != null) {
            findClustersClass.fill_color_LookupTable();
                fill_32bit_from_bw_buffer(PixArr8bits);
        }
        return s;
    } // end method

/**
 * Posts cluster statistics at most once every 4000 ms.
 */
private void check_show_diagnostic(){
    long update_tick = System.currentTimeMillis();
         long dt = update_tick - start_tick_test;
        if (dt > Period_show_diagnostic_ms) {
            start_tick_test = update_tick;


    if(findClustersClass != null)
    {
        str_test = findClustersClass.main_get_statistic();
        post_mess(str_test);
    }
   }
}
    public void post_mess(String message){
        newCam.postmes(AA.mes_motion_detected_changed, -1, -1, 0, 0,
              message, "", 100, null);
    }

    /**
     * Writes width × height pixels from index 0, row by row, so pixels must hold at least that
     * many bytes. Exceptions are swallowed, which can leave a partly written frame.
     */
    private void fill_32bit_from_bw_buffer(byte pixels[]){

         if(rgb_Buffers == null)
             return;
         if(findClustersClass == null)
             return;
        RGBtype[] LookupTable = findClustersClass.LookupTable;

        if (LookupTable == null) {
            return;
        }
        try {
            IntBuffer buf_32bit = rgb_Buffers.intBuffer;
            // clear, not only position 0: a flip before this frame may have left a lower limit.
            buf_32bit.clear();
            int minx = 0;
            int miny = 0;
            int maxx = cur_width_frame;
            int maxy = cur_height_frame;
            int offset_pos = 0;
            int i = 0;
            for(i = miny; i < maxy; i++){
                int pos = offset_pos;
                for(int j = minx; j < maxx; j++){
                        int v = 0xff & pixels[pos];
                        if(v < 0) v = 0;
                        if(v > 255) v = 255;
                        RGBtype myRGB = LookupTable[v];
                        // opaque ARGB pixel
                        int temp = myRGB.r + myRGB.g * 256 + myRGB.b * 65536 + ((255) * 16777216);
                        buf_32bit.put(temp);
                        pos++;
                }
                offset_pos += cur_width_frame;
            }
   } catch (Exception ertyer) {
   }
    }//of method

    public boolean check_can_invoke(){
        long update_tick = System.currentTimeMillis ();
        long delta_t = update_tick - start_tick;
        // start_tick moves only when a call is allowed, so refused calls don't push back the next
        // allowed frame.
        boolean can_invoke = delta_t > inter_frame_delay_ms;
        if(can_invoke)
            start_tick  = update_tick;
        return can_invoke;
    }

    public Bitmap generate_bmp(){
        // Copies whatever fill_32bit_from_bw_buffer last wrote, so it belongs after
        // invoke_histogram on the same frame.
        return rgb_Buffers.get_bmp();
    }

    }

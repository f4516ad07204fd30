/*
 * Detects motion in a stream of grayscale frames on its own handler thread. Each frame is
 * subsampled and turned into an integral image, then into a grid of overlapping 7x7 block sums.
 * That grid is compared with the previous frame's grid, and cells whose summed brightness rose or
 * fell past a threshold are marked. Marked cells are grouped row by row into segments, areas and
 * super areas. The large super areas are sorted by size, and their bounding rectangles are matched
 * to tracked paths, which raise motion_detected once they last long enough. The heaps are reused
 * across frames, and two block-sum grids take turns as current and previous.
 */
package net.zenlalix.android_camera;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.zenlalix.encoder.Logs;

public class DtcClas {

    /**
     * Side of the square block summed per grid cell, so each cell covers 49 pixels of the
     * subsampled frame.
     */
    int block_size_pix = 7;
    /**
     * Number of block-sum grids kept; slots 0 and 1 take turns as newest and previous frame.
     */
    int NUMBER_OF_MATRIX = 2;
    /**
     * Distance in pixels between neighbouring block origins; with blocks of 7, neighbouring cells
     * overlap by 4 pixels.
     */
    int step_for_Summa_Matrix_pix = 3;

    /**
     * Average per-pixel change, on the 0-255 scale, that a block must exceed before its cell is
     * marked; it is scaled by 49 in fill_delta_from_2_summa_matrix_IfCan.
     */
    int min_brit_change_for_dtc_recognition_0_255 = 30;
    /**
     * Super areas whose get_square() is below this are left out of List_of_super_areas.
     */
    int MIN_sum_of_pix_IN_SUPER_AREA = 3;
    public static int MAX_SUPER_REGIONS_TO_VIEW = 4;
    /**
     * Static, so setup_DTC_params on any instance changes the duration used by every instance.
     */
    static int DTC_MIN_DURATUIN_ms;
    /**
     * Tolerance handed to check_connected_to_Rectangle when a region is matched to a path.
     */
    static int DOPUSK_IN_PATH_CONNECTION = 1; //+/- от новых границ
    /**
     * Power of two by which the incoming frame is subsampled in both directions, set in
     * create_dtc_buffer.
     */
    int shr_dtc_frame;

    public int summa_matrix_width;
    public int summa_matrix_height;

    /**
     * Per-cell codes written to changes_image; any non-zero code marks a change, and cells with
     * different codes never join the same segment.
     */
    static final int CODE_NO_MOVING = 0;
    static final int CODE_decrease_brightness = 128;
    static final int CODE_increase_brightness = 255;

    public byte [] dtc_buf = null;
    public byte [] test_buf = null;
    public int frame_width;
    public int frame_height;

    Size dtc_FrameSize ;
    Context mcontext;
    int WIDTH,HEIGHT;
    int[]   integral_image = null;
    /**
     * One code per grid cell, stored row by row with summa_matrix_width cells per row.
     */
    public byte[] changes_image = null;
    /**
     * Indices into superAreaHeap of the super areas kept for this frame, largest sum_of_pixels
     * first.
     */
    public ArrayList<Integer> List_of_super_areas  = new ArrayList<>();
    int cn_income_frames;
    int detector_fps;
    /**
     * Set to 1 after a frame in which any path lasted past DTC_MIN_DURATUIN_ms, and reset to 0 at
     * the start of each path pass.
     */
    public int motion_detected = 0;

    Ut.TSumma_MatrixHeap summa_MatrixHeap = null;
    /**
     * Slot in summa_MatrixHeap that holds the newest grid; the other slot holds the previous
     * frame's grid.
     */
    int cur_index_of_summa_matrix = 0;
    Ut.TLineHeap   lineHeap;
    Ut.TAreaHeap   areaHeap;
    Ut.TSuperAreaHeap  superAreaHeap;
    int max_square_statistics = 0;
    Ut.TPathHeap pathHeap;
    HandlerThread mBackgroundThread = null;
    Handler mBackgroundHandler = null;

    /**
     * Set and cleared on the background thread around each frame; check_dtc reads it to skip new
     * frames while one is still being processed.
     */
    boolean dtc_busy = false;
    static int err;
    long now_tick = 0;
    long start_dtc_tick = 0;

    Runnable callback_after_detector_runn = null;

    /**
     * Buffers are sized from w and h, which must match the full frames passed in later. The
     * background thread starts last, so frames can be queued once the constructor returns.
     */
    public DtcClas(Context mcontext, int w, int h, int detector_fps, int param_idx, Runnable callback_after_detector_runn) {
        this.mcontext = mcontext;
        WIDTH = w;
        HEIGHT = h;
        this.detector_fps = detector_fps;
        this.callback_after_detector_runn = callback_after_detector_runn;
        dtc_FrameSize = create_dtc_buffer();
        frame_width = dtc_FrameSize.getWidth();
        frame_height = dtc_FrameSize.getHeight();
        integral_image = new int [frame_width*frame_height];
        create_work_buffers();
        cn_income_frames = 0;
        setup_DTC_params(param_idx);
        startBackgroundThread();
    }

    public void setup_DTC_params(int param_idx) {
        DtcClas.DTC_MIN_DURATUIN_ms = DtcClas.get_DTC_permanent_duration_ms(param_idx);
    }

    public void Free_detector() {
        stopBackgroundThread();
    }

    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("dtc__Background" + System.currentTimeMillis());
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }
    /**
     * Queues a frame for the background thread and returns at once. The array itself is kept, not
     * copied, so the caller should not refill it until the frame has been processed. Call only
     * between construction and Free_detector, while the handler exists.
     */
    public void invoke_detector(byte[] frame_bytes) {
        DtcHandler run_dtc = new DtcHandler(frame_bytes);
        mBackgroundHandler.post(run_dtc);
    }
    /**
     * The first call only records the time and returns false. Later calls return true at most once
     * per 1000/detector_fps ms, and only while no frame is being processed. With detector_fps 5
     * the interval is 200 ms: a call 150 ms after the last accepted one returns false, while one
     * at 210 ms returns true and restarts the interval. A detector_fps of 0 is replaced with 5
     * before dividing.
     */
    public boolean check_dtc() {
        now_tick = System.currentTimeMillis();
        if(start_dtc_tick==0) {
            start_dtc_tick = now_tick;
            return false;
        }
        boolean res = false;
        int delay;
        if(detector_fps==0) detector_fps =5;
        delay = 1000/detector_fps;
        if(now_tick - start_dtc_tick >delay && dtc_busy==false) {
            start_dtc_tick = now_tick;
            res = true;
        }
        return res;
    }

    /**
     * quitSafely lets messages that are already due run before the looper stops, and join waits
     * for the thread to end. No frame is therefore being processed once this returns; nothing
     * happens if the thread is already stopped.
     */
    private void stopBackgroundThread() {
        if(mBackgroundThread==null) return;
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
        } catch(Exception e) {
        }
        mBackgroundThread = null;
        mBackgroundHandler = null;
    }

    /**
     * Wraps one frame so it can be posted to the background handler; exceptions from processing
     * are caught here and do not propagate out of the handler thread's loop.
     */
    private class DtcHandler implements Runnable {
        byte[] bw_buf = null;
        DtcHandler(byte[] buf){
            bw_buf = buf;
        }
        @Override
        public void run() {
            try {
                push_new_bw_frame(bw_buf);
            } catch(Exception e) {
            }
        }
    }



    /**
     * Runs the whole pipeline for one full-size frame. It clears the heaps, subsamples the frame,
     * and builds the integral image and block sums into the older grid slot. It then compares the
     * two grids and updates regions and paths. Returns -1 on the first frame, when no previous
     * grid exists and no regions are recognized, and 1 otherwise. The callback runs on the
     * background thread before dtc_busy is cleared.
     */
    public int push_new_bw_frame(byte[] bw_buf) {
        dtc_busy = true;
        long start_ms = System.currentTimeMillis();
        lineHeap.clear();
        areaHeap.clear();
        superAreaHeap.clear();
        Fill_dtcBuf(bw_buf, dtc_buf);

        calculate_integral_image(integral_image, dtc_buf, frame_width, frame_height, on_error_integral_image_run);

        err=0;
        // Toggles between 0 and 1, so the grid about to be overwritten is the one from two frames
        // ago, and the previous frame's grid survives for comparison.
        cur_index_of_summa_matrix = (1-cur_index_of_summa_matrix);
        int[] summa_matrix = summa_MatrixHeap.matrix[cur_index_of_summa_matrix];
        calculate_Summa_Matrix(integral_image,frame_width,frame_height,block_size_pix,step_for_Summa_Matrix_pix,summa_matrix,
                               summa_matrix_width,summa_matrix_height);
        cn_income_frames++;
        int res = fill_delta_from_2_summa_matrix_IfCan();//==-1 недостаточно кадров
        if(res!=-1) {
            recognize_super_regions(changes_image, summa_matrix_width, summa_matrix_height);
        }
        // Runs even when res is -1, with no regions recognized in this frame.
        analyze_super_regions();
        find_paths_from_super_regions();
        if(callback_after_detector_runn!=null) callback_after_detector_runn.run();
        dtc_busy = false;
        int real_dtc_spend_ms = (int)(System.currentTimeMillis()-start_ms);
        // Slowest single frame so far, in milliseconds.
        max_process_frame_ms =  Math.max(max_process_frame_ms,real_dtc_spend_ms);
        return res;
    }

    public  int max_process_frame_ms = 0;
    final Runnable on_error_integral_image_run = new Runnable() {
        @Override
        public void run() {
            Logs.save2(1); }
    };

    /**
     * The grid size follows from how many 7-pixel blocks fit at a step of 3, minus one. For a
     * 640x360 subsampled frame this gives (640-7)/3-1 = 210 columns and (360-7)/3-1 = 116 rows,
     * and the last block, starting at column 627, reaches pixel 634, inside the frame. Each heap
     * is sized for one entry per cell, and the path heap for twice that.
     */
    private void create_work_buffers() {
        summa_matrix_width = (frame_width - block_size_pix)/step_for_Summa_Matrix_pix -1;
        summa_matrix_height = (frame_height - block_size_pix)/step_for_Summa_Matrix_pix -1;
        summa_MatrixHeap = new Ut.TSumma_MatrixHeap(NUMBER_OF_MATRIX,summa_matrix_width,summa_matrix_height);

        int maximum_areas_count = summa_matrix_width*summa_matrix_height;
        test_buf = new byte[maximum_areas_count];
        changes_image =new byte[maximum_areas_count];

        lineHeap    = new Ut.TLineHeap(maximum_areas_count);
        areaHeap    = new Ut.TAreaHeap(maximum_areas_count);
        superAreaHeap   = new Ut.TSuperAreaHeap(maximum_areas_count);
        pathHeap    = new Ut.TPathHeap(maximum_areas_count*2);
    }


    /**
     * Chooses the subsampling shift from the frame height. Heights up to 288 keep full size, up to
     * 768 are halved, up to 1600 quartered and up to 2400 divided by 8; taller frames are divided
     * by 16. A 1280x720 frame uses shift 1 and gives a 640x360 buffer; widths not divisible by the
     * factor are truncated.
     */
    private Size create_dtc_buffer() {
        shr_dtc_frame = 4;
        if(HEIGHT<=288) {
            shr_dtc_frame = 0;
        }
        else if(HEIGHT<=768) {
            shr_dtc_frame = 1;
        }
        else if(HEIGHT<=1600) {
            shr_dtc_frame = 2;
        }
        else if(HEIGHT<=2400) {
            shr_dtc_frame = 3;
        }
        int a = 1<<shr_dtc_frame;
        int target_width  = WIDTH  /a;
        int target_height = HEIGHT /a;
        dtc_buf = new byte[target_width*target_height];
        return new Size(target_width,target_height);
    }
    // takes every step-th pixel of every step-th row of the full-size frame
    public void Fill_dtcBuf(byte[] bw_buf, byte[] dtc_buf) {
        int y,x,src_x,ofs=0,i=0;
        int step = 1<<shr_dtc_frame;
        // Offset from one sampled row to the next in the source: step rows of WIDTH bytes each, so
        // bw_buf must hold at least one byte per pixel of the WIDTH x HEIGHT frame.
        int sz= WIDTH<<shr_dtc_frame;
        int frame_width__ = frame_width;
        for(y=0;y<frame_height;y++)	{
            src_x=0;
            for(x=0;x<frame_width__;x++)	{
                dtc_buf[ofs++] = (byte)(bw_buf[i+src_x] & 0xFF);
                src_x+=step;
            }
            i+=  sz;
        }
    }

    /**
     * Each entry holds the sum of all pixels above and to the left, inclusive, computed as I[y][x]
     * = I[y-1][x] + I[y][x-1] - I[y-1][x-1] + p. For a 640x360 frame the largest sum is 255*230400
     * = 58,752,000, well inside an int. Any exception, such as one from a too-short buffer, is
     * handed to the error callback and leaves the image partly updated.
     */
    private void calculate_integral_image(int [] integral_image, byte[] bw_buf, int frame_width, int frame_height, Runnable on_error_integral_image) {
        try {
            Logs.save2(3);
            int i,j,ofs;
            int width = frame_width;
            int height= frame_height;
            integral_image[0] = bw_buf[0] & 0xFF;
            Logs.save2(3);
            //вычисление самой верхней строки окна
            for(i=1;i<width;i++)        {
                Logs.save2( i==1?2:1);
                integral_image[i] =  (bw_buf[i]&0xFF) + integral_image[i-1];
            }

            Logs.save2(-width);
            ofs = width;
            for(j=1;j<height;j++)        {
                int up_ofs = ofs - width;
                // first pixel of the row only adds the value above it
                integral_image[ofs] =  (bw_buf[ofs]&0xFF)+ integral_image[up_ofs];
                for(i=1;i<width;i++)        {
                    integral_image[ofs + i] = integral_image[up_ofs + i] + integral_image[ofs + i - 1] - integral_image[up_ofs + i - 1] + (bw_buf[ofs + i] & 0xFF);
                }
                ofs += width;
            }

            Logs.save2(-6);
        }
        catch (Exception e) {
            if(on_error_integral_image!=null) on_error_integral_image.run();
        }
    }

    /**
     * Each cell gets the sum of a block_size x block_size square from four integral-image corners,
     * A+B-C-D. Because the integral image is inclusive, the square covers rows y*step+1 to
     * y*step+block_size and the same range of columns, so a block of 7 sums exactly 49 pixels.
     */
    private void calculate_Summa_Matrix(int []integral_image, int frame_width, int frame_height, int block_size, int step_for_Summa_Matrix, int [] summa_matrix, int summa_matrix_width, int summa_matrix_height)    {
        int x,y,x1;
        int y_width=0,x_start;
        int A,B,C,D;
        int step = step_for_Summa_Matrix;
        int y_ofs,box_ofs;
        // Moving one grid row down moves the block origin step rows down in the integral image.
        int offset_start_next_line = frame_width*step_for_Summa_Matrix;
        box_ofs = 0;
        for(y=0;y<summa_matrix_height;y++) { //y двигает блок
            y_ofs = y_width + (frame_width*block_size);
            x_start = 0;
            for(x=0;x<summa_matrix_width;x++)        {
                x1 = x_start+block_size;
                A   =   integral_image[y_ofs   + x1];
                B   =   integral_image[y_width + x_start];
                C   =   integral_image[y_ofs   + x_start];
                D   =   integral_image[y_width + x1];
                summa_matrix[ x  +box_ofs] = A+B-C-D;
                x_start+=step;
            }
            y_width+=offset_start_next_line;
            box_ofs+=summa_matrix_width;
        }
    }

    /**
     * Writes each cell's block mean as a byte, giving a grayscale image with one value per grid
     * cell; a sum of 4900 over 49 pixels yields 100. It reads the newest grid, so it shows the
     * last processed frame.
     */
    private void recovery_bw_from_Summa_Matrix(byte[] test_buf_) {
        int y, scr_ofs = 0,dst_ofs=0;
        int[] summa_matrix = summa_MatrixHeap.matrix[cur_index_of_summa_matrix];
        int w = summa_MatrixHeap.Matrix_width;
        int h = summa_MatrixHeap.Matrix_height;
        int n= block_size_pix*block_size_pix;
        int max_y=w*h;
        int mean;
        for(y=0;y<max_y;y++)	{
            mean= summa_matrix[y+scr_ofs] /n;
            test_buf_[dst_ofs + y]= (byte)(mean&0xFF);
        }
    }


    /**
     * Marks each cell by comparing the newest grid with the previous one. The threshold is the
     * per-pixel change times the block area: 30*49 = 1470. A block whose mean rose from 100 to 140
     * (delta 1960) is marked 255, one that fell by 40 is marked 128, and a change of 20 (980)
     * leaves 0. Returns -1 without touching changes_image until two frames have arrived.
     */
    private int fill_delta_from_2_summa_matrix_IfCan() {
        if (cn_income_frames<2) {
            return -1;//ошибка вызова
        }
        int n= block_size_pix*block_size_pix;
        int array_size = summa_matrix_width*summa_matrix_height;
        int chan;
        int dn = min_brit_change_for_dtc_recognition_0_255 *n;
        int [] summa_matrix2  = summa_MatrixHeap.matrix[1-cur_index_of_summa_matrix];
        int [] summa_matrix1  = summa_MatrixHeap.matrix[cur_index_of_summa_matrix];
        int delta;
        for(int i=0;i<array_size;i++)    {
            delta = summa_matrix1[i]-summa_matrix2[i];
            if (delta > dn) {
                chan = CODE_increase_brightness;
            }
            else if (delta < -dn) { //тогда был объект, стал фон
                chan = CODE_decrease_brightness;
            }
            else {
                chan = 0;
            } //нет движения в смыле яркости точки - ни света ни тени

            changes_image[i] = (byte)(chan &0xFF);
        }
        return 1;
    }



    /**
     * Labels connected cells of equal non-zero code in a run-length pass. Each row is split into
     * segments, which are maximal runs of one code. A segment joins the area of the first
     * same-code segment directly above it that shares at least one column; otherwise it starts a
     * new area inside a new super area. Cells that touch only diagonally are not joined.
     */
    private void recognize_super_regions(byte[] binary_image, int width, int height) {
        Ut.TLineListArray curr_line_list = new Ut.TLineListArray(2);
        int idx=0;
        int curr_x_begin=0,curr_x_end=0,x , image_ofs;
        int y_width;
        Ut.TLineList lines_up_curr_y;
        int curr_line_ofs, area_idx;
        int curr_byte, previous_byte = 0, curr_max, previous_line_areas_count = 0, prw_line_area_index_of_area;
        boolean in_sub_line;
        lines_up_curr_y = null;
        y_width=0;
        for (int y = 0; y < height; y++)  {
            curr_max = width;
            in_sub_line = false;
            previous_byte=0;
            image_ofs = y_width;
            // Runs one step past the row end and reads a 0 there, so a segment reaching the last
            // column is still closed.
            for (x=0; x <=curr_max;x++,image_ofs++)        {
                curr_byte = x<curr_max?binary_image[image_ofs]&0xFF:0;
                // A value change opens a segment when none is open and closes it otherwise; a change
                // straight to another non-zero code opens the next segment at once.
                if (curr_byte != previous_byte) {
                    if (!in_sub_line)            {
                        in_sub_line = true;
                        curr_x_begin = x;
                    }
                    else {
                        in_sub_line = false;
                        curr_x_end= x-1;
                        curr_line_ofs = lineHeap.get_next_free_line_index();
                        if (previous_line_areas_count > 0) {
                            prw_line_area_index_of_area = check_connections_with_up_row(lines_up_curr_y, curr_x_begin, curr_x_end, previous_byte);
                        }
                        else {
                            prw_line_area_index_of_area = -1;
                        }
                        if (previous_line_areas_count == 0 || prw_line_area_index_of_area == -1) {
                            area_idx = areaHeap.get_next_free_area_index();
                            int super_area_index = superAreaHeap.get_next_free_super_area_index();
                            superAreaHeap.add_new_area_to_super_area(areaHeap,super_area_index,area_idx);
                        }
                        else {
                            area_idx = prw_line_area_index_of_area;
                        }
                        // x is one past the segment end, so a run over columns 4 to 6 has width 3.
                        int line_width = x-curr_x_begin;
                        lineHeap.add(area_idx,curr_line_ofs,previous_byte,y,curr_x_begin,curr_x_end,line_width);
                        areaHeap.add_new_line_to_area(area_idx,curr_line_ofs);
                        curr_line_list.add_line_to_list(idx, curr_line_ofs);
                        if (curr_byte != 0) {
                            in_sub_line = true;
                            curr_x_begin = x;
                        }
                    }
                }
                previous_byte = curr_byte;
            }
            // The list just filled becomes the row above for the next row, and the other list is
            // emptied to receive the next row.
            previous_line_areas_count = curr_line_list.getCount(idx);
            lines_up_curr_y = curr_line_list.get_list(idx);
            idx = 1 - idx;
            curr_line_list.clear(idx);
            y_width += width;
        }
    }

    /**
     * Scans the segments of the row above for ones with the same code whose column range overlaps
     * x1..x2, both ends inclusive. The first match gives the area returned. For each later match
     * from a different area in a different super area, both super-area indices are passed to
     * remove_all_areas. Returns -1 when nothing overlaps. For a segment over columns 5..9, a
     * segment above over 9..12 overlaps and one over 10..12 does not.
     */
    private int check_connections_with_up_row(Ut.TLineList up_lines, int x1, int x2, int log_e) {
        int area_idx_to_return=-1, super_area_index=-1;
        int max_list_lines = up_lines.getCount();
        for(int i=0; i<max_list_lines; i++)            {
            int line_index = up_lines.get_line_index(i);
            Ut.TLine line = lineHeap.get_Line(line_index);
            boolean has_interesction;
            boolean is_left = (line.brit!=log_e);
            boolean is_right = line.x2 < x1;
            boolean is_out = line.x1 > x2 ;
            has_interesction = !(is_left || is_right ||  is_out);
            if(has_interesction == false) {
                err = 0;
                continue;
            }
            if(is_out) { break;}
            if(area_idx_to_return==-1) {
                area_idx_to_return = line.index_of_area;
                super_area_index = areaHeap.get_area(area_idx_to_return).super_area_index;
            }
            else {
                int area_idx_to_removed = line.index_of_area;
                if (area_idx_to_removed != area_idx_to_return) {
                    int new_super_area_index = areaHeap.get_area(area_idx_to_removed).super_area_index;
                    if(super_area_index!=new_super_area_index)
                    superAreaHeap.remove_all_areas(areaHeap,super_area_index,new_super_area_index);
                }

            }
        }
        return area_idx_to_return;
    }

    /**
     * Rebuilds List_of_super_areas by feeding every line of every area in each super area to
     * process_the_line. Super areas with no areas are skipped, and those whose square reaches
     * MIN_sum_of_pix_IN_SUPER_AREA are kept. The kept list is sorted by sum_of_pixels, largest
     * first, with equal sums treated as equal.
     */
    private void analyze_super_regions() {
        List_of_super_areas.clear();
        int count = superAreaHeap.getCount();
        if(count==0) return;
        for(int i=0;i<count;i++) {
            Ut.TSuperArea super_area = superAreaHeap.get_super_area(i);
            ArrayList<Integer> sub_areas_list = super_area.List_of_areas;
            if(sub_areas_list.size()==0) {
                err = 0;//ошибка
                continue;
            }
            for(int area_idx=0;area_idx<sub_areas_list.size();area_idx++)    {
                int area_ofs = sub_areas_list.get(area_idx);
                Ut.TArea subarea = areaHeap.get_area(area_ofs);
                if(subarea.super_area_index!=i) {
                    err = 0;
                }
                ArrayList<Integer> lines_list = subarea.List_of_lines;
                for(int line_idx=0;line_idx<lines_list.size();line_idx++)    {
                    int line_ofs = lines_list.get(line_idx);
                    Ut.TLine line = lineHeap.get_Line(line_ofs);
                    super_area.process_the_line(line);
                }
            }
            int square = super_area.get_square();
            if(square>=MIN_sum_of_pix_IN_SUPER_AREA)
                List_of_super_areas.add(i);
        }
        Collections.sort(List_of_super_areas, new Comparator<Integer>() {
            @Override
            public int compare(Integer d1, Integer d2) {
                Ut.TSuperArea a1 = superAreaHeap.get_super_area(d1);
                Ut.TSuperArea a2 = superAreaHeap.get_super_area(d2);
                if (a1.sum_of_pixels == a2.sum_of_pixels) return 0;
                return (a1.sum_of_pixels < a2.sum_of_pixels) ? 1 : -1;
            }
        });
    }

    private void find_paths_from_super_regions222() {
        motion_detected = 1;
    }
    /**
     * Tracks regions across frames. Each path in use takes the first still-free listed region,
     * largest first, whose bounding rectangle it accepts within DOPUSK_IN_PATH_CONNECTION. The
     * path then records that rectangle and sets motion_detected once it has lasted past
     * DTC_MIN_DURATUIN_ms. Paths that found no region are freed, and each region still unclaimed
     * starts a new path. A region can feed at most one path per frame.
     */
    private void find_paths_from_super_regions() {
        motion_detected = 0;
        ArrayList<Integer> used_paths = pathHeap.used_list;
        Ut.TPath path;
        ArrayList<Integer> unused_list = new ArrayList<>();
        for(int y=0;y<used_paths.size();y++) {
            int path_idx = used_paths.get(y);
            path = pathHeap.get_Path(path_idx);
            boolean has_connection;
            has_connection = false;
            for(int region_idx=0;region_idx<List_of_super_areas.size();region_idx++) {
                int region_ofs = List_of_super_areas.get(region_idx);
                Ut.TSuperArea super_area = superAreaHeap.get_super_area(region_ofs);
                if(super_area.connected_to_path_index!=-1) {
                    continue;
                }
                Rect rect = super_area.get_gabarit_rect();
                has_connection = path.check_connected_to_Rectangle(rect,DOPUSK_IN_PATH_CONNECTION);
                if(has_connection==true) {
                    super_area.set_connected_path_index(path_idx);
                    path.set_last_gabarit(rect);
                    boolean yes = path.check_duration_is_longer_than(DTC_MIN_DURATUIN_ms);
                    if (yes == true) {
                        motion_detected = 1;
                        path.set_motion_detected(1);
                    }
                    break; // если даже DTC_MIN_DURATUIN_ms равно 0, то все равно по 1 зоне начинаем обнаружение, т.е. нет поиска на две зоны
                }
            }
            // Collected here and freed after the scan, so the walk over used_paths finishes before
            // any path is freed.
            if(has_connection==false) {
                unused_list.add(path_idx);
            }
        }
        for(int y=0;y<unused_list.size();y++) {
            int path_idx = unused_list.get(y);
            int new_free_path_index = pathHeap.free_Path(path_idx);
            if (new_free_path_index == -1) {
                err = 0;//если не нашел соотв id
            }
        }

        for(int region_idx=0;region_idx<List_of_super_areas.size();region_idx++) {
            int region_ofs = List_of_super_areas.get(region_idx);
            Ut.TSuperArea super_area = superAreaHeap.get_super_area(region_ofs);
            if(super_area.connected_to_path_index!=-1) {
                continue;// область уже подключена к своему пути
            }
            Rect rect = super_area.get_gabarit_rect();
            int new_path_index = pathHeap.get_next_free_Path_index();
            if(new_path_index==-1) {
                err = 0;//нет свободного пути
            }
            path = pathHeap.get_Path(new_path_index);
            path.set_last_gabarit(rect);
            super_area.set_connected_path_index(new_path_index);
        }
    }

    /**
     * Returns the last rectangle of each path marked with motion, in path order, at most
     * max_cn_rects_ of them. With a limit of 4, the fifth marked path raises cn_display to 5 and
     * stops the loop. Any exception while walking the paths ends the walk, and what was gathered
     * is returned.
     */
    public ArrayList<Rect> generate_list_of_super_areas_gabarit(int max_cn_rects_) {
        ArrayList<Rect> list = new ArrayList<>();
        ArrayList<Integer> list_paths  = pathHeap.used_list;
        if(list_paths==null) return list;
        int cn_display = 0;
        try {
            for (int i = 0; i < list_paths.size(); i++) {
                int path_index = list_paths.get(i);
                Ut.TPath path = pathHeap.get_Path(path_index);
                if (path.motion_is_detected != 1) { //если движение не зафиксировано
                    continue;
                }
                Rect rect = path.last_gabarit;// обвести пути для которых 'движение зафиксировано'
                cn_display++;
                if (cn_display > max_cn_rects_) {
                    break;
                }
                list.add(rect);
            }
        }
        catch (Exception e) {}
        return list;
    }

    /**
     * Returns bounding rectangles of the largest regions found in the last frame, up to
     * max_cn_rects_, whether or not any path shows motion.
     */
    public ArrayList<Rect> generate_list_of_super_areas_gabarit22222(int max_cn_rects_) {
        ArrayList<Rect> list = new ArrayList<>();
        int cnt = List_of_super_areas.size();
        int cnt2 = cnt<max_cn_rects_?cnt:max_cn_rects_;
        for(int i=0;i<cnt2;i++) {
            int region_ofs = List_of_super_areas.get(i);
            Ut.TSuperArea super_area = superAreaHeap.get_super_area(region_ofs);

            Rect rect = super_area.get_gabarit_rect();

            list.add(rect);
        }
        return list;
    }

    /**
     * Square of the region at this position in the sorted list, or -2 when the position is past
     * its end.
     */
    private int get_square(int index) {
        if(index>=List_of_super_areas.size()) return -2;
        int region_ofs = List_of_super_areas.get(index);
        Ut.TSuperArea super_area = superAreaHeap.get_super_area(region_ofs);
        int square = super_area.get_square();
        return square;
    }


    public String get_statistics() {
        String mot_s="";
        if(motion_detected==1) mot_s=" motion_detected";
        return "SuperR = "+List_of_super_areas.size()+mot_s;
    }


    /**
     * Maps the setting index to the minimum path duration: 0 gives 100 ms, 2 gives 1200 ms, 3
     * gives 2400 ms, and 1 or any other value gives 500 ms.
     */
    public static int get_DTC_permanent_duration_ms(int param_idx) {
        int duration_ms;
        switch (param_idx) {
            case 0: duration_ms=100; break;
            default: case 1: duration_ms=500; break;
            case 2: duration_ms=1200; break;
            case 3: duration_ms=2400; break;
        }
        return duration_ms;
    }
}

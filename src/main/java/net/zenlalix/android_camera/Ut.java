/*
 * Fixed-size pools of reusable objects that group horizontal pixel runs (TLine) into areas
 * (TArea), areas into super-areas (TSuperArea), and link super-areas to tracked paths (TPath).
 * Each heap builds all of its objects in the constructor and hands out integer indices, so objects
 * point to each other by index: a TLine stores its area index, a TArea its super-area index, and a
 * TSuperArea its path index. TLineHeap, TAreaHeap and TSuperAreaHeap are bump allocators that are
 * reset with clear. TPathHeap instead keeps explicit free and used lists, so a path stays
 * allocated across those resets until free_Path is called. TPath keeps the last bounding rectangle
 * and the start time of a tracked object, and it tests whether a new rectangle touches it.
 */
package net.zenlalix.android_camera;

import android.graphics.Rect;

import java.util.ArrayList;

//класс для организации всяких служебных функций вне основного потока данных, отдельно от вспомогательного
public class Ut {
    /**
     * Pool of cn TPath objects addressed by index; as long as callers pair
     * get_next_free_Path_index with free_Path, each index sits in exactly one of free_list and
     * used_list.
     */
    public static class TPathHeap{
        TPath [] path_arr;
        ArrayList<Integer> free_list;
        public ArrayList<Integer> used_list;
        int         cn_all_paths;

        TPathHeap(int cn){
            cn_all_paths = cn;
            path_arr                = new TPath[cn];
            for (int i=0; i<cn; i++){
                path_arr[i] = new TPath();
            }
            free_list           = new ArrayList<Integer>();
            // Indices are pushed in ascending order, so allocation starts from the end: with cn =
            // 3 the first calls return 2, then 1, then 0.
            for (int i=0; i<cn; i++){
                free_list.add(i);
            }
            used_list           = new ArrayList<Integer>();
        }

        /**
         * Pops the last free index and records it as used. Once all cn paths are taken it returns
         * -1, which callers must check before calling get_Path.
         */
        public int get_next_free_Path_index(){
            int res = -1;
            if(free_list.size() > 0){
                int last_index = free_list.size()-1;
                res = free_list.get(last_index);
                free_list.remove(last_index);
                used_list.add(res);
            }
            return res;
        }

        /**
         * Returns the index's former position in used_list, or -1 if it was not there. Either way,
         * the index is appended to free_list and its path is cleared, so the next allocation
         * returns this same index.
         */
        public int free_Path(int free_this_one){
            int used_index = used_list.indexOf(free_this_one);
            if(used_index != -1)
                used_list.remove(used_index);

            free_list.add(free_this_one);
            path_arr          [free_this_one].clear();
            return used_index;
        }

        /**
         * No bounds check: index must be in 0..cn-1, and the -1 from an exhausted heap throws
         * ArrayIndexOutOfBoundsException.
         */
        public TPath get_Path(int index){
            return path_arr[index];
        }

    }

    public static class TPath{
        long start_path_tick;
        public Rect last_gabarit;
        int cn_frames;

        public int motion_is_detected;

        TPath(){
            clear();
        }

        /**
         * After clear, last_gabarit is null, so check_connected_to_Rectangle returns false until
         * set_last_gabarit is called.
         */
        public void clear(){
            cn_frames = 0;
            start_path_tick = 0;
            last_gabarit = null;
            motion_is_detected = 0;
        }

        /**
         * The rectangle is copied, so later changes to the caller's Rect do not move the path. The
         * start time is taken only for the first rectangle after a clear, so durations count from
         * when the path began.
         */
        public void set_last_gabarit(Rect xgb){
            last_gabarit = new Rect(xgb);
            if(cn_frames == 0){
                start_path_tick = java.lang.System.currentTimeMillis();
            }
            cn_frames++;
        }

        public void set_motion_detected(int xx){
            motion_is_detected = xx;
        }


        /**
         * Compares the wall-clock milliseconds since the first set_last_gabarit with duration.
         * After a clear, start_path_tick is 0, so the delta equals the current time and any
         * realistic duration passes.
         */
        public boolean check_duration_is_longer_than(int duration){
            long tick = java.lang.System.currentTimeMillis();
            long delta = tick - start_path_tick;
            return delta >= duration;
        }

        /**
         * Tests whether gb overlaps last_gabarit or lies within delta_pix pixels of it on every
         * side; each of the four terms is an overlap that goes negative across a gap. Example:
         * last (10,10,20,20) and gb (25,12,30,18) give left 20, top 8, right -5, down 8; delta_pix
         * 5 passes, 4 fails.
         */
        public boolean check_connected_to_Rectangle(Rect gb, int delta_pix){
            if(last_gabarit == null)
                return false;

            int left, top, right, down;
            // A side of gb equal to -10 is not measured; its term becomes 0, which always
            // satisfies the test.
            if(gb.right != -10)
                left = -(last_gabarit.left - gb.right);
            else
                left = 0;

            if(gb.bottom != -10)
                top   = gb.bottom  - last_gabarit.top;
            else
                top = 0;

            if(gb.left != -10)
                right = -(gb.left - last_gabarit.right);
            else
                right = 0;

            if(gb.top != -10)
                down  = last_gabarit.bottom - gb.top;
            else
                down = 0;

            // The sign of delta_pix is ignored, and 0 requires the rectangles to touch or overlap.
            int minus_delta = -Math.abs(delta_pix);
            if((left  >= minus_delta) &&
               (top   >= minus_delta) &&
               (down  >= minus_delta) &&
               (right >= minus_delta)){
                    return true;
            }
            else{
                return false;
            }
        }
    }

    public static class TLineList
    {
        ArrayList<Integer> List;

        TLineList(){
            List = new ArrayList<Integer>();
            clear();
        }

        public void clear(){
            List.clear();
        }

        public void add_new_line_to_list( int line_index)
        {
            List.add(line_index);
        }

        public int getCount(){
            return List.size();
        }

        public int get_line_index(int position){
            return List.get(position);
        }

    }

    /**
     * Holds a fixed number len of TLineList objects chosen by index. clear ignores an out-of-range
     * index. In add_line_to_list and getCount, a negative index yields a null list and a
     * NullPointerException; get_list returns null for it. An index of len or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public static class TLineListArray{
        int arr_len;
        TLineList [] arr;

        TLineListArray(int len){
            arr_len = len;
            arr = new TLineList[len];
            for(int i = 0; i < len; i++){
                arr[i] = new TLineList();
            }
        }

        public void clear(int index){
            if((index < arr_len) && (index >= 0)){
                arr[index].clear();
            }
        }

        public void add_line_to_list(int index, int line_index){
            TLineList List = (index >= 0) ? arr[index] : null;
            List.add_new_line_to_list(line_index);
        }

        public int getCount(int index){
            TLineList List;

            if((index >= 0) && (index < arr_len)){
                List = arr[index];
            }
            else{
                List = null;
            }

            return List.getCount();
        }

        public TLineList get_list(int index){
            if(index >= 0){
                return arr[index];
            }
            else{
                return null;
            }
        }
    }

    //--------------------------------------------------------
    public static class TSuperArea {
        /**
         * Inclusive bounding box of the lines passed to process_the_line; -1 means not yet set.
         */
        public int xmax;
        public int ymax;
        public int xmin;
        public int ymin;

        /**
         * Path index given through set_connected_path_index; -1 after clear.
         */
        public int connected_to_path_index;
        public ArrayList<Integer> List_of_areas;
        /**
         * Holds the bounding-box area last computed by get_square, not a count of the lines'
         * pixels.
         */
        public int sum_of_pixels;

        TSuperArea(){
            List_of_areas = new ArrayList<Integer>();
            clear();
        }

        public void clear(){
            List_of_areas.clear();
            init_params();
        }

        private void init_params(){
            xmin = -1;
            ymin = -1;
            xmax = -1;
            ymax = -1;
            connected_to_path_index = -1;
            sum_of_pixels = 0;
        }

        /**
         * Area of the inclusive box, stored in sum_of_pixels: xmin 2, xmax 5, ymin 1, ymax 3 gives
         * 4 * 3 = 12. With all bounds still -1 the result is 1.
         */
        public int get_square(){
           sum_of_pixels = (xmax - xmin + 1) * (ymax - ymin + 1);
           return sum_of_pixels ;
        }

        /**
         * Passes the inclusive bounds straight through as left, top, right and bottom.
         */
        public Rect get_gabarit_rect(){
            return (new Rect(xmin, ymin, xmax, ymax));
        }

        /**
         * Widens the box to cover a run from x1 to x2 on row y. A negative bound counts as unset,
         * so the first line sets all four bounds.
         */
        public void process_the_line(TLine the_line){
            if((xmin < 0) || (xmin > the_line.x1)){
                xmin = the_line.x1;
            }
            if((ymin < 0) || (ymin > the_line.y)){
                ymin = the_line.y;
            }
            if((xmax < 0) || (xmax < the_line.x2)){
                xmax = the_line.x2;
            }
            if((ymax < 0) || (ymax < the_line.y)){
                ymax = the_line.y;
            }
        }

        public void set_connected_path_index(int new_path_index){
            connected_to_path_index = new_path_index;
        }

        public void  add(int new_area){
            List_of_areas.add(new_area);
        }

        public void delete(int del_area){
            //удалить элемент del_area из списка List_of_areas
            int index = List_of_areas.indexOf(del_area);
            if(index != -1)
                List_of_areas.remove(index);
        }

        /**
         * Appends every index of from, in order; indices already present are not filtered out.
         */
        public void addList(ArrayList<Integer> from){
            int cn = from.size();
            int xx;
            for(int i = 0; i < cn; i++){
                xx = from.get(i);
                List_of_areas.add(xx);
            }
        }

    }

    /**
     * Bump allocator over cn prebuilt super-areas: indices are handed out as 0, 1, 2 and so on
     * with no capacity check. clear resets only the super-areas handed out since the last clear.
     */
    public static class TSuperAreaHeap
    {
        int cn_all_super_areas;
        TSuperArea [] super_area_arr;
        int cn_real_super_areas;

        TSuperAreaHeap(int cn){
            cn_all_super_areas = cn;
            super_area_arr = new TSuperArea[cn];
            for(int i = 0; i < cn ; i++){
                super_area_arr[i] = new TSuperArea();
            }
            cn_real_super_areas = 0;
            clear();
        }

        public void clear(){
            for(int i = 0; i < cn_real_super_areas ; i++){
                super_area_arr[i].clear();
            }
            cn_real_super_areas = 0;
        }

        public int get_next_free_super_area_index(){
            int res;
            res = cn_real_super_areas;
            cn_real_super_areas++;
            return res;
        }

        /**
         * Updates both sides of the link: the super-area lists the area, and the area records the
         * super-area index.
         */
        public void add_new_area_to_super_area( TAreaHeap area_heap, int super_area_index, int area_index){
            super_area_arr[super_area_index].add(area_index);
            TArea a = area_heap.get_area(area_index);
            if(a != null) {
                a.set_index_super_area(super_area_index);
            }
        }

        /**
         * Only removes the area from the list; the area keeps its old super_area_index.
         */
        public void delete_area_from_super_area( int super_area_index, int area_index){
            super_area_arr[super_area_index].delete(area_index);
        }

        /**
         * Merges victm into base. Each moved area is first repointed to base, then the index list
         * is copied over, and finally victm is cleared, which also resets its bounds and path
         * index. victm's slot is still counted by getCount but stays empty.
         */
        public void remove_all_areas(TAreaHeap area_heap, int super_area_index_base, int super_area_index_victm){
            TSuperArea base  = super_area_arr[super_area_index_base];
            TSuperArea victm = super_area_arr[super_area_index_victm];
            int cn = victm.List_of_areas.size();
            ArrayList<Integer> src  = victm.List_of_areas;

            //сначала проставить переносимым областям их новый индекс
            TArea ar;
            int   xx;
            for(int i = 0; i< cn; i++){
                xx = src.get(i);
                ar = area_heap.get_area(xx);
                ar.set_index_super_area(super_area_index_base);
            }

            //перекинуть
            base.addList(src);

            //очистить теперь поглощенную суперобласть
            victm.clear();
        }

        public int getCount(){
            return cn_real_super_areas;
        }

        public TSuperArea get_super_area(int super_area_index){
            TSuperArea res;
            res = super_area_arr[super_area_index];
            return res;
        }

        public void set_rating(int super_area_index, int x){
            TSuperArea sp  = super_area_arr[super_area_index];
        }


    }

    //--------------------------------------------------------
    public static class TArea
    {
        public ArrayList<Integer> List_of_lines;
        public int super_area_index;

        TArea(){
            List_of_lines = new ArrayList<Integer>();
            super_area_index = -1;
            clear();
        }

        public void clear(){
            List_of_lines.clear();
        }

        public void add( int line_index)
        {
            List_of_lines.add(line_index);
        }

        public void set_index_super_area(int super_area_index){
            this.super_area_index = super_area_index;
        }
    }

    /**
     * Works like TSuperAreaHeap. clear empties the line lists of the areas handed out but leaves
     * their super_area_index unchanged.
     */
    public static class TAreaHeap
    {
        int cn_all_areas;
        TArea [] area_arr;
        int cn_real_areas;

        TAreaHeap(int cn){
            cn_all_areas = cn;
            area_arr = new TArea[cn];
            for(int i = 0; i < cn ; i++){
                area_arr[i] = new TArea();
            }
            cn_real_areas = 0;
            clear();
        }

        public void clear(){
            for(int i = 0; i < cn_real_areas ; i++){
                area_arr[i].clear();
            }
            cn_real_areas = 0;
        }

        public int get_next_free_area_index(){
            int res;
            res = cn_real_areas;
            cn_real_areas++;
            return res;
        }

        /**
         * Indices beyond the prebuilt capacity are ignored without notice; indices that were never
         * handed out but are within capacity are accepted.
         */
        public void add_new_line_to_area( int area_index,int line_index)
        {
            if((area_index < cn_all_areas) && (area_index >= 0)){
                area_arr[area_index].add(line_index);
            }
        }

        public TArea get_area(int area_index){
            TArea res;
            res = area_arr[area_index];
            return res;
        }


    }

    //--------------------------------------------------------
    public static class TLine {
        /**
         * One horizontal run on row y from x1 to x2 with length len and value brit, plus the area
         * it belongs to; brit is -1 until set_line.
         */
        public int brit;
        public int y;
        public int x1;
        public int x2;
        public int len;
        public int index_of_area = -1;

        TLine(){
            clear();
        }

        private void clear(){
            index_of_area = -1;
            brit = -1;
        }

        public void set_line( int br, int y, int x1, int x2, int len ){
            this.brit = br;
            this.y = y;
            this.x1 = x1;
            this.x2 = x2;
            this.len = len;
        }

        public void set_index_area( int x ) {
            index_of_area = x;
        }
    }

    /**
     * clear only resets the counter; old TLine contents remain until add overwrites every field of
     * the slot.
     */
    public static class TLineHeap
    {
        int cn_all_lines;
        TLine [] line_arr;
        int cn_real_lines;

        TLineHeap(int cn){
            cn_all_lines = cn;
            line_arr = new TLine[cn];
            for(int i = 0; i < cn ; i++){
                line_arr[i] = new TLine();
            }
            cn_real_lines = 0;
            clear();
        }

        public void clear(){
            cn_real_lines = 0;
        }

        public int get_next_free_line_index(){
            int res;
            res = cn_real_lines;
            cn_real_lines++;
            return res;
        }

        /**
         * Fills the slot in place and returns that same object, so no TLine is allocated per run.
         * line_index normally comes from get_next_free_line_index.
         */
        public TLine add(int index_of_area,
                         int line_index,
                         int brit, int y,
                         int x1,   int x2,
                         int len){
            TLine new_line = line_arr[line_index];
            new_line.set_line(brit, y, x1, x2, len);
            new_line.set_index_area(index_of_area);
            return new_line;
        }

        public TLine get_Line(int index){
            return line_arr[index];
        }

    }

    //********************************************************************************
    public static class TSumma_MatrixHeap{
        int cn_NUMBER_OF_MATRIX;
        int Matrix_width;
        int Matrix_height;
        int [][] matrix = null;

        /**
         * Allocates NUM_OF_M zero-filled flat int arrays of M_w * M_h elements each; for example,
         * 4, 640, 480 gives four arrays of 307200 ints.
         */
        TSumma_MatrixHeap(int NUM_OF_M, int M_w, int M_h)
        {
            Matrix_width  = M_w;
            Matrix_height = M_h;
            cn_NUMBER_OF_MATRIX = NUM_OF_M;
            matrix = new int [NUM_OF_M][];
            for(int i = 0; i < NUM_OF_M; i++){
                matrix[i] = new int [M_w * M_h];
            }
        }

    }

}

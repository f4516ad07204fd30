/*
 * Splits a brightness histogram into six adjacent bin ranges and turns them into a color lookup
 * table. setup_clusters starts with equal-width ranges. Each do_processHistogram pass computes
 * every range's weighted mean and moves every border to the midpoint between neighboring means.
 * fill_color_LookupTable then gives each of the 256 grey levels a color from its cluster's palette
 * entry. cluster_arr, real_num_clusters and all_sum_of_hist are shared between these steps, so
 * processHistogram must run before fill_color_LookupTable. Bins are grey levels divided by
 * kvant_brit.
 */
package za.za.colorfilter;

import za.za.core.MUR;

public class FindClusters {

    /**
     * Ordered left to right; each cluster stores only its right bin, and its left bin is the
     * previous right plus 1, or 0 for the first.
     */
    Cluster[] cluster_arr = null;
    int real_num_clusters;
    final int init_num_clusters = 6;   //initial number of clusters
    final int unsensitivity_br = 20;   //clusters whose means are closer than this brightness are merged
    int Num_Iterations_Hist = 6; //main Histogram Iteration Cycles value

    int all_sum_of_hist;
    int cn_show_statistics = 0;
    String str_test_1;   //statistics text for test mode
    String str_test_2;   //statistics text for test mode
    public RGBtype [] LookupTable;
    boolean need_update_cn_clusters = false;
    int Grey_range_orig;
    int my_Grey_range;  //number of histogram bins
    Cluster2Color  cluster2Color;
    int my_unsensitivity;
    MainColorFilter colorFilterClass;
    int kvant_brit;   /// (from 256 to my_Grey_range) it is instead quantum level
int len_of_hist;
int[] old_ClusterIndex_arr = null;

int useTestMode;
int Num_Iterations_Hist_Test_2 = 10;

    public FindClusters(MainColorFilter colorFilterClass0, int Grey_range0,
                        int kvant_brit0, int useTestMode_0)
    {
      colorFilterClass = colorFilterClass0;
      Grey_range_orig = Grey_range0;
      kvant_brit = kvant_brit0;
      // Example: 256 levels with kvant_brit 8 gives 32 bins, and my_unsensitivity becomes 20 / 8 =
      // 2 by integer division.
      my_Grey_range = Grey_range0 / kvant_brit;

       my_unsensitivity = unsensitivity_br / kvant_brit;

       this.len_of_hist = my_Grey_range;

        useTestMode = useTestMode_0;
                  // Sized by grey level, not by bin, so a pixel's raw value indexes it directly.
                  LookupTable = new RGBtype[Grey_range0];
                for (int i = 0; i < LookupTable.length; i++) {
                    LookupTable[i] = new RGBtype();
                }
          cluster2Color = new Cluster2Color();
    }

    public String main_get_statistic(){
        String s = str_test_1;

        // str_test_2 is added on its own line unless MUR.S_empty reports it empty.
        if(!MUR.S_empty(str_test_2)) {
            s += "\n";
          s += str_test_2;
        }
        return s;
    }

    /**
     * Builds "midpoints -> percentages": each midpoint is halfway from the previous right bin to
     * this one, scaled back to levels. Example: first right 5 gives (0 + 5) / 2 = 2, shown as 16.
     * Weights are integer percentages of all_sum_of_hist, or 0 for an empty histogram.
     */
    private String get_statistic(){  //used only when useTestMode == 1
        cn_show_statistics ++;
        int sum_len = 0;
        String s1 = "";
        for (int k = 0; k < real_num_clusters; k++)
        {
            Cluster v = cluster_arr[k];
            int m = (sum_len + v.right) / 2;
            s1 += m * kvant_brit;
            s1 += " ";
            sum_len = v.right;
        }
        s1 += " -> ";
        int max_len = 100; //percent
        for (int k = 0; k < real_num_clusters; k++)
        {
            Cluster v = cluster_arr[k];
            int m = (all_sum_of_hist != 0) ? v.weight * max_len / all_sum_of_hist : 0;
            s1 += m;
            s1 += " ";
        }
        return s1;
    }

    private void setup_clusters(){

        // Restarts from six clusters on every call, dropping the borders left by the previous
        // frame.
        real_num_clusters = init_num_clusters;  //6 clusters for all
        cluster_arr = new Cluster[real_num_clusters];

        for (int k = 0; k < real_num_clusters; k++)
                                         cluster_arr[k] = new Cluster();

        old_ClusterIndex_arr = new int [real_num_clusters];
        int maxXPlus1 = my_Grey_range;
        // Example with 32 bins: step 32 / 6 = 5 gives borders 5, 10, 15, 20, 25, and the last is
        // forced to 31, so it absorbs the 2 leftover bins.
        int right = maxXPlus1 / real_num_clusters;
        final int step = right;
        for (int i = 0; i < real_num_clusters; i++)
        {
            if(i == real_num_clusters - 1)
                right = maxXPlus1 - 1;
            cluster_arr[i].right = right;
            right += step;
        }
    }

    public void processHistogram(int[] hist_arr){
                main_processHistogram(hist_arr,  Num_Iterations_Hist);
                if(useTestMode == 1){
                    str_test_1 = get_statistic();
                    str_test_2 = null;
                }
    }

    /**
     * hist_arr needs at least my_Grey_range entries, since borders reach my_Grey_range - 1.
     */
    public void main_processHistogram(int[] hist_arr, int num_iterations){
        setup_clusters();
        for(int k = 0; k < num_iterations; k++){
            do_processHistogram(hist_arr);
        }
    }

    public void do_processHistogram(int[] hist_arr){
                final int rn = my_Grey_range;
                final int cl = real_num_clusters;
                int sum = 0;
                all_sum_of_hist = 0;
                for (int k = 0; k < cl; k++)
                {

                    int left = (k > 0) ? cluster_arr[k - 1].right + 1 : 0;
                    int right = cluster_arr[k].right;
                    sum = 0;
                    int sum_x = 0;
                    int v = 0;
                                    // Example: bins 0 to 5 with 10 counts in bin 2 and 30 in bin 4
                                    // give sum 40 and sum_x 140, so the mean is bin 3.
                                    for(int i = left; i <= right; i++){
                                       v = hist_arr[i];
                                       sum += v;
                                       sum_x = sum_x + v * i;
                                    }
                                   // Integer division; an empty cluster keeps the middle of
                                   // its own range as its mean.
                                   int m = sum == 0 ? (left + right) / 2 : sum_x / sum;
                        cluster_arr[k].mean = m;
                    cluster_arr[k].weight = sum;
                                    // The total of all weights is the base for the percentages in
                                    // get_statistic.
                                    all_sum_of_hist += sum;
                }

                // move each border to the middle between neighbouring cluster means
                for(int k = 0; k < cl; k++)
                {
                     int m;
                            if(k == cl - 1)
                            {
                                // The last border stays pinned to the final bin, so the whole
                                // histogram is always covered.
                                m = rn - 1;
                            }
                            else
                                m = (cluster_arr[k].mean + cluster_arr[k + 1].mean) / 2;
cluster_arr[k].right = m;
                }
    }

    /**
     * Marks each cluster whose mean lies within my_unsensitivity of its left neighbor's mean. It
     * folds that cluster's right border and weight into the nearest kept cluster before it. Then
     * it moves the kept clusters, in order, to the front through old_ClusterIndex_arr. Kept means
     * are not recomputed, and any exception is reported through post_mess.
     */
    private void merge_Nearby_clustersIfCan(){

  try {
        final int len = real_num_clusters - 1;
         int old_index = 0;
        old_ClusterIndex_arr[old_index] = old_index;  //remain first

        cluster_arr[0].need_unite = false;

        old_index = 1;
                            for(int i = 0; i < len; i++){
                                 if(cluster_arr[i + 1].mean - cluster_arr[i].mean < my_unsensitivity)
                                    {
                                        cluster_arr[i + 1].need_unite = true;
                                    }
                                   else
                                    {
                                        cluster_arr[i + 1].need_unite = false;
                                        old_ClusterIndex_arr[old_index] = i + 1;
                                    old_index++;
                            }
                        }

                            // old_index counts kept clusters; if all are kept, nothing changes.
                            need_update_cn_clusters = (old_index != real_num_clusters);
                            if(!need_update_cn_clusters){
                                return;  //no update needed
                            }

                            for(int i = 1; i <= len; i++){
                                 if(cluster_arr[i].need_unite)
                                 {
                                    int k = i - 1;
                                    for( ;k >= 0; k--){
                                         if(!cluster_arr[k].need_unite)
                                                           break;
                                    }
                                    //k is -1 if no preceding cluster is kept; the exception is caught below
	                            	Cluster w = cluster_arr[k];
                                    w.right = cluster_arr[i].right;
                                    w.weight += cluster_arr[i].weight;
                                 }
                            }

	                        // Example: kept indices 0, 2, 3 put old clusters 0, 2, 3 into slots 0
	                        // to 2; later slots stay but lie beyond real_num_clusters.
	                        real_num_clusters = old_index;
                            for(int i = 0; i < real_num_clusters; i++){
                                   int k = old_ClusterIndex_arr[i];
                                   cluster_arr[i] = cluster_arr[k];
                            }
  }
  catch (Exception myex){
      String str_ex = myex.toString();
      colorFilterClass.post_mess(str_ex);
  }
    }

    /**
     * Cluster k gets palette entry k. Borders are scaled from bins back to levels, the right bin
     * included, and the last cluster runs to 256, so every level gets a color. Example: right bin 5
     * with kvant_brit 8 covers levels 0 to 47.
     */
    public void fill_color_LookupTable(){
        final int last = real_num_clusters - 1;
        int left = 0;
        for (int k = 0; k <= last; k++)
        {
            int right = (cluster_arr[k].right + 1) * kvant_brit;
            if(k == last)
                right = Grey_range_orig;
            // The palette must be chosen before the inner loop, because get_RGB_for_pixel reads
            // the range fields this call sets.
            cluster2Color.set_r1r2_g1g2_b1b2(k);
            for(int v = left; v < right; v++){
                // right is exclusive here, so the darkest level of each cluster starts exactly at
                // the range's start color.
                RGBtype w = cluster2Color.get_RGB_for_pixel(v, left, right, null);
                LookupTable[v].set_rgb(w);
            }
            left = right;
        }
    }
}  //end cl

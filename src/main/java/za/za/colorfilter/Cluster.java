package za.za.colorfilter;

public class Cluster {   //kind of cluster
/**
 * Inclusive upper bin index; the next cluster starts at right + 1.
 */
public  int right;   //right border of cluster
public  int weight;
public  int mean;
 //marks a cluster to be merged into the nearest preceding cluster that is kept
 public boolean need_unite = false;
 }

/*
 * Reports free storage in whole megabytes, either for the tree URI in
 * ExternalstorageClas.sd_card_uri through fstatvfs on an opened descriptor, or for a filesystem
 * path through StatFs. Each instance also starts its own HandlerThread and Handler in the
 * constructor, and stopBackgroundThread quits and joins that thread. get_free_mem is static,
 * writes to a local, and leaves the static free_mb field untouched.
 */
package za.za.core;

import am.am.archive.ExternalstorageClas;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.system.Os;
import android.system.StructStatVfs;

public class SpaceCleanerClas {
    HandlerThread mBackgroundThread = null;
    Handler mBackgroundHandler = null;
    Context mcontext;
    boolean yes_destroy = false;
    static float MEGABYTE = 1024L * 1024L;
    static int free_mb;
    static int Garanted_records_in_list = 3;
    static int cn_need_delete_in_time = 3;
    public static int cn_files_deleted;
String sd_folder;


    public SpaceCleanerClas(Context context) {
        mcontext = context;
        // The counter is static, so creating any instance resets it for every instance.
        cn_files_deleted = 0;
        startBackgroundThread();
    }


    private void stopBackgroundThread() {
        if (mBackgroundThread == null) return;
        // quitSafely lets messages already queued run before the looper stops, and join waits for
        // the thread to end; the nulled fields make a second call return at once.
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
        } catch (Exception e) {
        }
        mBackgroundThread = null;
        mBackgroundHandler = null;
    }

    private void startBackgroundThread() {
        try {
            mBackgroundThread = new HandlerThread("" + System.currentTimeMillis());
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        } catch (Exception e) {
        }
    }
    /**
     * dir_root is ignored when file_type is 1. A throw outside the descriptor block gives -1,
     * while a failure opening or reading the descriptor leaves both counts at 0 and gives 0.
     * Example: 1000 blocks of 4096 bytes is 4,096,000 bytes, which divided by 1,048,576 gives 3.9,
     * truncated to 3.
     */
    public static int get_free_mem(Context context,String dir_root,int file_type) {
        int free_mb = -1;
        try {
            long AvailableBlocks = 0;
            long blockSize = 0;
            if (file_type==1) {
                Uri uri_tree = ExternalstorageClas.sd_card_uri;
                Uri uri_doc = DocumentsContract.buildDocumentUriUsingTree(uri_tree, DocumentsContract.getTreeDocumentId(uri_tree));
                ParcelFileDescriptor pfd = null;
                try {
                    pfd = context.getContentResolver().openFileDescriptor(uri_doc, "r");
                    if (pfd != null) {
                        StructStatVfs stat = Os.fstatvfs(pfd.getFileDescriptor());
                        blockSize = stat.f_bsize;
                        AvailableBlocks = stat.f_bavail;
                        pfd.close();
                    }
                } catch (Exception e) { }
            }else {
                StatFs stat = new StatFs(dir_root);
                AvailableBlocks = stat.getAvailableBlocks();
                blockSize = stat.getBlockSize();
            }
            free_mb = (int) ((AvailableBlocks * blockSize) / MEGABYTE);
        } catch (Exception e) { }
        return free_mb;
    }
}

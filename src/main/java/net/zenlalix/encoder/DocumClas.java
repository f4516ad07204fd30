/*
 * Static helpers over the Storage Access Framework for the document tree whose URI is held in
 * ExternalstorageClas.sd_card_uri. get_file finds or creates a named subdirectory and creates a
 * new file inside it. get_fd opens such a DocumentFile as a raw FileDescriptor, and the remaining
 * helpers rename a file or read its size. err is static and shared by all callers.
 */
package net.zenlalix.encoder;

import am.am.archive.ExternalstorageClas;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.system.Os;

import androidx.documentfile.provider.DocumentFile;

import java.io.FileDescriptor;

public class DocumClas {
    public  static int err = 2;

    static String MI_JPEG = "image/jpeg";
    static String M_MP4   = "video/mp4";

    //------------------------------------------------
    public  static DocumentFile get_file(Context cnt,
                                         String directory_name,
                                         String filename,
                                         String mime_type){
        // Returns null if the directory or the file cannot be obtained, and exceptions are
        // swallowed. err ends at 4 on every path that reaches the end, including after an
        // exception, and at 0 when the directory cannot be created.
        err = 0;

        DocumentFile directory = null;
        DocumentFile res = null;

        try
        {
            DocumentFile pickedDir = DocumentFile.fromTreeUri(cnt ,
                    ExternalstorageClas.sd_card_uri);

            directory = find_File(pickedDir, directory_name);

            if(directory == null)
            {
                directory = pickedDir.createDirectory(directory_name);
            }
            else
            {
                err = 3;
            }
            if(directory == null)return null;

            err = 0;

            res = directory.createFile(mime_type, filename);
        }catch(Exception fnfe1) {
        }
        err = 4;
        return res;
    }

    //------------------------------------------------
    private static DocumentFile find_File(DocumentFile df, String find_file_name)
    {
        if(find_file_name == null)return null;
        DocumentFile result = null;

        // Returns the first entry whose name matches ignoring case; files and directories alike
        // can match.
        for (DocumentFile list_item : df.listFiles()) {
            String check_name = list_item.getName();
            if(find_file_name.equalsIgnoreCase(check_name)){
                result = list_item;
                break;
            }
        }
        err = 0;

        return result;
    }

    //------------------------------------------------
    public static FileDescriptor get_fd(Context cnt, DocumentFile DOC){
        ParcelFileDescriptor pfd;
        FileDescriptor fd = null;

        err = 10;
        try {
            // The file is opened read-write, and any failure leaves fd null. The caller gets a
            // duplicate of its own to close; the ParcelFileDescriptor is closed here.
            pfd = cnt.getContentResolver().openFileDescriptor(DOC.getUri(), "rw");
            fd = Os.dup(pfd.getFileDescriptor());
            pfd.close();
        }catch(Exception e){}
        return fd;
    }

    //------------------------------------------------
    public static boolean RenameFile(DocumentFile file, String new_name){
        boolean res;
        // A null file gives false without attempting a rename.
        if (file != null) {
            res = file.renameTo(new_name);
        }
        else
        {
            res = false;
        }
        return res;
    }

    //------------------------------------------------
    public static long get_filesize(DocumentFile DOC){
        long res = -1;
        if(DOC != null)
        {
            // DocumentFile.length returns 0 when the size is unknown, so 0 does not prove the file
            // is empty; -1 means a null argument.
            res = DOC.length();
        }
        return res;
    }


}

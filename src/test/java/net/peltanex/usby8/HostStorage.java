package net.peltanex.usby8;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's shared storage and its folder picker: the folder picker.folder stands for the
 * storage's root ("primary:"), offered through a documents provider with the authority of a
 * phone's external storage, so DocumentFile reads and writes real files there, named for their
 * types as a phone names them (a JPEG ends in .jpg, an MP4 in .mp4). The picker
 * answers ACTION_OPEN_DOCUMENT_TREE with that folder.
 */
public class HostStorage {
    static final String AUTHORITY = "com.android.externalstorage.documents";
    static File root;

    static void storage() throws java.io.IOException {
        String folder = System.getProperty("picker.folder", "");
        root = (folder.isEmpty() ? java.nio.file.Files.createTempDirectory("storage").toFile() : new File(folder)).getCanonicalFile();
        root.mkdirs();
        Robolectric.buildContentProvider(MediaScanner.class).create("media");
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(ExternalStorage.class).create(info);
        for (String[] type : new String[][]{{"jpg", "image/jpeg"}, {"mp4", "video/mp4"}}) // the phone knows its files' types
            shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(type[0], type[1]);
    }

    /** The user picks the folder in the picker that the activity started, if it started one. */
    static void pick(Activity activity) {
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(activity).peekNextStartedActivityForResult();
        if (asked == null || !Intent.ACTION_OPEN_DOCUMENT_TREE.equals(asked.intent.getAction())) return;
        shadowOf(activity).getNextStartedActivityForResult();
        Intent picked = new Intent().setData(DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:"))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, picked);
    }

    /** The storage's documents: "primary:" and the path below the root. */
    public static class ExternalStorage extends com.android.internal.content.FileSystemProvider {
        @Override
        protected File getFileForDocId(String id, boolean visible) throws FileNotFoundException {
            if (!id.startsWith("primary:")) throw new FileNotFoundException(id);
            return new File(root, id.substring("primary:".length()));
        }

        @Override
        protected String getDocIdForFile(File file) {
            return "primary:" + root.toPath().relativize(file.toPath());
        }

        @Override
        protected Uri buildNotificationUri(String id) {
            return DocumentsContract.buildDocumentUri(AUTHORITY, id);
        }

        @Override
        public Cursor queryRoots(String[] projection) {
            MatrixCursor roots = new MatrixCursor(new String[]{DocumentsContract.Root.COLUMN_ROOT_ID, DocumentsContract.Root.COLUMN_DOCUMENT_ID});
            roots.addRow(new Object[]{"primary", "primary:"});
            return roots;
        }

        @Override
        public boolean onCreate() {
            super.onCreate(null);
            return true;
        }
    }

    /** The media scanner's part of the media provider: files the documents provider changes are taken in. */
    public static class MediaScanner extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The resolver hands a documents provider its query as a bundle, as a phone's binder does. */
    @Implements(ContentResolver.class)
    public static class HostResolver extends ShadowContentResolver {
        @Implementation
        protected Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            ContentProvider provider = getProvider(uri);
            if (provider instanceof DocumentsProvider)
                return provider.query(uri, projection, ContentResolver.createSqlQueryBundle(selection, args, order), null);
            return super.query(uri, projection, selection, args, order);
        }
    }
}

/*
 * Finds, requests and uses a Storage Access Framework folder tree that the app can write to.
 * check_exists_externalstorage_folder scans persisted URI grants newest first and returns the
 * first writable tree that passes a create-and-delete probe; check_externalstorage stores that in
 * sd_card_uri, and check_externalstorage_folder launches the system folder picker when none is
 * found. The picker's result must go through onActivityResult, which takes a persistable read and
 * write grant so later scans find the tree. The other helpers open or create subfolders and turn
 * tree URIs into readable strings.
 */
package am.am.archive;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import za.za.core.MUR;

//----------
public class ExternalstorageClas
{
	static int OPEN_FOLDER_REQUEST_CODE = 225;
	
	Activity activity = null;
	Context mcontext = null;
	final static Object mSync = new Object();
	//--------------
	public static Uri check_externalstorage_folder(Context c, Activity a)
	{
	try
	{
		Uri _u = check_exists_externalstorage_folder(c);
		// Launches the picker only when no usable tree exists and an activity is given; the return
		// is still null, as the choice arrives later through onActivityResult.
		if (_u == null)
			if (a != null) openFolder(a);
		return _u;
	}
	catch (Exception e) {err = 0;}
	//-------------------------------------
		return null;
	}
	//----------------------------------
	static int err;
	/**
	 * Holds the grants rejected by the last complete scan, one URI and its write flag per line;
	 * left unchanged when a usable tree is returned.
	 */
	static String s_err;
	/**
	 * Set by check_externalstorage. Open_Folder2 reads it.
	 */
	public static Uri sd_card_uri;
	public static Uri check_exists_externalstorage_folder(Context c)
	{
	try
	{	ContentResolver resolver = c.getContentResolver();
		List<UriPermission> permissionsList = resolver.getPersistedUriPermissions();
		//--------------------
		Collections.sort(permissionsList, new Comparator<UriPermission>() 
		{
		    @Override
		    public int compare(UriPermission left, UriPermission right) 
		    {
			 long l_1 = left.getPersistedTime(), l_2 = right.getPersistedTime();
			 // Sorts by persisted time descending, so the most recently granted tree is probed and
			 // returned first.
			 return l_1> l_2 ? -1 : (l_1 < l_2 ? 1 : 0);
		    }
		});
		//--------------------
		String s_str = "";
		for (int i=0; i<permissionsList.size(); i++)
		{
			UriPermission persistedUri = permissionsList.get(i);
			Uri uri_ = persistedUri.getUri();
			// The decoded URI string is checked for the downloads provider, whose grants are
			// skipped before probing.
			String str_l = convert_from_uri_2_stroka(uri_.toString());
			boolean is_write_ok = persistedUri.isWritePermission();
			//----
			if (str_l.contains("providers.downloads")) continue;
			//----
			synchronized (mSync)
			{
			 // The probe runs under mSync so concurrent scans don't interleave their temporary
			 // files; a tree counts only if its grant allows writing and a file could really be
			 // created there.
			 boolean is_ok = false;
			 try
			 {
			  // probe write access by creating and deleting a temporary file
			  DocumentFile pickedDir = DocumentFile.fromTreeUri(c, uri_);
			  String probe_name = "test" + System.currentTimeMillis() + ".tmp";
			  if (pickedDir != null)
			  {
				 DocumentFile f_doc = pickedDir.createFile("video/*", probe_name);
				 is_ok = f_doc != null;
				 if (is_ok) f_doc.delete();
			  }
			 }
			 catch(Exception e) {}
			 //----
			 if (is_write_ok && is_ok) return uri_;
			 else
			 {
				s_str = s_str + uri_.toString() + " " + is_write_ok + "\n";
			 }
			}
		}
		s_err = s_str;
	}
	catch (Exception e) {err = 0;}
	//-------------------------------------
		return null;
	}
	//---------------------------
	public static void openFolder(Activity activity)
	{
	try
	{
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		//Starting the intent to choose folder
		if (activity != null) activity.startActivityForResult(intent, OPEN_FOLDER_REQUEST_CODE);
	}
	catch (Exception e) {err = 0;}
	}
	//--------------------------
	public static boolean onActivityResult(Context c, int requestCode, Intent data)
	{
	// Other request codes return false so the caller can handle them; this one returns true even
	// if taking the grant fails.
	if( requestCode != OPEN_FOLDER_REQUEST_CODE) return false;
	try
	{
		Uri treeUri = null;
		if (data != null) treeUri = data.getData();
		//----------------
		ContentResolver resolver = c.getContentResolver();
		List<UriPermission> permissionsList = resolver.getPersistedUriPermissions();
		//----------------
		String KEY_EXT_SD_FOLDER = MUR.getPackageName();
		if (KEY_EXT_SD_FOLDER == null) return true;
		//----------------
		if (treeUri != null)
		{
			int ed_flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
			c.grantUriPermission(KEY_EXT_SD_FOLDER, treeUri, ed_flags);
			// A persistable grant survives restarts, which is how getPersistedUriPermissions later
			// lists this tree.
			resolver.takePersistableUriPermission(treeUri, ed_flags);
		}
	}
	catch (Exception e) {}
	//--------
		return true;
	}
	//--------------
	public static String convert_from_uri_2_stroka(String s)
	{
		if (s == null) return s;
		String m = null;
		try
		{
			// Decodes only slash, colon and space escapes in either case; for example
			// primary%3ADCIM%2FCamera becomes primary:DCIM/Camera, while other escapes stay as
			// they are.
			m = s.replaceAll("%2f", "/").replaceAll("%3a", ":").replaceAll("%2F", "/").replaceAll("%3A", ":").replaceAll("%20", " ").replaceAll("%20%20", "  ");
		}
		catch (Exception e) {}
		return m;
	}
	//-----------------
	public static String get_real_path(String mOriginalPath, boolean prefix)
	{
		String mUrl = convert_from_uri_2_stroka(mOriginalPath);
		String m_pref_file = "";
		if (!is_URI(mUrl)) m_pref_file = "file:///";
		return m_pref_file + (prefix ? mUrl : mOriginalPath);
	}
	//-----------------
	public static boolean is_URI(String str)
	{
		if (str == null) return false; return str.contains("content:/");
	}
	//-----------------
	public static int check_externalstorage(Context context)
	{
		int ret = 0;
		//-----
		sd_card_uri = null;
		// The scan runs only when the setting allows SAF folders and passes no activity, so the
		// picker is never launched here; returns 1 when a tree was found, else 0.
		if (MeSettingsActivity.zapret_use_SAF_folder(-1) == false)
			sd_card_uri = check_externalstorage_folder(context, null);

		//-----
		if (sd_card_uri != null) ret = 1;
		return ret;
	}
	//
	public static boolean check_legal_path(String m_str)
	{
		if (m_str == null) return false;
		return m_str.contains("trashed-") == false;
	}
	//-------------
	public static String Get_sd_folder(Context context, String s) // s - folder name
	{
		if (context == null) return null;
		// The tree found here is the one opened, whether or not check_externalstorage ran before.
		Uri tree = check_exists_externalstorage_folder(context);
		String s_path = null;
		try
		{
		if (tree != null)
		{
			  DocumentFile f = null;
			  //------------------
			  DocumentFile pickedDir = DocumentFile.fromTreeUri(context, tree);
			  if (s != null)
			  {
					 DocumentFile file_in = pickedDir.findFile(s);
					 if (file_in == null) file_in = pickedDir.createDirectory(s);
					 if (file_in != null) f = file_in;
					 else return null;
			  }
			  else f = pickedDir;
			  if (f == null) return null;
			  //------------------
			  Uri u = f.getUri();
			  if (u == null) return null;
			  //----------
			  s_path = u.toString();
			  s_path = convert_from_uri_2_stroka(s_path);
		}
		else
		{
		   s_path = MUR.choose_folder_for_archive(0);
		   //-----
		}
		}
		catch(Exception e) {}
		return s_path;
	}
	//
	public static String decode_SD_folder(Context context, String un_decode_path, String topLayer/*can be null*/)
	{
		if (un_decode_path == null) return un_decode_path;
		//-----------------------------
		String decode_path = un_decode_path;
		//-----------------------------
		try
		{
			String[] deca = un_decode_path.split("\\:");
			if (deca.length >= 2)
			{
				String n1 = ""; String sk_1 = deca[1];
				n1 = Extract_Str(sk_1, '/', true);
				if (n1 == null) return null;
				//---
				if (n1.equalsIgnoreCase("primary")) decode_path = "Phone's Storage";
				else decode_path = "SD-Card";
				//-----------
				if (deca.length >= 3)
				{
					String sk_2 = deca[2];
					n1 = Extract_Str(sk_2, '/', false);
					if (n1 != null) decode_path = decode_path + " -> " + n1;
					//----
					if (deca.length >= 4)
					{
						String sk_3 = deca[3];
						n1 = Extract_Str(sk_3, '/', true);
						if (n1 != null)	decode_path = decode_path + " -> " + n1;
					}
				}
			}
		}
		catch (Exception e){}
		//--------------
		return decode_path;
	}
	//------------------------
	private static String Extract_Str(String sk_2, char sep, boolean b_mode)
	{
		if (sk_2 == null) return null;
		String ret = null;
		//----------
		try
		{
			int len_1 = sk_2.length();
			//----
			int cur_pos_sep = -1;
			// In b_mode the text after the last separator is returned, otherwise the text before
			// the first; without a separator the result is null, so a/b/c gives c or a.
			if (b_mode)
			{
			    for (int i = len_1 - 1; i >= 0; i--)
			    {
				   if (sk_2.charAt(i) == sep)
				   {
					  cur_pos_sep = i; break;
				   }
			    }
			}
			else
			{
			    for (int i = 0; i <= len_1 - 1; i++)
			    {
				   if (sk_2.charAt(i) == sep)
				   {
					  cur_pos_sep = i; break;
				   }
			    }
			}
			//----
			if (cur_pos_sep >= 0)
			{
				if (b_mode) ret = sk_2.substring(cur_pos_sep + 1, len_1);
				else ret = sk_2.substring(0, cur_pos_sep);
				//----
			}
		}
		catch (Exception e) {}
		//-----------
		return ret;
	}
	//-------------------------------
	public static String Open_Folder2(Activity activity, String s) // s - folder name
	{
		String s_path = null;
		//----------
		try
		{
			// Refreshes sd_card_uri first, then finds or creates the named subfolder and opens it
			// with an ACTION_VIEW intent; the returned string is the raw, undecoded folder URI, or
			// null on any failure.
			check_externalstorage(activity);
			DocumentFile f = null;
			//------------------
			DocumentFile pickedDir = DocumentFile.fromTreeUri(activity, sd_card_uri);
			if (MUR.S_empty(s) == false)
			{
			 DocumentFile file_in = pickedDir.findFile(s);
			 if (file_in == null) file_in = pickedDir.createDirectory(s);
			 if (file_in != null) f = file_in;
			}
			else f = pickedDir;
			if (f == null) return s_path;
			//------------------
			Uri u = f.getUri();
			if (u == null) return s_path;
			//-------
			s_path = u.toString();
			Intent intent = new Intent(Intent.ACTION_VIEW, u);
			if (activity != null) activity.startActivity(intent);
		}
		catch (Exception e) {}
		return s_path;
	}
	//------------
}

/*
 * Shows a themed popup menu anchored on a view as soon as the object is built, offering share,
 * delete and show-folder actions for the video player activity ApPlay. The constructor stores the
 * activity and view, then show_popMenu sets one click listener that dispatches on item id and adds
 * the three items at positions 0, 1 and 2. Exceptions from building, showing or handling the menu
 * are swallowed.
 */
package am.am.archive;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.view.ContextThemeWrapper;

import net.peltanex.usby8.R;

public class DisplayPopMenuPlayer
{
	final int ID_delete = 10;
	final int ID_Share = 20;
	final int ID_ShowFolder = 30;
	final int Menu_NONE = 113;
	final Handler mHandler = new Handler();
	
	View v = null;
	ApPlay activity = null;
	Context cnt = null;
	
	public DisplayPopMenuPlayer(ApPlay _a, View _v)
	{
		this.v = _v;
		activity = _a;
		cnt = _a;
		show_popMenu();
	}
	//-------------------------------------
	private void show_popMenu()
	{
		ContextThemeWrapper wrapper = new ContextThemeWrapper(cnt, R.style.LiPopupMenu);
		//-------
		final PopupMenu p_menu = new PopupMenu(wrapper, v);
		//--------------------
		try
		{
			p_menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
			{ public boolean onMenuItemClick(MenuItem item)
				{ try
					{
						int id_ = item.getItemId();
						// Sharing passes null for the two middle arguments and filters by the
						// video MIME type.
						if (id_ == ID_Share) ApPlay.share_file(activity, null, null, "video/*");
						else if (id_ == ID_delete) activity.show_delete_file();
						else if (id_ == ID_ShowFolder) MeFilesApp.show_folder(activity, MeFilesApp.sub_folder_for_camera, mHandler);
					}
					catch (Exception e) {}
					//-----------
					return true;
				}
			});
			//------------------
			String annotStr = cnt.getString(R.string.Share);
			p_menu.getMenu().add(Menu_NONE, ID_Share, 0, annotStr).setIcon(android.R.drawable.ic_menu_share);
			//------------------
			annotStr = cnt.getString(R.string.delete_video);
			p_menu.getMenu().add(Menu_NONE, ID_delete, 1, annotStr).setIcon(android.R.drawable.ic_menu_delete);
			//--------------------
			annotStr = getStringRes(R.string.show_files_folder);
			p_menu.getMenu().add(Menu_NONE, ID_ShowFolder, 2, annotStr).setIcon(R.drawable.papka80z);
			//--------------------
			try
			{
				// setForceShowIcon exists only from API 29 (Q), so older versions skip it and may
				// show the items without icons.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) p_menu.setForceShowIcon(true);
			}
			catch (Exception e) {}
			p_menu.show();
		}
		catch (Exception e) {}
	}
	//--------------------------
	private String getStringRes(int id)
	{
		if (activity != null) return activity.getString(id);
		else return "";
	}
	//--------------------------
}

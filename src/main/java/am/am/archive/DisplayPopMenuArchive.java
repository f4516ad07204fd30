/*
 * Builds and immediately shows a popup menu anchored to a view for the files screen. The menu
 * offers delete-all-files only when MeFilesApp reports more than zero files, and always offers
 * showing the files folder. A chosen item's id routes to the activity's delete flow or to
 * MeFilesApp's static folder display, and both receive this object's Handler.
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

public class DisplayPopMenuArchive  
  {
  
   MeFilesApp activity=null;
   
   Context cnt;
   View view;
   
   /**
    * Item ids matched by the click switch below; Menu_NONE serves as the group id of every added
    * item.
    */
   final int ID_Delete_all_files = 100;
   final int    ID_Settings=20;
   final int    ID_ShowFolder=30;

   
   final int Menu_NONE = 111;
   
   final Handler mHandler = new Handler();
    
   
   public DisplayPopMenuArchive(MeFilesApp activity_, View view_)
    {
      view =  view_;
      
      activity = activity_;
      cnt = activity_;
      
      show_popMenu();
      
    }
   
   //**********************************************
   
   
   private void show_popMenu()
   {
     
     // Creating the instance of PopupMenu  
     
         Context   contextThemeWrapper= new ContextThemeWrapper(cnt, R.style.LiPopupMenu);
         PopupMenu Popup_Menu = new PopupMenu(contextThemeWrapper, view);
     
     try
     {
     
     // Registering the Popup with OnMenuItemClicklistener  
     Popup_Menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() 
       {  
         public boolean onMenuItemClick(MenuItem item) 
         {  
                try

                {
                    // Unknown ids fall to default and do nothing; every click returns true,
                    // marking it as handled.
                    switch (item.getItemId()) {
                        case ID_Settings:
                            break;
                        case ID_Delete_all_files:
                            activity.show_delete_files(cnt, mHandler, -1, activity.after_delete_file_runn);
                            break;
                        case ID_ShowFolder:
                                MeFilesApp.show_folder (activity,MeFilesApp.sub_folder_for_camera, mHandler);
                            break;
                  
                        
                       default:
                        break; 
                    }
                }
                catch (Exception e) {}
           
                
                return true;  
         }  
         
        });  
          
       //Adding a menu items
       
       
            int cn=0;
       
         // cn carries the order value, so the folder item gets order 1 when the delete item is
         // present and 0 otherwise.
         int cn_files = MeFilesApp.get_cn_file_list();
         if (cn_files>0)
         {
           final String s1=  getLabel(R.string.delete_files); 
           MenuItem trash_item =   Popup_Menu.getMenu().add(Menu_NONE, ID_Delete_all_files, cn, s1);
           trash_item.setIcon(android.R.drawable.ic_menu_delete); 
           cn++;
         }
       
       final String s2=  getLabel(R.string.show_files_folder);
       MenuItem folder_item =   Popup_Menu.getMenu().add(Menu_NONE, ID_ShowFolder, cn, s2);
       folder_item.setIcon(R.drawable.papka80z); 
       
       
       
       
       // setForceShowIcon exists only from API 29, so older devices show the menu without icons.
       if (  Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q     )  // show icons 
       {      
         
         try	  {Popup_Menu.setForceShowIcon(true);} // show icons 
         catch (Exception  e){};
       }
       
      
       // Showing the popup menu  
       Popup_Menu.show();
        
     }
     catch (Exception e){} 
   
   }
   
   
   
   /**
    * Falls back to an empty label when there is no activity.
    */
   private String   getLabel (int src)
   {
     return    (activity !=null ?   activity.getString(src): "");
   }

   
   
   
}

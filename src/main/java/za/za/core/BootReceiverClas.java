/*
 * A broadcast receiver whose onReceive ignores every intent it gets; its private helper shows a
 * short toast through MUR using the application context.
 */
package za.za.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiverClas extends  BroadcastReceiver
{
  private void show_mess(Context ctx, String substr){ MUR.Show_toast( ctx.getApplicationContext(), substr, 0, AA.SHORT);}
  @Override
  public void onReceive(final Context _ctx, final Intent intent)
  {
  }//onReceive
}///BootReceiverClas

/*
 * Declares a FragmentActivity subclass with dialog, context, button and InterClas fields; its
 * Context constructor has an empty body, so every field stays null.
 */
package b.in_apps;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import za.za.core.InterClas;

public class Pay_Dialog extends FragmentActivity
{
    Dialog dialog; Context cnt;
    TextView butt_product_help;
    Button butt_product;

    InterClas pc;

    public Pay_Dialog(Context frm)
    {
    }
}

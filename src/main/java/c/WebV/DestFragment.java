/*
 * Fragment whose view is just the fragment_dest layout, inflated without attaching to the
 * container, because the fragment manager attaches it itself.
 */
package c.WebV;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.peltanex.usby8.R;

public class DestFragment extends Fragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dest, container, false);
    }
}

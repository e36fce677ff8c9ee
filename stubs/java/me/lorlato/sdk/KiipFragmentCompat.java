// Stand-in for the Kiip SDK's KiipFragmentCompat (ad service): shows a Poptart as a toast over its activity.
package me.lorlato.sdk;

import android.support.v4.app.Fragment;
import android.widget.Toast;

public class KiipFragmentCompat extends Fragment {

    public void showPoptart(Poptart poptart) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "Reward for " + poptart.momentId, Toast.LENGTH_LONG).show();
        }
    }
}

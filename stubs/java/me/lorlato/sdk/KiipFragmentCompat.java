// Stand-in for the Kiip SDK's KiipFragmentCompat (ad service): shows a Poptart as a toast over its activity,
// or keeps it until the fragment is attached and resumed.
package me.lorlato.sdk;

import android.support.v4.app.Fragment;
import android.widget.Toast;

public class KiipFragmentCompat extends Fragment {

    private Poptart pending;

    public void showPoptart(Poptart poptart) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "Reward for " + poptart.momentId, Toast.LENGTH_LONG).show();
        } else {
            pending = poptart;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pending != null) {
            showPoptart(pending);
            pending = null;
        }
    }
}

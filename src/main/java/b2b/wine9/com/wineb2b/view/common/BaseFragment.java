/*
 * Empty Fragment subclass that adds nothing to the support Fragment class.
 */
package b2b.wine9.com.wineb2b.view.common;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}

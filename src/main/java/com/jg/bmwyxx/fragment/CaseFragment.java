/*
 * An empty support-library fragment that adds no behaviour of its own.
 */
package com.jg.bmwyxx.fragment;

import android.support.v4.app.Fragment;

public class CaseFragment extends Fragment {
}

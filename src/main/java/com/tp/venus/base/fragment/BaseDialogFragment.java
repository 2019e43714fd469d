/*
 * Empty support-library DialogFragment subclass that adds no behavior of its own.
 */
package com.tp.venus.base.fragment;

import android.support.v4.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
}

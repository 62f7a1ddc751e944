/*
 * Reports whether the double-tap workaround applies: only when the key_acc_double_tap_not_working
 * preference, false by default, is set and AccessibilityAnnouncer reports accessible mode.
 */
package com.dorvinex.common.accessibility;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dorvinex.common.util.AccessibilityAnnouncer;

public class DoubleTapWorkaround {
	public static boolean needsWorkaround(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_acc_double_tap_not_working", false)
				&& AccessibilityAnnouncer.isAccessibleMode(context);
	}
}

/*
 * Shortcuts for reading dimensions and resource ids through a Context's Resources.
 */
package com.talretra.androids100.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 与资源有关的shortCut
 */
public class ResourceUtils {

	public static int getDimensionPixelOffset(Context context, int id) {
		Resources resources = getResources(context);
		return resources.getDimensionPixelOffset(id);
	}

	public static int getResourceId(Context context, String type, String name) {
		// Searches the app's own package; Resources.getIdentifier returns 0 when nothing matches.
		return getResources(context).getIdentifier(name, type, context.getPackageName());
	}

	public static Resources getResources(Context context) {
		return context.getResources();
	}
	
}

/*
 * Uses reflection to give each @InjectByName field the view found under the R.id constant with the
 * field's exact name. The Activity form searches the window's decor view.
 */
package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.view.View;

import com.zenbefen.android.factory.R;

import java.lang.reflect.Field;

/** Binds each @InjectByName field to the view whose id has the field's name. */
public class Injection {

	public static void init(Activity activity) {
		init(activity, activity.getWindow().getDecorView());
	}

	public static void init(Object target, View root) {
		for (Field field : target.getClass().getDeclaredFields()) {
			if (field.isAnnotationPresent(InjectByName.class)) {
				try {
					// A name with no R.id constant throws IllegalStateException; an id not under
					// root leaves the field null; only the target class's own declared fields are
					// scanned.
					int id = R.id.class.getField(field.getName()).getInt(null);
					field.setAccessible(true);
					field.set(target, root.findViewById(id));
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("no view id " + field.getName(), e);
				}
			}
		}
	}
}

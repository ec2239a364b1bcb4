// A small replacement for xUtils 2's ViewUtils, written for this project: fills the @ViewInject
// fields of an object with the views found under a root view.
package com.lidroid.xutils;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public final class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * Sets each @ViewInject field of handler (its class and superclasses) to
	 * root.findViewById(value). A field whose view is not found keeps its value.
	 */
	public static void inject(Object handler, View root) {
		for (Class<?> cls = handler.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = root.findViewById(inject.value());
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("cannot inject " + field, e);
				}
			}
		}
	}
}

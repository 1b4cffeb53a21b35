package com.zenbefen.android.factory.util;

import android.view.View;

import java.lang.reflect.Field;

public class Injection {

    /**
     * Sets each @InjectByName field of target to the view under root whose id has its name.
     */
    public static void init(Object target, View root) {
        for (Field field : target.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(InjectByName.class)) {
                int id = root.getResources().getIdentifier(field.getName(), "id", root.getContext().getPackageName());
                try {
                    field.setAccessible(true);
                    field.set(target, root.findViewById(id));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}

/*
 * Reflection helpers that find and call methods, constructors and fields, including non-public
 * ones through setAccessible. Lookups use getDeclared* on the exact class given, or on
 * obj.getClass(), so members inherited from a superclass are not found. Failures inside the
 * lookups are caught, printed or ignored, and turned into null, so a null result can mean either
 * failure or a real null return.
 */
package cn.uc.paysdk.core.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflect {

    /**
     * Maps each wrapper class to its primitive, so arguments boxed by varargs match methods
     * declared with primitive parameters; for example, an Integer argument looks up int. A method
     * declared with Integer, or with a supertype of an argument's class, is therefore not found by
     * the Object... overloads.
     */
    public static Class<?> toPrimitive(Class<?> cls) {
        if (cls.equals(Boolean.class)) {
            return boolean.class;
        }
        if (cls.equals(Integer.class)) {
            return int.class;
        }
        if (cls.equals(Float.class)) {
            return float.class;
        }
        if (cls.equals(Double.class)) {
            return double.class;
        }
        if (cls.equals(Short.class)) {
            return short.class;
        }
        if (cls.equals(Long.class)) {
            return long.class;
        }
        if (cls.equals(Byte.class)) {
            return byte.class;
        }
        if (cls.equals(Character.class)) {
            return char.class;
        }
        return cls;
    }

    public static Object invokeStatic(Class<?> cls, String methodName,
                                      Class<?>[] types, Object... args) {
        Object value = null;
        try {
            value = invokeMethod(null, cls, methodName, types, args);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Parameter types come from the arguments' runtime classes. A null argument throws
     * NullPointerException from toClassArray before any try block, so it reaches the caller.
     */
    public static Object invokeStatic(Class<?> cls, String methodName,
                                      Object... args) {
        return invokeStatic(cls, methodName, toClassArray(args), args);
    }

    /**
     * Null or empty types select the no-arg constructor. The constructor is made accessible so
     * private ones also work.
     */
    public static <T> T newInstance(Class<T> cls, Class<?>[] types,
                                    Object... args) {
        T obj = null;
        try {
            Constructor<T> c;
            if (types == null || types.length == 0) {
                c = cls.getDeclaredConstructor();
            }else{
                c = cls.getDeclaredConstructor(types);
            }
            if (c != null) {
                c.setAccessible(true);
            }
            obj = c.newInstance(args);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static <T> T newInstance(Class<T> cls, Object... args) {
        return newInstance(cls, toClassArray(args), args);
    }

    /**
     * Tries the names in order and returns the first field found, read with a null receiver, so
     * only static fields work; returns null when no name matches or reading fails. Because the
     * cast is unchecked, a wrong T shows up later as a ClassCastException at the caller.
     */
    public static <T extends Object> T  getStaticField(Class<?> cls, String... fieldNames) {
        if (cls == null || fieldNames.length == 0) {
			return null;
		}
        try {
			for (String fieldName : fieldNames) {
				Field field = getDeclaredField(cls, fieldName);
				if (field != null) {
					return (T)field.get(null);
				}
			}
		} catch (Throwable e) {
		}
        return null;
    }

    /**
     * obj is ignored for static methods. Exceptions thrown by the target method arrive wrapped and
     * are also caught here, yielding null.
     */
    public static Object invokeMethod(Object obj, Class<?> cls,
                                      String methodName, Class<?>[] types, Object... args) {
        Object value = null;

        try {
            Method method = cls.getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            value = method.invoke(obj, args);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    public static Object invokeMethod(Object obj, String methodName, Class<?>[] types, Object... args) {
        return invokeMethod(obj, obj.getClass(), methodName, types, args);
    }

    public static Object invokeMethod(Object obj, String methodName,
                                      Object... args) {
        return invokeMethod(obj, obj.getClass(), methodName,
                toClassArray(args), args);
    }

    public static Object invokeMethod(Object obj, Method method,
                                      Object... args) {
        Object value = null;

        try {
            value = method.invoke(obj, args);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Uses the same first-match search as getStaticField, but on obj's runtime class and reading
     * the value from obj.
     */
    public static <T extends Object> T getField(Object obj, String... fieldNames) {
        if(obj == null || fieldNames.length == 0){
            return null;
        }
        Field field = null;
        try {
            Class<?> cls = obj.getClass();
            for (String fieldName : fieldNames) {
                field = getDeclaredField(cls, fieldName);
                if (field != null) {
                    return (T)field.get(obj);
                }

            }
        } catch (Throwable e) {
        }
        return null;
    }

    public static Object invokeStatic(String clsName, String methodName, Class<?>[] types, Object... args) {
        Object value = null;
        try {
            Class<?> cls = Class.forName(clsName);
            value = invokeStatic(cls, methodName, types, args);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    public static Object invokeStatic(String clsName, String methodName, Object... args) {
        return invokeStatic(clsName, methodName, toClassArray(args), args);
    }

    /**
     * Uses only the class's public no-arg constructor.
     */
    public static Object newInstanceByName(String clsName, Object... args) {
        Object obj = null;
        try {
            Class<?> cls = Class.forName(clsName);
            Constructor<?> c = cls.getConstructor();
            c.setAccessible(true);
            obj = c.newInstance(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static Object invokeMethod(Method method, Object... args) {
        return invokeMethod(null, method, args);
    }

    /**
     * Returns null silently when the field is absent.
     */
    public static Field getDeclaredField(Class<?> cls, String fieldName) {
        Field field = null;
        try {
            field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
        } catch (Throwable e) {
        }
        return field;
    }

    /**
     * Unlike getDeclaredField, lookup failures are printed before null is returned.
     */
    public static Method getDeclaredMethod(Class<?> cls, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        try {
            method = cls.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return method;
    }

    /**
     * No arguments give null, which getDeclaredMethod treats as an empty parameter list.
     */
    private static Class<?>[] toClassArray(Object... args) {
        if (args == null || args.length <= 0) return null;
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = toPrimitive(args[i].getClass());
        }
        return types;
    }

}

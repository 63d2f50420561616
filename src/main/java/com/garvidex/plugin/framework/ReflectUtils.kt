/*
 * Reflection helpers that find a class, method or field declared directly on a given class, force
 * it accessible, and then invoke, read or write it. The String overload of invokeMethod resolves
 * the class with Class.forName and hands off to the Class overload. writeField runs
 * removeFinalModifier before assigning, so a final field can take the new value.
 */
package com.garvidex.plugin.framework

import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier

object ReflectUtils {
    @JvmStatic
    fun removeFinalModifier(field: Field) {
        // Lookup and write failures are both swallowed, so callers such as writeField go on to set
        // the field whether or not the bit was cleared.
        try {
            // 获取字段的修饰符
            val modifiers = field.modifiers
            // Non-final fields are left as they are. For private static final the modifiers are
            // 0x2|0x8|0x10 = 0x1A, and masking with the inverse of FINAL (0x10) leaves 0x0A.
            if (Modifier.isFinal(modifiers)) {
                // 获取修饰符字段
                val modifiersField = Field::class.java.getDeclaredField("modifiers")
                // 开启访问权限
                modifiersField.isAccessible = true
                // 移除final修饰符
                modifiersField.setInt(field, modifiers and Modifier.FINAL.inv())
            }
        } catch (e: NoSuchFieldException) {
            // 忽略异常
        } catch (e: IllegalAccessException) {
            // 忽略异常
        }
    }

    /**
     * 调用无参方法
     * @param className 类名
     * @param methodName 方法名
     * @param instance 方法调用者实例
     * @param args 方法参数
     * @return 方法返回值
     */
    @JvmStatic
    @Throws(
        ClassNotFoundException::class,
        InvocationTargetException::class,
        NoSuchMethodException::class,
        IllegalAccessException::class
    )
    fun invokeMethod(className: String, methodName: String, instance: Any?, vararg args: Any?): Any? {
        val cls = Class.forName(className)
        return invokeMethod(cls, methodName, instance, *args)
    }

    /**
     * 调用无参方法
     * @param cls 类
     * @param methodName 方法名
     * @param instance 方法调用者实例
     * @param args 方法参数
     * @return 方法返回值
     */
    @JvmStatic
    @Throws(NoSuchMethodException::class, InvocationTargetException::class, IllegalAccessException::class)
    fun invokeMethod(cls: Class<*>, methodName: String, instance: Any?, vararg args: Any?): Any? {
        // getDeclaredMethod is given no parameter types, so it resolves only a parameterless
        // method declared on cls itself; args are still handed to invoke.
        val method = cls.getDeclaredMethod(methodName).apply { isAccessible = true }
        return method.invoke(instance, *args)
    }

    @JvmStatic
    @Throws(NoSuchFieldException::class, IllegalAccessException::class)
    fun writeField(cls: Class<*>, instance: Any?, fieldName: String, value: Any?) {
        // Only cls is searched, not its superclasses; for a static field, instance may be null.
        val field = cls.getDeclaredField(fieldName).apply { isAccessible = true }
        removeFinalModifier(field)
        field.set(instance, value)
    }

    @JvmStatic
    @Throws(NoSuchFieldException::class, IllegalAccessException::class)
    fun readField(cls: Class<*>, instance: Any?, fieldName: String): Any? {
        val field = cls.getDeclaredField(fieldName).apply { isAccessible = true }
        return field.get(instance)
    }
}

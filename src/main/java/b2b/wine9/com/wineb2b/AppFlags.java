/*
 * Exposes one debug switch, read once from the system property wineb2b.debug and true only when
 * that property is "true", ignoring case.
 */
package b2b.wine9.com.wineb2b;

/**
 * 构建开关：debug 时设置页显示服务器切换
 */
public class AppFlags {

    public static final boolean debug = Boolean.getBoolean("wineb2b.debug");
}

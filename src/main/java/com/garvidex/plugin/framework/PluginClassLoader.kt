package com.garvidex.plugin.framework

import dalvik.system.DexClassLoader
import java.io.File

/**
 * 插件类加载器（Android 14 以下）：从插件的 dex/jar 文件加载类，
 * 在插件的 so 目录中查找本地库，父加载器为宿主类加载器。
 */
class PluginClassLoader(dexFiles: List<File>, librarySearchDir: String, parent: ClassLoader) :
    DexClassLoader(dexFiles.joinToString(File.pathSeparator) { it.absolutePath }, null, librarySearchDir, parent)

package com.garvidex.plugin.framework.exception

/**
 * 插件未安装时抛出。
 */
class PluginNotInstallException(message: String) : Exception(message)

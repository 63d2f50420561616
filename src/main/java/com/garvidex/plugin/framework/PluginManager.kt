/*
 * Installs APK plugins into a per-package directory, builds an AssetManager, Resources and class
 * loader for each one, and launches their activities through ProxyActivity. init must run first,
 * because it records the host's class loader, package name, assets, resources and a weak reference
 * to the context, and install refuses to run without it. install parses the archive, requires a
 * launcher class in its metadata, unpacks it and registers the result in installedPlugins, keyed
 * by package name. Lookups, starts and uninstalls all go through that map. Starting a plugin loads
 * its launcher class with the plugin's loader, then rewrites the intent to target ProxyActivity,
 * with the real package and class carried as extras.
 */
package com.garvidex.plugin.framework

import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.content.res.Resources
import android.os.Build
import android.util.ArrayMap
import android.util.Log

import com.garvidex.plugin.framework.activity.ProxyActivity
import com.garvidex.plugin.framework.exception.PluginNotInstallException
import com.garvidex.plugin.framework.model.PluginInfo
import com.garvidex.plugin.framework.util.unzipTo

import dalvik.system.InMemoryDexClassLoader

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.nio.ByteBuffer

/**
 * 插件管理器，用来管理插件的所有环节：安装、启动、卸载。
 */
object PluginManager
{
    const val TAG = "GarviDexPlugin"

    //插件存放目录
    private lateinit var sPluginsDir: File

    //当前CPU架构
    private val ABI = Build.SUPPORTED_ABIS[0]

    //判断是否初始化
    private var isInitialized = false

    //保存当前Context的弱引用
    private lateinit var contextRef: WeakReference<Context>

    //宿主的类加载器
    lateinit var hostClassLoader: ClassLoader

    //宿主的包名
    lateinit var hostPackageName: String

    //宿主的AssetManager
    lateinit var hostAsset: AssetManager

    //宿主的Resources
    lateinit var hostResources: Resources

    //保存安装的插件信息。Key：插件包名，Value：插件信息对象。
    val installedPlugins: LinkedHashMap<String, PluginInfo> = LinkedHashMap()

    fun init(context: Context, pluginsDir: File)
    {
        // Only a weak reference is kept, so the context can be collected; once it is,
        // getHostContext fails on its non-null assertion.
        contextRef = WeakReference(context)
        sPluginsDir = pluginsDir

        //初始化宿主信息
        hostClassLoader = context.classLoader
        hostPackageName = context.packageName
        hostAsset = context.assets
        hostResources = context.resources

        // The flag is set only after every host field is assigned, so install never sees a
        // half-initialized manager.
        isInitialized = true
    }

    /**
     * 获取插件的基本信息，用来效验插件。
     *
     * @param context 上下文对象
     * @param apkFilePath 插件文件路径
     * @return 插件信息，解析失败时返回null
     */
    fun getApkPackageInfo(context: Context, apkFilePath: String): PluginInfo?
    {
        // 读取插件文件的Manifest信息
        val pkg: PackageInfo = context.packageManager.getPackageArchiveInfo(
            apkFilePath,
            PackageManager.GET_ACTIVITIES or PackageManager.GET_SERVICES or PackageManager.GET_META_DATA
        ) ?: return null // 返回null说明解析失败

        // 创建插件信息
        val info = PluginInfo()

        // 获取插件包名
        info.packageName = pkg.packageName

        // 获取插件版本号
        info.versionName = pkg.versionName

        // 获取插件名
        val applicationInfo = pkg.applicationInfo
        // The label falls back to the package name when the application info is missing or the
        // label is empty; a blank label on package "a.b" gives "a.b".
        info.pluginName = (applicationInfo?.loadLabel(context.packageManager)?.takeIf { it.toString().isNotEmpty() } ?: pkg.packageName).toString()

        // Without metadata, or without the key, launchClassName keeps whatever PluginInfo starts
        // with, and install rejects the plugin if that is null.
        applicationInfo?.metaData?.apply {
            // 获取启动类
            if (containsKey("GARVIDEX_PLUGIN_LAUNCHER_CLASS")) {
                // Bundle.getString returns the null default when the value is absent or not a
                // string, which also makes install reject the plugin.
                info.launchClassName = getString("GARVIDEX_PLUGIN_LAUNCHER_CLASS", null)
            }
        }

        return info
    }

    /**
     * 从输入流安装插件。
     *
     * @param context 上下文
     * @param input 插件文件的input输入流
     * @return 插件对象
     */
    fun install(context: Context, input: InputStream): PluginInfo {
        // The stream is written to a file because package parsing and unpacking both work on a
        // path.
        val tempFile = File(context.codeCacheDir, "plugin.apk")
        tempFile.outputStream().use { input.copyTo(it) } //保存到临时文件
        val info = install(context, tempFile.absolutePath) //安装
        // The temporary copy can be removed because install(path) copies the archive into the
        // plugin's own directory.
        tempFile.delete() //删除临时文件
        return info
    }

    /**
     * 安装插件。如果此插件已经安装，则直接返回已安装的插件对象。
     *
     * @param context 宿主的Context。
     * @param pluginPath 插件文件路径。
     * @return 返回插件对象。
     */
    fun install(context: Context, pluginPath: String): PluginInfo
    {
        // Without this check, the lateinit plugin directory and host fields would be read before
        // they are assigned.
        if (!isInitialized)
            throw RuntimeException("安装插件失败，请先初始化插件管理器。")

        val pluginFile = File(pluginPath)
        if (!pluginFile.exists() || !pluginFile.isFile)
            throw FileNotFoundException("安装插件失败，插件文件格式不正确: $pluginPath")

        //解析插件核心信息
        val pluginInfo = getApkPackageInfo(context, pluginPath)?.takeIf { it.launchClassName != null }
            ?: throw IOException("安装插件失败，插件文件无效: $pluginPath")

        // A parsed archive can still report a null package name, and the package name is the key
        // for the map and the directory.
        val pkg = pluginInfo.packageName ?: throw PackageManager.NameNotFoundException("安装插件失败，无效的插件: $pluginPath")

        //判断是否已经安装
        if (isPluginInstalled(pkg)) return getPluginInfo(pkg)!!

        //初始化一些必要的目录和数据
        val pluginDir = getPluginDir(pkg)
        // The stored copy, plugin.apk inside the plugin directory, is what the byte comparison
        // below checks on the next install.
        val pluginApk = getPluginApkPath(pkg)

        //解压插件：未解压，或已解压的是另一个安装包（如旧版本）时，删掉旧文件后重新解压
        if (!isPluginUnpacked(pkg) || !pluginApk.readBytes().contentEquals(pluginFile.readBytes()))
        {
            // The old directory is cleared first, so files from a previous version cannot mix with
            // the new ones. The archive is copied only after unzipping, which ensures the copy is
            // not deleted or overwritten.
            pluginDir.deleteRecursively()
            if (!pluginFile.unzipTo(pluginDir)) throw IOException("安装插件失败，解压插件失败: $pluginPath -> $pluginDir")
            //复制安装包文件
            pluginFile.copyTo(pluginApk)
        }

        //保存插件文件夹路径
        pluginInfo.pluginDir = pluginDir.absolutePath

        //获取插件资源
        pluginInfo.pluginAsset = createPluginAssetManager(context, pluginApk.absolutePath)
        //获取插件Resource
        pluginInfo.pluginResources = createPluginResources(pluginInfo.pluginAsset!!, hostResources)

        //创建插件类加载器
        val files = pluginDir.listFiles() ?: throw IOException("安装插件失败，插件不可用: $pluginPath")

        //遍历出所有的dex文件
        val dexFileList = mutableListOf<File>()
        // Only the top level of the unpacked directory is scanned, so classes.dex and classes2.dex
        // are picked up, but dex files in subfolders are not.
        for (file in files)
        {
            val name = file.name;
            // The non-short-circuit `or` evaluates both suffix tests, which gives the same result
            // here.
            if (name.endsWith(".jar") or name.endsWith(".dex"))
            {
                Log.d(TAG, name)
                dexFileList += file
            }
        }
        //拼接so文件路径
        val soPath = File(pluginDir, "lib/$ABI").absolutePath
        //宿主类加载器作为父加载器，这样插件可以使用宿主的类。
        //依赖其它插件的类无法使用，因为父加载器中不包含其它插件。
        pluginInfo.classLoader = createClassLoader(dexFileList, soPath, hostClassLoader)
        // The plugin is logged and registered only after its loader exists, so anything found in
        // installedPlugins has a class loader.
        Log.d(TAG, "Plugin installed successfully: $pkg")

        //保存安装的插件
        installedPlugins[pkg] = pluginInfo
        return pluginInfo
    }

    /**
     * 卸载插件。
     *
     * @param pluginPackageName 插件的包名。
     * @return 操作结果。
     */
    fun uninstall(pluginPackageName: String): Boolean
    {
        //删除插件目录
        val pluginDir = File(sPluginsDir, pluginPackageName)
        // The map entry is removed only when the directory exists, and a missing directory returns
        // false with the map left unchanged.
        if (pluginDir.exists() && pluginDir.isDirectory)
        {
            pluginDir.deleteRecursively()
            installedPlugins.remove(pluginPackageName)
            return true
        }
        return false
    }

    /**
     * 创建插件AssetManager，用于获插件工程的asset目录中的资源。
     *
     * @param context 宿主上下文对象
     * @param apkPath 插件文件路径
     * @return AssetManager对象
     */
    fun createPluginAssetManager(context: Context, apkPath: String): AssetManager
    {
        // The host APK path is added before the plugin path, so this one manager resolves both
        // host and plugin resources.
        val assetManager: AssetManager = AssetManager::class.java.newInstance()
        //获取addAssetPath方法
        val addAssetPath = AssetManager::class.java.getDeclaredMethod("addAssetPath", String::class.java)
        //访问非公共方法
        addAssetPath.isAccessible = true

        //添加宿主资源路径
        addAssetPath.invoke(assetManager, context.applicationInfo.sourceDir)
        //添加插件资源路径
        addAssetPath.invoke(assetManager, apkPath)
        return assetManager
    }

    /**
     * 创建插件Resources，用于获取插件中的资源。
     *
     * @param assetManager 插件AssetManager
     * @param hostResources 宿主Resources
     * @return Resources对象
     */
    fun createPluginResources(assetManager: AssetManager, hostResources: Resources): Resources
    {
        // Taking the host's display metrics and configuration makes plugin resources resolve for
        // the current screen and locale.
        return Resources(
            assetManager,
            hostResources.displayMetrics,
            hostResources.getConfiguration()
        )
    }

    /**
     * 创建插件类加载器。
     *
     * @param dexFiles 插件所需要的dex文件。
     * @param librarySearchDir 要扫描的库目录。
     * @param parent 父类加载器。
     * @return 生成的类加载器。
     */
    private fun createClassLoader(dexFiles: List<File>, librarySearchDir: String, parent: ClassLoader): ClassLoader
    {
        // On API 34 and above, each dex file is read fully into memory and loaded from buffers;
        // below that, the same file list goes to PluginClassLoader.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) // Android 14+
        {
            //将所有dex文件读取到内存中，从内存加载
            val buffers = mutableListOf<ByteBuffer>()
            for (dexFile in dexFiles)
            {
                FileInputStream(dexFile).use { fis ->
                    ByteArrayOutputStream().use { baos ->
                        val buffer = ByteArray(4096)
                        var bytesRead: Int
                        // The file is read in 4096-byte chunks until read returns -1; a 10000-byte
                        // file takes reads of 4096, 4096 and 1808.
                        while (fis.read(buffer).also { bytesRead = it } != -1) {
                            baos.write(buffer, 0, bytesRead)
                        }
                        val byteArray = baos.toByteArray()
                        buffers.add(ByteBuffer.wrap(byteArray))
                    }
                }
            }
            // The buffers keep the order of listFiles, and the native library directory and parent
            // are passed through unchanged.
            return InMemoryDexClassLoader(buffers.toTypedArray(), librarySearchDir, parent)
        }
        else //Android 14以下
        {
            return PluginClassLoader(dexFiles, librarySearchDir, parent)
        }
    }

    // Writes the host loader back into every LoadedApk held by the ActivityThread.
    fun recoverHostClassLoader()
    {
        //将LoadedApk的类加载器恢复成宿主类加载器
        setLoadedApkClassLoader(hostClassLoader)
    }

    /**
     * 将ActivityThread中的所有LoadedApk中的类加载器设置为指定类加载器。
     *
     * @param classLoader 要设置的类加载器。
     */
    private fun setLoadedApkClassLoader(classLoader: ClassLoader)
    {
        //获取ActivityThread对象
        val activityThread = ReflectUtils.invokeMethod(
            "android.app.ActivityThread",
            "currentActivityThread",
            null
        )
        // If reflection yields no ActivityThread, nothing is changed.
        if (activityThread != null)
        {
            //获取所有的LoadedApk
            val mPackages = ReflectUtils.readField(
                activityThread.javaClass,
                activityThread,
                "mPackages"
            ) as ArrayMap<String, WeakReference<*>>

            // Entries whose weak reference has been cleared are skipped.
            for (loadedApkWeakRef in mPackages.values)
            {
                val loadedApk = loadedApkWeakRef.get() ?: continue

                //替换 LoadedApk 的类加载器
                ReflectUtils.writeField(loadedApk.javaClass, loadedApk, "mClassLoader", classLoader)
            }

        }
    }

    /**
     * 设置一个Context（ContextImpl）对象的类加载器。
     *
     * @param context 设置目标。
     * @param newClassLoader 新的类加载器。
     */
    private fun setContextClassLoader(context: Context, newClassLoader: ClassLoader)
    {
        //获取ContextImpl对象
        var realBase = context
        // The loop unwraps the ContextWrapper chain through mBase until it reaches a context that
        // is not a wrapper, and it is that object's mClassLoader that gets replaced.
        while (realBase is ContextWrapper) {
            val mBaseField: Field = ContextWrapper::class.java.getDeclaredField("mBase")
            mBaseField.setAccessible(true)
            realBase = mBaseField.get(realBase) as Context
        }

        //获取ContextImpl中的mClassLoader字段
        val mClassLoaderField = realBase.javaClass.getDeclaredField("mClassLoader")
        // mClassLoader is looked up on the runtime class of the innermost context, so that class
        // must declare the field itself.
        mClassLoaderField.isAccessible = true

        //替换mClassLoader
        mClassLoaderField.set(realBase, newClassLoader)
    }

    /**
     * 找类：从指定插件中找指定的类。
     *
     * @param pluginPackageName 插件的包名。
     * @param name 类名。
     * @return 查找到的类。
     */
    fun findClassFromPlugin(pluginPackageName: String, name: String): Class<*>?
    {
        // Returns null for a package that is not installed, for a missing loader, or when the
        // class is not found.
        val pluginInfo = getPluginInfo(pluginPackageName) ?: return null
        //直接使用类加载器进行加载
        return try
        {
            pluginInfo.classLoader?.loadClass(name)
        }
        catch (_: ClassNotFoundException)
        {
            null
        }
    }

    /**
     * 找类：从所有已安装的插件中找指定的类。
     *
     * @param name 类名。
     * @return 查找到的类。
     */
    fun findClassFromPlugins(name: String): Class<*>?
    {
        // The map keeps insertion order, so plugins are searched in install order and the first
        // one that has the class wins.
        for(pluginInfo in installedPlugins.values)
        {
            val pkg = pluginInfo.packageName ?: continue
            // A null result from one plugin moves the search on to the next plugin instead of
            // returning.
            return findClassFromPlugin(pkg, name) ?: continue
        }
        return null
    }

    /**
     * 找类：从宿主类加载器中找指定的类。
     *
     * @param name 类名。
     * @return 查找到的类。
     */
    fun findClassFromHost(name: String): Class<*>?
    {
        return try
        {
            // Any exception from loading, not only ClassNotFoundException, is turned into null.
            hostClassLoader.loadClass(name)
        }
        catch(ex: Exception)
        {
            null
        }
    }

    /**
     * 获取指定已安装插件的信息。
     *
     * @param pluginPackageName 插件的包名。
     */
    fun getPluginInfo(pluginPackageName: String): PluginInfo? = installedPlugins[pluginPackageName]

    /**
     * 获取解压时插件的存放目录。
     *
     * @param pluginPackageName 插件的包名。
     */
    private fun getPluginDir(pluginPackageName: String): File
    {
        return File(sPluginsDir, pluginPackageName)
    }

    /**
     * 获取插件文件的路径。
     *
     * @param pluginPackageName 插件的包名。
     */
    private fun getPluginApkPath(pluginPackageName: String): File
    {
        return File(getPluginDir(pluginPackageName), "plugin.apk")
    }

    /**
     * 判断插件是否已解压。
     *
     * @param pluginPackageName 插件的包名。
     */
    fun isPluginUnpacked(pluginPackageName: String): Boolean
    {
        val pluginDir = getPluginDir(pluginPackageName)
        val pluginApk = getPluginApkPath(pluginPackageName)

        // Both the directory and its plugin.apk copy must exist, so a partly deleted directory
        // counts as not unpacked.
        return pluginDir.exists() && pluginDir.isDirectory && pluginApk.exists() && pluginApk.isFile
    }

    /**
     * 判断插件是否已安装。
     *
     * @param pluginPackageName 插件的包名。
     */
    fun isPluginInstalled(pluginPackageName: String): Boolean
    {
        return installedPlugins.containsKey(pluginPackageName)
    }

    /**
     * 获取宿主上下文对象。
     */
    fun getHostContext(): Context
    {
        // Throws if init never ran or the context has been collected.
        return contextRef.get()!!
    }

    /**
     * 启动一个插件Activity。
     *
     * @param pluginPackageName 插件的包名。
     * @param intent 启动的意图。
     */
    fun startPluginActivity(pluginPackageName: String, intent: Intent)
    {
        // Only the package is checked here; the class name in the intent is not checked against
        // the plugin.
        if (!isPluginInstalled(pluginPackageName)) throw PluginNotInstallException("插件未安装: $pluginPackageName")

        //要启动的类
        val intentComponent = intent.component

        val hostContext = getHostContext()

        //如果意图中指定了类
        if (intentComponent != null)
        {
            //这里我们实际启动的是代理Activity，真正插件的类存放到意图中
            intent.setComponent(ComponentName(hostContext, ProxyActivity::class.java))
            //保存需要启动的插件信息
            intent.putExtra("pluginPackageName", pluginPackageName)
            // Once the component is replaced, these extras are the only record of which plugin and
            // class were requested.
            intent.putExtra("pluginClassName", intentComponent.className)
            // Assigning the flags replaces any flags the caller set; NEW_TASK is needed because
            // the host context need not be an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            //启动插件
            hostContext.startActivity(intent)
        }
        else
        {
            // An intent with no component is passed on unchanged, with no proxy and no extras.
            hostContext.startActivity(intent)
        }
    }

    /**
     * 启动插件。
     *
     * @param pluginPackageName 指定插件的包名
     */
    fun startPlugin(pluginPackageName: String)
    {
        //获取插件信息
        val pluginInfo = getPluginInfo(pluginPackageName)
        // Both checks read the same map, so either one failing means the package is not installed.
        if (!isPluginInstalled(pluginPackageName) || pluginInfo == null)
            throw PluginNotInstallException("插件未安装: $pluginPackageName")

        startPlugin(pluginInfo)
    }

    /**
     * 启动插件。
     *
     * @param pluginInfo 要启动的插件信息
     */
    fun startPlugin(pluginInfo: PluginInfo)
    {
        val pluginPackageName = pluginInfo.packageName ?: throw RuntimeException("获取插件包名失败")

        //判断插件是否已安装
        if (!isPluginInstalled(pluginPackageName))
            throw PluginNotInstallException("插件未安装: $pluginPackageName")

        //这里我们加载并启动启动器类
        val hostContext = getHostContext()
        // install always sets the loader before registering a plugin, so this holds for plugins
        // that install registered.
        val pluginClassLoader = pluginInfo.classLoader!!
        val launchClassName = pluginInfo.launchClassName

        // install only accepts plugins whose launcher class name is non-null; a name the plugin
        // does not contain throws ClassNotFoundException.
        val launchClass = pluginClassLoader.loadClass(launchClassName)
        // Intent(hostContext, launchClass) sets a component, so startPluginActivity always takes
        // the proxy branch here.
        startPluginActivity(pluginPackageName, Intent(hostContext, launchClass))
    }
}

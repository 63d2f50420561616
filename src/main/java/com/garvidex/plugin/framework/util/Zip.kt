package com.garvidex.plugin.framework.util

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.util.zip.ZipInputStream
import kotlin.io.copyTo
import kotlin.io.use

/**
 * Description: 解压工具扩展方法
 */

/**
 * 解压 ZIP 文件到指定目录
 *
 * @param targetDir 解压目标目录
 * @return 解压是否成功
 */
fun File.unzipTo(targetDir: File): Boolean =
    if (exists() && isFile) {
        // This stream is closed when the ZipInputStream wrapping it is closed.
        FileInputStream(this).unzipTo(targetDir)
    } else {
        false
    }

/**
 * 从 InputStream 中解压 ZIP 数据到指定目录
 *
 * 支持解压 JAR、APK 等 ZIP 格式文件，
 * 会自动创建目标目录和子目录结构。
 *
 * @param targetDir 解压目标目录
 * @return 解压是否成功
 */
fun InputStream.unzipTo(targetDir: File): Boolean = try {
    // The mkdirs result is not checked. A directory that cannot be created shows up later as a
    // write failure.
    if (!targetDir.exists()) targetDir.mkdirs()
    ZipInputStream(this).use { zipInputStream ->
        var zipEntry = zipInputStream.nextEntry
        while (zipEntry != null) {
            // The separator appended in the check below keeps a sibling path such as "out2" from
            // passing for "out". An entry that resolves to the target directory itself is skipped
            // too.
            val targetFile = File(targetDir, zipEntry.name)
            when {
                zipEntry.name.isEmpty() -> {
                    zipInputStream.closeEntry()
                    zipEntry = zipInputStream.nextEntry
                    continue
                }
                // 跳过解压后会落在目标目录之外的条目
                !targetFile.canonicalPath.startsWith(targetDir.canonicalPath + File.separator) -> {
                    zipInputStream.closeEntry()
                    zipEntry = zipInputStream.nextEntry
                    continue
                }
                zipEntry.isDirectory -> targetFile.mkdirs()
                else -> {
                    // Parent directories are created here because a file entry may come before, or
                    // without, its directory entry.
                    targetFile.parentFile?.mkdirs()
                    FileOutputStream(targetFile).use { outputStream ->
                        zipInputStream.copyTo(outputStream)
                    }
                }
            }
            zipInputStream.closeEntry()
            zipEntry = zipInputStream.nextEntry
        }
    }
    // Returns true even when some entries were skipped. On any exception it returns false, and
    // files already written stay on disk.
    true
} catch (e: Exception) {
    e.printStackTrace()
    false
}

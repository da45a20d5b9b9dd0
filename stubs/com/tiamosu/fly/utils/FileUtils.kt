// Stand-in for com.tiamosu.fly (not served by any registry here): creates folders, and files in a named
// folder of the app's cache directory.
package com.tiamosu.fly.utils

import java.io.File

object FileUtils {

    /**
     * Creates [dir] (and its parents) when missing; returns it.
     */
    fun createDir(dir: File): File {
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /**
     * Creates <cache>/[dirName]/[fileName] when missing; returns it.
     */
    fun createFile(dirName: String, fileName: String): File {
        val file = File(createDir(File(FlyUtils.appComponent.cacheFile(), dirName)), fileName)
        if (!file.exists()) runCatching { file.createNewFile() }
        return file
    }
}

package cn.brilelix.eoa

import android.util.Log
import cn.brilelix.eoa.ConfiguringActivity.Companion.TAG
import java.io.File
import java.net.URL

class HttpDownloader {
    /**
     * Saves what [url] serves as FileUtils().getSDPATH() + [path] + [fileName]:
     * 0 when downloaded, 1 when that file is already there, -1 when the download fails.
     */
    fun downFile(url: String?, path: String?, fileName: String?): Int {
        val file = File(FileUtils().getSDPATH() + path + fileName)
        if (file.exists()) return 1
        return try {
            file.parentFile?.mkdirs()
            URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            0
        } catch (e: Exception) {
            Log.e(TAG, "下载失败: $url", e)
            file.delete()
            -1
        }
    }
}

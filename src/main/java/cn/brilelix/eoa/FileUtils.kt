package cn.brilelix.eoa

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import java.io.File
import java.net.URLConnection

class FileUtils {
    /** The external storage folder, ending in "/" so that a relative path can follow it. */
    fun getSDPATH(): String = Environment.getExternalStorageDirectory().path + "/"

    companion object {
        /** Opens [file] with the viewer for the MIME type of its extension, any viewer when that is unknown. */
        fun openFile(file: File, context: Context) {
            val type = URLConnection.guessContentTypeFromName(file.name) ?: "*/*"
            val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type)
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}

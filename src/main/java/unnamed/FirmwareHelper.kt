package unnamed

import android.content.Context
import android.os.Environment
import com.teltario.rog.libroglogger.RLog
import com.teltario.tessen.DownloadFileFromURL
import com.teltario.tessen.ZipUtils
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.Serializable

object FirmwareHelper {
    const val TAG = "FirmwareHelper"

    val FirmwareVersionZipPath = "/fw_version.zip"
    val FirmwareVersionFileName = "FW_Version.json"
    val FirmwareBinZipName = "rog_tessen_fw.zip"
    val FirmwareBinFileName = "rog_tessen_fw.bin"

    val TestVersionPath = "/rog_version.json"
    val UnzipFolder = "/rog_tessen/"
    val VersionPath = "/$FirmwareVersionFileName"
    val FirmwareFilePattern = ""
    var rogFirmwareConfig: FirmwareConfig? = null
    var isDownlaodFirmware = false
    var downloadFileFromURL = DownloadFileFromURL()
    val asusFirmwareJsonFilePath = System.getProperty("tessen.firmware.url", "https://firmware.example/pub/Accessory/Headset/FW_version.zip")


    /**
     * The beta version token
     * Beta user need to put the token into the handset at first
     * if the token exist, we will download the firmware from beta
     *
     * return Boolean : if the beta token file exist in the handset
     * */
    fun isBetaTest():Boolean{
        return File(Environment.getExternalStorageDirectory().absolutePath + "//ArmouryCrateAppTest//" + betaTokenFileName).exists()
    }

    /**
     * Download firmware version from server. only could used once
     *
     * */
    fun downloadFirmwareVersion(context: Context){
        val urlString = asusFirmwareJsonFilePath
        RLog.v(TAG, "start download " + urlString)
        val downloadFilePath = context.getExternalFilesDir(null)!!.absolutePath + FirmwareVersionZipPath
        downloadFileFromURL.execute(urlString, downloadFilePath)
    }

    val betaTokenFileName: String = "gu200a_beta_token.bin"

    /**
     * Download the firmware file path
     *
     * */
    fun downloadFirmware(context: Context){
        if(isBetaTest()){
            downloadBetaFirmware(context)
        }else{
            downloadProdFirmware(context)
        }
    }

    /**
     * Load the firmware version json file which is checking
     * if application need do the upgrade process
     *
     * return FirmwareConfig?: firmware configuration instance
     * */
    fun loadFirmwareVersion(context: Context): FirmwareConfig? {
        try{
            unzipVersionFile(context)
        }catch (e: Exception){
        }
        val list = readJsonFile(getFirmwareVersionPath(context))
        list?.forEach {
            if(it != null){
                if(it.model != null && it.model == "ROG_TESSEN"){
                    rogFirmwareConfig = it
                    it.log()
                    return rogFirmwareConfig
                }
            }
        }
        return null
    }

    /**
     * Create download file Asynctask again while the mission already finish
     *
     * return DownloadFileFromURL: instance
     * */
    fun newDownloadFile(): DownloadFileFromURL {
        downloadFileFromURL = DownloadFileFromURL()
        return downloadFileFromURL
    }

    /**
     * Download prod version firmware
     * */
    fun downloadProdFirmware(context: Context){
        rogFirmwareConfig ?: return
        isDownlaodFirmware = true
        val file_url = rogFirmwareConfig!!.path
        val downloadFilePath = context.getExternalFilesDir(null)!!.absolutePath + FirmwareBinZipName
        downloadFileFromURL.execute(file_url, downloadFilePath)
    }

    /**
     * Download beta version firmware
     *
     * */
    private fun downloadBetaFirmware(context: Context){
        rogFirmwareConfig ?: return
        isDownlaodFirmware = true
        RLog.v(TAG,"start download beta firmware")
        val file_url = rogFirmwareConfig!!.beta_path
        val downloadFilePath = context.getExternalFilesDir(null)!!.absolutePath + FirmwareBinZipName
        downloadFileFromURL.execute(file_url, downloadFilePath)
    }

    /**
     * Check if firmware file need update
     *
     * return Boolean
     * */
    fun isNewFirmware(leftMcuVersion: String, rightMcuVersion: String): Boolean {
        if (rogFirmwareConfig == null) {
            return false
        }
        return if (isBetaTest()) {
            if (compareVersions(rightMcuVersion, rogFirmwareConfig!!.beta_right_mcu_version!!) == -1
                || compareVersions(leftMcuVersion, rogFirmwareConfig!!.beta_left_mcu_version!!) == -1 ) {
                true
            } else {
                false
            }
        } else {
            if (compareVersions(rightMcuVersion, rogFirmwareConfig!!.right_mcu_version!!) == -1
                || compareVersions(leftMcuVersion, rogFirmwareConfig!!.left_mcu_version!!) == -1 ) {
                true
            } else {
                false
            }
        }
    }

    /**
     * Check if Left MCU's firmware file need update
     *
     * return Boolean
     * */
    fun isNewLeftMcuFirmware(leftMcuVersion: String): Boolean{
        if (rogFirmwareConfig == null) {
            return false
        }
        return compareVersions(leftMcuVersion, (if (isBetaTest()) rogFirmwareConfig!!.beta_left_mcu_version else rogFirmwareConfig!!.left_mcu_version)!!) == -1
    }

    /**
     * Check if Right MCU's firmware file need update
     *
     * return Boolean
     * */
    fun isNewRightMcuFirmware(rightMcuVersion: String): Boolean{
        if (rogFirmwareConfig == null) {
            return false
        }
        return compareVersions(rightMcuVersion, (if (isBetaTest()) rogFirmwareConfig!!.beta_right_mcu_version else rogFirmwareConfig!!.right_mcu_version)!!) == -1
    }

    /**
     * Compare two version strings, the first character of version1 is skipped
     *
     * return int : 1 if version1 is greater or parsing fails, -1 if it is lower, 0 if equal
     * */
    fun compareVersions(version1: String, version2: String): Int {
        return try {

            val parts1 = version1.substring(1).split(*charArrayOf()).map { it.toInt() }
            val parts2 = version2.substring(0).split(*charArrayOf()).map { it.toInt() }

            val maxLength = maxOf(parts1.size, parts2.size)
            val normalizedParts1 = parts1 + List(maxLength - parts1.size) { 0 }
            val normalizedParts2 = parts2 + List(maxLength - parts2.size) { 0 }

            var result = 0
            for ((part1, part2) in normalizedParts1.zip(normalizedParts2)) {
                if (part1 > part2) {
                    result = 1
                    break
                } else if (part1 < part2) {
                    result = -1
                    break
                }
            }
            result
        } catch (e: java.lang.Exception){
            1
        }
    }

    /**
     * Read firmware version json file
     *
     * return Array<FirmwareConfig>: the parsed configs, null if the file is missing or unreadable
     * */
    private fun readJsonFile(jsonFilePath: String): Array<FirmwareConfig?>? {
        val json_file = File(jsonFilePath)
        return if (json_file.exists()) {

            try {
                val bufferedReader = BufferedReader(FileReader(json_file))
                val stringBuilder = StringBuilder()
                var line: String?
                while (bufferedReader.readLine().also { line = it } != null) {
                    stringBuilder.append(line)
                }
                bufferedReader.close()
                Gson().fromJson(stringBuilder.toString(), Array<FirmwareConfig?>::class.java)
            } catch (e: Exception){
                e.printStackTrace()
                null
            }

        } else {
            RLog.w(TAG, "Firmware_version file not exist $jsonFilePath")
            null
        }
    }

    /**
     * class for the firmware config the actual target for update
     * */
    class FirmwareConfig: Serializable {
        var model: String? = null
        var right_mcu_version: String? = null
        var left_mcu_version: String? = null
        var pd_mcu_version: String? = null
        var path: String? = null
        var beta_version: String? = null
        var beta_right_mcu_version: String? = null
        var beta_left_mcu_version: String? = null
        var beta_pd_mcu_version: String? = null
        var beta_path: String? = null

        fun log() {
            RLog.v(TAG,"model: " + model + ", " +
                                   "left_mcu_version: " + left_mcu_version + ", " +
                                   "right_mcu_version: " + right_mcu_version + "" +
                                   "" + pd_mcu_version + ", " +
                                   "path:" + path + ", " +
                                   "beta_left_version: " + beta_left_mcu_version + ", " +
                                   "beta_right_version: " + beta_right_mcu_version + ", " +
                                   "beta_pd_version: " + beta_pd_mcu_version + ", " +
                                   "beta_path:" + beta_path)
        }
    }

    /**
     * Get the download firmware local zip path
     *
     * return String
     * */
    fun getFirmwareBinZipPath(context: Context): String {
        val downloadFilePath: String = context.getExternalFilesDir(null)!!.absolutePath + FirmwareBinZipName
        return downloadFilePath
    }

    /**
     * Get the config file local path
     *
     * return String
     * */
    fun getFirmwareVersionPath(context: Context): String {
        return context.getExternalFilesDir(null)!!.absolutePath + UnzipFolder + FirmwareVersionFileName
    }

    /**
     * Unzip config file
     *
     * return Boolean : return false while failing to clean the unzip folder
     * */
    fun unzipVersionFile(context: Context): Boolean {
        try {
            RLog.v(TAG,"check unzip folder, delete all file")
            // Clean the folder at first
            val strFolderPath: String = context.getExternalFilesDir(null)!!.absolutePath + UnzipFolder
            val strFolderFile = File(strFolderPath)
            ZipUtils.deleteFolder(strFolderFile)
        } catch (e: java.lang.Exception){
            RLog.w("Delete firmware folder failure")
            return false;
        }

        try{
            RLog.v(TAG,"Start unzip file")
            val unzipFile = File(context.getExternalFilesDir(null)!!.absolutePath + FirmwareVersionZipPath)
            val unzipDest = File(context.getExternalFilesDir(null)!!.absolutePath + UnzipFolder)
            ZipUtils.unzip(unzipFile, unzipDest)
        }catch (e: Exception){
        }
        return true;
    }

    /**
     * Unzip firmware zip file
     *
     * return Boolean : return false while the firmware or checksum file is not found
     * */
    fun unzipFirmwareFile(context: Context): Boolean {
        try{
            RLog.v(TAG,"Start unzip file")
            val unzipFile = File(context.getExternalFilesDir(null)!!.absolutePath + FirmwareBinZipName)
            val unzipDest = File(context.getExternalFilesDir(null)!!.absolutePath + UnzipFolder)
            ZipUtils.unzip(unzipFile, unzipDest)
        }catch (e: Exception){
        }

        val strFolderPath: String = context.getExternalFilesDir(null)!!.absolutePath + UnzipFolder
        val strFolderFile = File(strFolderPath)
        val files = ZipUtils.getFilesInFolder(strFolderFile)
        files?.forEach {
            if (it != null) {
                if (checkFirmwareBinPattern(it.name)) {
                    firmwareBinRealPath = it.absolutePath
                }else if (checkFirmwareChecksumPattern(it.name)){
                    firmwareChecksumRealPath = it.absolutePath
                }
            }
        }
        if(files != null && firmwareBinRealPath.isNotEmpty() && firmwareChecksumRealPath.isNotEmpty()){
            return true;
        }

        return false
    }

    var firmwareBinRealPath = ""
    var firmwareChecksumRealPath = ""

    fun getFirmwareBinPath(): String {
        return firmwareBinRealPath
    }

    fun getFirmwareChecksumPath(): String {
        return firmwareChecksumRealPath
    }

    fun checkFirmwareBinPattern(filename: String): Boolean{
        val regexBin = Regex("")
        return regexBin.matches(filename)
    }

    fun checkFirmwareChecksumPattern(filename: String): Boolean{
        val regexChecksum = Regex("")
        return regexChecksum.matches(filename)
    }

    /**
     * Cheak if binary file is already in local folder
     *
     * return Boolean
     * */
    fun checkFirmwareFileExist(): Boolean {
        return File(getFirmwareBinPath()).exists() && File(getFirmwareChecksumPath()).exists()
    }
}

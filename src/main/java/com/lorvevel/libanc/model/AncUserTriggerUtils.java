/*
 * Sets up and drives a native ANC calculation library for the agent and partner sides, using
 * static, mutable folder and file paths that the native calls read and write. A caller runs init
 * first; it rebuilds every path from the given folders, checks them, empties the per-side Sz and
 * Pz output files, and copies the parameter files into the output folder. On a false return,
 * gAncUserTriggerErrorMsg holds the reason. Device bytes are then written as text by
 * genSzInputFile and genPzFirInputFile. getPzStatus, getWearingStatus and getAncFFCoef hand those
 * file paths to NativeAnc1568, and the coefficient methods repack the native result into a
 * 188-byte buffer. All state is static, so the path fields are shared by every caller, and a later
 * init changes them for every caller.
 */
package com.lorvevel.libanc.model;

import android.os.Environment;
import android.util.Log;

import com.lorvevel.libNativeAnc1568.NativeAnc1568;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;

public class AncUserTriggerUtils {

    private final static String TAG = AncUserTriggerUtils.class.getSimpleName();

    /**
     * Default folders, used only until init passes new ones through updateFilePath; both defaults
     * name the same folder.
     */
    public static String INPUT_FOLDER = Environment.getExternalStorageDirectory().getPath() + "/Documents/Airoha/Log/AB1568/AncUserTrigger/";
    public static String OUTPUT_FOLDER = Environment.getExternalStorageDirectory().getPath() + "/Documents/Airoha/Log/AB1568/AncUserTrigger/";

    /**
     * Prefixes put in front of the output file names, so agent and partner results sit side by
     * side in OUTPUT_FOLDER under distinct names.
     */
    public static String AGENT_TAG = "agent_";
    public static String PARTNER_TAG = "partner_";

    public static String SZ_FILENAME = "sz_fir_new.txt";
    public static String PZ_FILENAME = "pz_cmplx.txt";
    public static String PZ_FIR_FILENAME = "pz_fir.txt";
    public static String PERFORMANCE_NEW_FILENAME = "performance_new.csv";
    public static String PERFORMANCE_OLD_FILENAME = "performance_old.csv";
    public static String BQ_COEF_FILENAME = "bq_coef.txt";
    public static String OUTPUT_24K_FREQ_RESP_FILENAME = "output_24k_freq_resp.txt";
    public static String LOG_FILENAME = "log.txt";


    /**
     * Parameter file names. init checks and copies every one of these except
     * LOSS_FILTERGAINLIMIT_FILENAME, whose path getAncFFCoef still passes to the native call.
     */
    public static String P_PARA_FILENAME = "ut_para.txt";
    public static String LOSS_WEIGHT_FILENAME = "loss_weight.txt";
    public static String LOSS_PENALTY_FILENAME = "loss_penalty.txt";
    public static String LOSS_LIMIT_FILENAME = "loss_limit.txt";
    public static String LOSS_FILTERGAINLIMIT_FILENAME = "loss_filtergainlimit.txt";
    public static String SZ_OLD_FILTER_FILENAME = "sz_fb.txt";
    public static String FB_FILTER_FILENAME = "wz_fb_filter.txt";
    public static String SET_BQRANGE_FILENAME = "wz_best_filter.txt";
    public static String SZ_DELTA_FILENAME = "Pzp2.txt";
    public static String PZ_DELTA_FILENAME = "Pzp.txt";

    /**
     * Initial full paths built from INPUT_FOLDER; updateFilePath rebuilds them from OUTPUT_FOLDER,
     * where init puts the copies.
     */
    public static String P_PARA_FILE = INPUT_FOLDER + P_PARA_FILENAME;
    public static String LOSS_WEIGHT_FILE = INPUT_FOLDER + LOSS_WEIGHT_FILENAME;
    public static String LOSS_PENALTY_FILE = INPUT_FOLDER + LOSS_PENALTY_FILENAME;
    public static String LOSS_LIMIT_FILE = INPUT_FOLDER + LOSS_LIMIT_FILENAME;
    public static String LOSS_FILTERGAINLIMIT_FILE = INPUT_FOLDER + LOSS_FILTERGAINLIMIT_FILENAME;
    public static String SZ_OLD_FILTER_FILE = INPUT_FOLDER + SZ_OLD_FILTER_FILENAME;
    public static String SET_BQRANGE_FILE = INPUT_FOLDER + SET_BQRANGE_FILENAME;
    public static String FB_FILTER_FILE = INPUT_FOLDER + FB_FILTER_FILENAME;
    public static String SZ_DELTA_FILE = INPUT_FOLDER + SZ_DELTA_FILENAME;
    public static String PZ_DELTA_FILE = INPUT_FOLDER + PZ_DELTA_FILENAME;
    /**
     * Per-side output paths; the Sz, Pz and Pz FIR ones are emptied by init and filled by the gen
     * methods before the native calls read them.
     */
    public static String AGENT_SZ_NEW_FILTER_FILE = OUTPUT_FOLDER + AGENT_TAG + SZ_FILENAME;
    public static String AGENT_PZ_WAV_FILE = OUTPUT_FOLDER + AGENT_TAG + PZ_FILENAME;
    public static String AGENT_PZ_FIR_FILE = OUTPUT_FOLDER + AGENT_TAG + PZ_FIR_FILENAME;
    public static String AGENT_BQ_COEF_FILE = OUTPUT_FOLDER + AGENT_TAG + BQ_COEF_FILENAME;
    public static String AGENT_OUTPUT_24K_FREQ_RESP_FILE = OUTPUT_FOLDER + AGENT_TAG + OUTPUT_24K_FREQ_RESP_FILENAME;
    public static String AGENT_PERFORMANCE_NEW_FILE = OUTPUT_FOLDER + AGENT_TAG + PERFORMANCE_NEW_FILENAME;
    public static String AGENT_PERFORMANCE_OLD_FILE = OUTPUT_FOLDER + AGENT_TAG + PERFORMANCE_OLD_FILENAME;
    public static String AGENT_LOG_FILE = OUTPUT_FOLDER + AGENT_TAG + LOG_FILENAME;

    public static String PARTNER_SZ_NEW_FILTER_FILE = OUTPUT_FOLDER + PARTNER_TAG + SZ_FILENAME;
    public static String PARTNER_PZ_WAV_FILE = OUTPUT_FOLDER + PARTNER_TAG + PZ_FILENAME;
    public static String PARTNER_PZ_FIR_FILE = OUTPUT_FOLDER + PARTNER_TAG + PZ_FIR_FILENAME;
    public static String PARTNER_BQ_COEF_FILE = OUTPUT_FOLDER + PARTNER_TAG + BQ_COEF_FILENAME;
    public static String PARTNER_OUTPUT_24K_FREQ_RESP_FILE = OUTPUT_FOLDER + PARTNER_TAG + OUTPUT_24K_FREQ_RESP_FILENAME;
    public static String PARTNER_PERFORMANCE_NEW_FILE = OUTPUT_FOLDER + PARTNER_TAG + PERFORMANCE_NEW_FILENAME;
    public static String PARTNER_PERFORMANCE_OLD_FILE = OUTPUT_FOLDER + PARTNER_TAG + PERFORMANCE_OLD_FILENAME;
    public static String PARTNER_LOG_FILE = OUTPUT_FOLDER + PARTNER_TAG + LOG_FILENAME;

    /**
     * First argument of every native call; the shown code only ever passes IC_TYPE_156x.
     */
    public static int IC_TYPE_155x = 0;
    public static int IC_TYPE_156x = 1;

    /**
     * ANC_TYPE_UT is the only value of this group that the shown code passes to the library.
     */
    public static int ANC_TYPE_FF = 0;
    public static int ANC_TYPE_FB = 1;
    public static int ANC_TYPE_FBC = 2;
    public static int ANC_TYPE_UT = 3;

    /**
     * WAV_MODE is the only mode that the shown code passes.
     */
    public static int AP_NODE = 0;
    public static int WAV_MODE = 1;
    public static int FILTER_MODE = 2;

    public static LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Set by init and checkFileFolder when they fail, and cleared at the start of init; the other
     * methods report failure only through their return value.
     */
    public static String gAncUserTriggerErrorMsg = "";

    public static int gAncUserTriggerFilterIndex = 3;





    public static boolean init(String sInputPath, String sOutputPath) {
        try {
            gLogger.d(TAG,"info init()");
            // Clear the message first, so a reason left over from an earlier failed call is not
            // reported after a later success.
            gAncUserTriggerErrorMsg = "";
            //根据传输进来的输入输出文件夹的路径更新所有文件的路径
            updateFilePath(sInputPath, sOutputPath);
            //检查输入输出文件路径是否存在
            if (!checkFileFolder()) {
                return false;
            }

            //删除原生成的文件重新生成
            String[] aDeleteFiles = {AGENT_SZ_NEW_FILTER_FILE, AGENT_PZ_WAV_FILE, AGENT_PZ_FIR_FILE, PARTNER_SZ_NEW_FILTER_FILE, PARTNER_PZ_WAV_FILE, PARTNER_PZ_FIR_FILE};
            // Delete and recreate each file, so that it is empty; genSzInputFile and
            // genPzFirInputFile open it in append mode. Without this, a second run would add
            // another header and data block after the first, giving 1522 lines instead of 761 for
            // an Sz file.
            for (int i = 0; i < aDeleteFiles.length; i++) {
                gLogger.d(TAG, "info delete and create new file: " + aDeleteFiles[i]);
                File file = new File(aDeleteFiles[i]);
                if (file.exists()) {
                    file.delete();
                }
                // Throws IOException if the output folder cannot be written; the catch below turns
                // that into a false return with a generic message.
                file.createNewFile();
            }

            //复制参数文件
            String[] aCopyFiles = {P_PARA_FILENAME, LOSS_WEIGHT_FILENAME, LOSS_PENALTY_FILENAME, LOSS_LIMIT_FILENAME, SZ_OLD_FILTER_FILENAME,
                    SET_BQRANGE_FILENAME, FB_FILTER_FILENAME, SZ_DELTA_FILENAME, PZ_DELTA_FILENAME};
            for (int i = 0; i < aCopyFiles.length; i++) {
                // Existence is checked in INPUT_FOLDER one file at a time. The loop stops at the
                // first missing file, so files copied before it stay in OUTPUT_FOLDER, and the
                // message names only that file.
                if (!checkFileExist(INPUT_FOLDER + aCopyFiles[i])) {
                    //输入配置文件不存在则返回失败
                    gAncUserTriggerErrorMsg = String.format("please check input file (%s).", aCopyFiles[i]);
                    return false;
                }
                gLogger.d(TAG, "copy file: " + aCopyFiles[i]);
                // The copy goes to OUTPUT_FOLDER because updateFilePath pointed P_PARA_FILE and
                // the other parameter paths there; the native calls read these copies.
                copyFileImproved(INPUT_FOLDER + aCopyFiles[i], OUTPUT_FOLDER + aCopyFiles[i]);
            }
            gLogger.d(TAG,"init done");
        }catch (Exception e) {
            Log.e(TAG, e.getMessage());
            gAncUserTriggerErrorMsg = String.format("exception happened.");
            return false;
        }
        return true;
    }

    public static boolean checkFileExist(String path){
        return new File(path).exists();
    }

    /**
     * Has the native library check P_PARA_FILE, so it is only meaningful after init has copied
     * that file; any exception becomes -1.
     */
    public static int checkInputParaFile(){
        try {
            return NativeAnc1568.checkInputFile(P_PARA_FILE);
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
            return -1;
        }
    }

    /**
     * Any exception becomes -1. genPzFirInputFile treats -1 as failure and otherwise uses the
     * value as a power-of-two divisor.
     */
    public static int getPzHeadbit(){
        try {
            return NativeAnc1568.getPzHeadbit();
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
            return -1;
        }
    }

    public static int getMobileStereoRestoreOn(){
        try {
            return NativeAnc1568.getMobileStereoRestoreOn();
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
            return -1;
        }
    }

    public static int getLibVersion(){
        try {
            return NativeAnc1568.getLibVersion();
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
            return -1;
        }
    }

    /**
     * Creates missing parent folders and the target, then copies the whole source with one channel
     * transfer; both channels are closed in finally, even when the transfer throws.
     */
    public static void copyFile(String oldPath, String newPath) throws IOException {
        File oldFile = new File(oldPath);
        File file = new File(newPath);
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        if (file.getParentFile().exists() == false) {
            file.getParentFile().mkdirs();
        }
        if (file.exists() == false) {
            file.createNewFile();
        }
        try {
            inputChannel = new FileInputStream(oldFile).getChannel();
            outputChannel = new FileOutputStream(file).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } finally {
            if (inputChannel != null) {
                inputChannel.close();
            }
            if (outputChannel != null) {
                outputChannel.close();
            }
        }
    }

    /**
     * Copies through a 1024-byte buffer and flushes after each chunk. read returns -1 at the end
     * of the file, which ends the loop; both streams are closed in finally.
     */
    public static void copyFileImproved(String oldPath, String newPath) throws IOException {
        File oldFile = new File(oldPath);
        File file = new File(newPath);
        FileInputStream in = null;
        FileOutputStream out = null;
        if (file.getParentFile().exists() == false) {
            file.getParentFile().mkdirs();
        }
        if (file.exists() == false) {
            file.createNewFile();
        }
        try {
            in = new FileInputStream(oldFile);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int hasRead = 0;
            while ((hasRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, hasRead);
                out.flush();
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * The folder strings are joined to names with no separator, so callers must pass paths ending
     * in one; "/data/x" plus "ut_para.txt" becomes "/data/xut_para.txt". Unlike the field
     * initializers, the parameter paths are built from OUTPUT_FOLDER here.
     */
    public static void updateFilePath(String sInputPath, String sOutputPath){
        INPUT_FOLDER = sInputPath;
        OUTPUT_FOLDER = sOutputPath;

        P_PARA_FILE                              = OUTPUT_FOLDER + P_PARA_FILENAME;
        LOSS_WEIGHT_FILE                         = OUTPUT_FOLDER + LOSS_WEIGHT_FILENAME;
        LOSS_PENALTY_FILE                        = OUTPUT_FOLDER + LOSS_PENALTY_FILENAME;
        LOSS_LIMIT_FILE                          = OUTPUT_FOLDER + LOSS_LIMIT_FILENAME;
        LOSS_FILTERGAINLIMIT_FILE                = OUTPUT_FOLDER + LOSS_FILTERGAINLIMIT_FILENAME;
        SZ_OLD_FILTER_FILE                       = OUTPUT_FOLDER + SZ_OLD_FILTER_FILENAME;
        FB_FILTER_FILE                           = OUTPUT_FOLDER + FB_FILTER_FILENAME;
        SET_BQRANGE_FILE                         = OUTPUT_FOLDER + SET_BQRANGE_FILENAME;
        SZ_DELTA_FILE                            = OUTPUT_FOLDER + SZ_DELTA_FILENAME;
        PZ_DELTA_FILE                            = OUTPUT_FOLDER + PZ_DELTA_FILENAME;



        AGENT_SZ_NEW_FILTER_FILE                 = OUTPUT_FOLDER + AGENT_TAG + SZ_FILENAME;
        AGENT_PZ_WAV_FILE                        = OUTPUT_FOLDER + AGENT_TAG + PZ_FILENAME;
        AGENT_PZ_FIR_FILE                        = OUTPUT_FOLDER + AGENT_TAG + PZ_FIR_FILENAME;
        AGENT_BQ_COEF_FILE                       = OUTPUT_FOLDER + AGENT_TAG + BQ_COEF_FILENAME;
        AGENT_OUTPUT_24K_FREQ_RESP_FILE          = OUTPUT_FOLDER + AGENT_TAG + OUTPUT_24K_FREQ_RESP_FILENAME;
        AGENT_PERFORMANCE_NEW_FILE               = OUTPUT_FOLDER + AGENT_TAG + PERFORMANCE_NEW_FILENAME;
        AGENT_PERFORMANCE_OLD_FILE               = OUTPUT_FOLDER + AGENT_TAG + PERFORMANCE_OLD_FILENAME;
        AGENT_LOG_FILE                           = OUTPUT_FOLDER + AGENT_TAG + LOG_FILENAME;

        PARTNER_SZ_NEW_FILTER_FILE               = OUTPUT_FOLDER + PARTNER_TAG + SZ_FILENAME;
        PARTNER_PZ_WAV_FILE                      = OUTPUT_FOLDER + PARTNER_TAG + PZ_FILENAME;
        PARTNER_PZ_FIR_FILE                      = OUTPUT_FOLDER + PARTNER_TAG + PZ_FIR_FILENAME;
        PARTNER_BQ_COEF_FILE                     = OUTPUT_FOLDER + PARTNER_TAG + BQ_COEF_FILENAME;
        PARTNER_OUTPUT_24K_FREQ_RESP_FILE        = OUTPUT_FOLDER + PARTNER_TAG + OUTPUT_24K_FREQ_RESP_FILENAME;
        PARTNER_PERFORMANCE_NEW_FILE             = OUTPUT_FOLDER + PARTNER_TAG + PERFORMANCE_NEW_FILENAME;
        PARTNER_PERFORMANCE_OLD_FILE             = OUTPUT_FOLDER + PARTNER_TAG + PERFORMANCE_OLD_FILENAME;
        PARTNER_LOG_FILE                         = OUTPUT_FOLDER + PARTNER_TAG + LOG_FILENAME;
    }

    /**
     * The input path only has to exist, so it may be a plain file. The output folder is created
     * with mkdir, which makes only the last level. The isDirectory test then catches both a failed
     * mkdir and an existing plain file with that name.
     */
    public static boolean checkFileFolder(){
        File fileIn = new File(INPUT_FOLDER);
        File fileOut = new File(OUTPUT_FOLDER);

        if(!fileIn.exists()){
            gAncUserTriggerErrorMsg = "please check input path is invalid.";
            return false;
        }

        if(!fileOut.exists()){
            fileOut.mkdir();
        }
        if(!fileOut.isDirectory()){
            gAncUserTriggerErrorMsg = "please check output path is invalid.";
            return false;
        }

        return true;
    }

    /**
     * Unlike the other native wrappers, this one has no catch, so an exception from the library
     * reaches the caller.
     */
    public static int getPointCntToSkip(){
        return NativeAnc1568.getPointCntToSkip();
    }

    /**
     * Writes a header line, then 760 lines, one per 4-byte group of byteData, converted by
     * Converter.bytesToInt32 and divided by 2^28. A value of 268435456 prints as 1.0000000000 and
     * 134217728 as 0.5000000000. byteData needs at least 3040 bytes; a shorter array throws
     * partway and returns false after some lines are already appended.
     */
    public static boolean genSzInputFile(AgentPartnerEnum aAgentOrPartner, byte[] byteData){
        if(null == byteData){
            return false;
        }
        try {
            if(!checkFileFolder()){
                return false;
            }
            File file;
            if(aAgentOrPartner == AgentPartnerEnum.AGENT){
                file = new File(AGENT_SZ_NEW_FILTER_FILE);
            }else{
                file = new File(PARTNER_SZ_NEW_FILTER_FILE);
            }
            // Opened in append mode, so this relies on init having emptied the file; two calls
            // without init leave two blocks in it.
            FileOutputStream fos = new FileOutputStream(file, true);
            // Locale.US fixes '.' as the decimal mark in the values below, whatever the device
            // locale is.
            String sBuff = "760 48000 AB156X FIR\n";
            fos.write(sBuff.getBytes());
            for(int i = 0; i<760; i++){
                sBuff = String.format(Locale.US, "%.10f\n", Converter.bytesToInt32(new byte[]{byteData[i*4], byteData[i*4+1], byteData[i*4+2], byteData[i*4+3]})/Math.pow(2, 28));
                fos.write(sBuff.getBytes());
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
        return true;
    }


    /**
     * Same layout as genSzInputFile, but with 900 values (at least 3600 bytes), each divided by
     * 2^nPzHeadbit from the native library; with a headbit of 24, the int 16777216 prints as
     * 1.0000000000.
     */
    public static boolean genPzFirInputFile(AgentPartnerEnum aAgentOrPartner, byte[] byteData){
        if(null == byteData){
            return false;
        }
        try {
            if(!checkFileFolder()){
                return false;
            }
            int nPzHeadbit;
            nPzHeadbit = getPzHeadbit();
            // -1 is the value getPzHeadbit returns when the native call throws; no file is opened
            // in that case.
            if(-1 == nPzHeadbit){
                return false;
            }
            File file;
            if(aAgentOrPartner == AgentPartnerEnum.AGENT){
                file = new File(AGENT_PZ_FIR_FILE);
            }else{
                file = new File(PARTNER_PZ_FIR_FILE);
            }
            FileOutputStream fos = new FileOutputStream(file, true);
            String sBuff = "900 48000 AB156X FIR\n";
            fos.write(sBuff.getBytes());
            for(int i = 0; i<900; i++){
                sBuff = String.format(Locale.US, "%.10f\n", Converter.bytesToInt32(new byte[]{byteData[i*4], byteData[i*4+1], byteData[i*4+2], byteData[i*4+3]})/Math.pow(2, nPzHeadbit));
                fos.write(sBuff.getBytes());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Picks the agent or partner Pz FIR and Pz paths and passes them with the band value. It
     * expects an Integer at index 0, which is returned, and a Double at index 1, which is only
     * logged. A null or shorter result gives -1.
     */
    public static int getPzStatus(AgentPartnerEnum aAgentOrPartner, int nBand_24k){
        //返回设备状态码，计算失败时返回-1
        int fit_pz = -1;
        Object[] ret_pz = NativeAnc1568.getPzStatus(IC_TYPE_156x, nBand_24k, aAgentOrPartner == AgentPartnerEnum.PARTNER ? PARTNER_PZ_FIR_FILE : AGENT_PZ_FIR_FILE, aAgentOrPartner == AgentPartnerEnum.PARTNER ? PARTNER_PZ_WAV_FILE : AGENT_PZ_WAV_FILE);
        if(null == ret_pz || ret_pz.length < 2){
            return fit_pz;
        }
        fit_pz = (Integer) ret_pz[0];
        double print_pz = (Double) ret_pz[1];
        gLogger.d(TAG, (aAgentOrPartner == AgentPartnerEnum.PARTNER ? "Partner" : "Agent") + " calculated device status Pz = " + fit_pz);
        gLogger.d(TAG, (aAgentOrPartner == AgentPartnerEnum.PARTNER ? "Partner" : "Agent") + " calculated device status fit_pz = " + print_pz);

        return fit_pz;

    }

    /**
     * Passes only the side's Pz FIR path, so genPzFirInputFile must have filled it first.
     */
    public static int getWearingStatus(AgentPartnerEnum aAgentOrPartner, int nChannelIndex){
        return NativeAnc1568.getWearingStatus(IC_TYPE_156x, aAgentOrPartner == AgentPartnerEnum.PARTNER ? PARTNER_PZ_FIR_FILE : AGENT_PZ_FIR_FILE, nChannelIndex);
    }

    /**
     * Passes every parameter, Sz, Pz and output path for the chosen side, together with fixed mode
     * codes, the literals 1 and 1024, and one null path. It returns the same five values as the
     * native result, with the coefficient bytes at index 2 replaced by the 188-byte buffer.
     */
    public static Object[] getAncFFCoef(AgentPartnerEnum aAgentOrPartner, int nWearingStatus, int align_case, float move_value, float fit_pz, int nChannelIndex){
        gLogger.d(TAG, String.format("calculate ANC FF coef start (%s)", aAgentOrPartner == AgentPartnerEnum.AGENT ? "agent" : "partner"));
        Object[] retValue = NativeAnc1568.getAncCoef(IC_TYPE_156x, ANC_TYPE_UT, WAV_MODE, 1, nWearingStatus, align_case, move_value, fit_pz, (short)nChannelIndex, P_PARA_FILE,
                aAgentOrPartner == AgentPartnerEnum.AGENT ? AGENT_SZ_NEW_FILTER_FILE : PARTNER_SZ_NEW_FILTER_FILE,
                SZ_OLD_FILTER_FILE,
                aAgentOrPartner == AgentPartnerEnum.AGENT ? AGENT_PZ_WAV_FILE : PARTNER_PZ_WAV_FILE,
                aAgentOrPartner == AgentPartnerEnum.AGENT ? AGENT_PZ_FIR_FILE : PARTNER_PZ_FIR_FILE,
                SZ_DELTA_FILE,
                PZ_DELTA_FILE,
                LOSS_WEIGHT_FILE,
                LOSS_PENALTY_FILE,
                LOSS_FILTERGAINLIMIT_FILE,
                LOSS_LIMIT_FILE,
                SET_BQRANGE_FILE,
                FB_FILTER_FILE,
                null,
                aAgentOrPartner == AgentPartnerEnum.AGENT ? AGENT_BQ_COEF_FILE : PARTNER_BQ_COEF_FILE,
                1024,
                aAgentOrPartner == AgentPartnerEnum.AGENT ? AGENT_OUTPUT_24K_FREQ_RESP_FILE : PARTNER_OUTPUT_24K_FREQ_RESP_FILE,
                aAgentOrPartner == AgentPartnerEnum.AGENT ? AGENT_PERFORMANCE_NEW_FILE : PARTNER_PERFORMANCE_NEW_FILE,
                aAgentOrPartner == AgentPartnerEnum.AGENT ? AGENT_PERFORMANCE_OLD_FILE : PARTNER_PERFORMANCE_OLD_FILE,
                aAgentOrPartner == AgentPartnerEnum.AGENT ? AGENT_LOG_FILE : PARTNER_LOG_FILE);
        gLogger.d(TAG, String.format("calculateANC ANC FF coef end (%s)", aAgentOrPartner == AgentPartnerEnum.AGENT ? "agent" : "partner"));

        // A result with fewer than five entries is treated as a failed calculation; the casts
        // below assume the types at each index and are not guarded.
        if(retValue == null || retValue.length < 5){
            gLogger.d(TAG, String.format("calculating ANC FF coef result: null (%s)", aAgentOrPartner == AgentPartnerEnum.AGENT ? "agent" : "partner"));
            return null;
        }
        int mobileStatus = (Integer) retValue[0];
        int uuThreshold = (Integer) retValue[1];
        byte[] anc_coef = (byte[]) retValue[2];
        double ffGain = (Double) retValue[3];
        int ffGainStatus = (Integer) retValue[4];

        gLogger.d(TAG, String.format(Locale.US,
                "calculating ANC FF coef result: null (%s) mobile status=%d, uu thrd=%d, result=%s, ffGain=%f, ffGainStatus=%d",
                        aAgentOrPartner == AgentPartnerEnum.AGENT ? "agent" : "partner",
                        mobileStatus, uuThreshold, Converter.byte2HexStr(anc_coef), ffGain, ffGainStatus));

        //组装188字节的系数：0x11 0x11 + 前两字节 + 末四字节 + 中间数据
        byte[] aCoefBuffer = new byte[188];
        // For a native array of length L: bytes 0–1 go to offsets 2–3, the last four bytes to
        // offsets 4–7, and bytes 4..L-5 to offset 8 onward; bytes 2–3 are not copied. With L =
        // 188, the middle copy is 180 bytes and fills the buffer exactly.
        aCoefBuffer[0] = 0x11;
        aCoefBuffer[1] = 0x11;
        aCoefBuffer[2] = anc_coef[0];
        aCoefBuffer[3] = anc_coef[1];
        System.arraycopy(anc_coef, anc_coef.length-4, aCoefBuffer, 4, 4);
        System.arraycopy(anc_coef, 4, aCoefBuffer, 8, anc_coef.length - 8);

        gLogger.d(TAG, String.format("Transfer to ANC FF coef: (%s) %s ", aAgentOrPartner == AgentPartnerEnum.AGENT ? "agent" : "partner", Converter.byte2HexStr(aCoefBuffer)));

        Object[] ret = {mobileStatus, uuThreshold, aCoefBuffer, ffGain, ffGainStatus};

        return ret;
    }

    /**
     * Asks the library for default coefficients using only the range file and the side's output
     * paths. It reads only index 0 and repacks it the same way as getAncFFCoef, returning a
     * one-element array.
     */
    public static Object[] getDefaultAncCoef(AgentPartnerEnum aAgentOrPartner){
        gLogger.d(TAG, String.format("calculate default ANC coef start (%s)", aAgentOrPartner == AgentPartnerEnum.AGENT ? "agent" : "partner"));
        Object[] retValue = NativeAnc1568.getDefaultAncCoef(IC_TYPE_156x, ANC_TYPE_UT, WAV_MODE, SET_BQRANGE_FILE, aAgentOrPartner == AgentPartnerEnum.AGENT ? AGENT_BQ_COEF_FILE : PARTNER_BQ_COEF_FILE, 1024, aAgentOrPartner == AgentPartnerEnum.AGENT ? AGENT_OUTPUT_24K_FREQ_RESP_FILE : PARTNER_OUTPUT_24K_FREQ_RESP_FILE);
        gLogger.d(TAG, String.format("calculate default ANC coef end (%s)", aAgentOrPartner == AgentPartnerEnum.AGENT ? "agent" : "partner"));

        if(retValue == null || retValue.length < 1){
            gLogger.d(TAG, String.format("calculating default ANC coef result: null (%s)", aAgentOrPartner == AgentPartnerEnum.AGENT ? "agent" : "partner"));
            return null;
        }

        byte[] anc_coef = (byte[]) retValue[0];

        gLogger.d(TAG, String.format("calculating ANC FF coef result: null (%s) result=%s", aAgentOrPartner == AgentPartnerEnum.AGENT ? "agent" : "partner", Converter.byte2HexStr(anc_coef)));

        byte[] aCoefBuffer = new byte[188];
        aCoefBuffer[0] = 0x11;
        aCoefBuffer[1] = 0x11;
        aCoefBuffer[2] = anc_coef[0];
        aCoefBuffer[3] = anc_coef[1];
        System.arraycopy(anc_coef, anc_coef.length-4, aCoefBuffer, 4, 4);
        System.arraycopy(anc_coef, 4, aCoefBuffer, 8, anc_coef.length - 8);

        gLogger.d(TAG, String.format("Transfer to ANC FF coef: (%s) %s ", aAgentOrPartner == AgentPartnerEnum.AGENT ? "agent" : "partner", Converter.byte2HexStr(aCoefBuffer)));

        Object[] ret = {aCoefBuffer};

        return ret;
    }


    /**
     * Writes three comma-separated lists as rows of a text file, one value from each list per row.
     * The header holds the row count: inputs "1,2", "3,4" and "5,6" give "2 48000 AB156X LossWgt",
     * then "1 3 5" and "2 4 6". A null argument throws, and the catch returns false.
     */
    public static boolean genSettingFile(String sFilePath, String temp1, String temp2, String temp3){
        try {

            String[] aTemp1 = temp1.split(",");
            String[] aTemp2 = temp2.split(",");
            String[] aTemp3 = temp3.split(",");
            if(null == aTemp1 || null == aTemp2 || null == aTemp3){
                return false;
            }
            // All three lists must have the same number of entries, or no file is written.
            if(aTemp1.length != aTemp3.length || aTemp2.length != aTemp3.length){
                return false;
            }
            // Checks the configured folders even though sFilePath may lie elsewhere; a missing
            // input folder stops the write.
            if(!checkFileFolder()){
                return false;
            }
            File file;
            int iColCount;
            file = new File(sFilePath);
            // The file is replaced rather than appended to, so each call leaves exactly one header
            // and one set of rows.
            if(file.exists()){
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file, true);
            iColCount = aTemp1.length;
            String sBuff = aTemp1.length + " 48000 AB156X LossWgt\n";
            fos.write(sBuff.getBytes());
            for(int i = 0; i<iColCount; i++){
                sBuff = aTemp1[i] + " ";
                sBuff += aTemp2[i] + " ";
                sBuff += aTemp3[i] + "\n";
                fos.write(sBuff.getBytes());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Reads a file in the genSettingFile format back into three comma-joined strings. Each value
     * is parsed as a float and truncated to an int, so "2.7" becomes 2 and "-1.5" becomes -1.
     * Returns null when the file is missing, the header lacks the marker, a row has fewer than
     * three fields, or parsing fails.
     */
    public static String[] LoadSettingFile(String sFilePath){
        try {
            if(!(new File(sFilePath)).exists()){
                return null;
            }
            String[] st = new String[3];
            FileReader fr = new FileReader(sFilePath);
            BufferedReader br = new BufferedReader(fr);
            String sLine = br.readLine();
            // An empty file makes readLine return null, and the NullPointerException here is
            // caught and returns null.
            if(!sLine.contains("48000 AB156X LossWgt")){
                return null;
            }
            sLine = br.readLine();
            String a1 = ""; String a2 = ""; String a3 = "";
            while (sLine != null){
                // Blank lines are skipped, so a trailing newline or empty lines between rows do
                // not count as short rows.
                if(sLine.length() == 0){
                    sLine = br.readLine();
                    continue;
                }
                // Splits on a single space, so two spaces in a row give an empty field, which
                // Float.parseFloat rejects; tokens beyond the third are ignored.
                String[] sTemp = sLine.split(" ");
                if(sTemp.length < 3){
                    return null;
                }
                float f = Float.parseFloat(sTemp[0]);
                a1 = a1 + (int)f + ",";
                f = Float.parseFloat(sTemp[1]);
                a2 = a2 + (int)f + ",";
                f = Float.parseFloat(sTemp[2]);
                a3 = a3 + (int)f + ",";
                sLine = br.readLine();
            }
            // Drops the trailing comma. With a header and no data rows, a1 is empty, substring(0,
            // -1) throws, and the method returns null.
            st[0] = a1.substring(0, a1.length() - 1);
            st[1] = a2.substring(0, a2.length() - 1);
            st[2] = a3.substring(0, a3.length() - 1);
            return st;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }
    
    
    
}

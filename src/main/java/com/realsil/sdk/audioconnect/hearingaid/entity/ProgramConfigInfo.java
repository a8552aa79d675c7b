/*
 * Holds one hearing-aid program's settings and converts them to and from the flat byte block the
 * device uses. The settings are gain mode, EQ band count, per-ear volumes, per-ear EQ levels,
 * balance and six effect objects. parsingConfigInfo reads header bytes at the front and fixed-size
 * effect payloads counted back from the end, decodes each payload through its generator class, and
 * passes every value through Builder. Builder's range-checking setters keep their defaults when a
 * value is rejected. convert2Payload writes the same layout into a buffer sized by the static
 * appToolDataSize, which updateAppToolDataSize can only enlarge, for every instance at once.
 */
package com.realsil.sdk.audioconnect.hearingaid.entity;

import android.util.SparseArray;

import com.realsil.sdk.audioconnect.hearingaid.algorithm.BeamformingEffect;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.EqualizationConstants;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.ImpulseNoiseReduction;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.NoiseReductionEffect;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.OwnVoiceReduction;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.SoundEffect;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.Type11PayloadGenerator;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.Type12PayloadGenerator;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.Type3PayloadGeneratorProxy;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.Type4PayloadGenerator;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.Type5PayloadGenerator;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.Type6PayloadGenerator;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.WindNoiseReduction;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.core.utility.DataConverter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ProgramConfigInfo implements Cloneable {
    /**
     * Smallest block size; updateAppToolDataSize ignores any request at or below it.
     */
    public static final int DEFAULT_APP_TOOL_DATA_SIZE = 64;
    /**
     * Static and mutable, so every instance shares it. convert2Payload sizes its output by it,
     * while parsingConfigInfo goes by the length of the array it is given.
     */
    public static int appToolDataSize = DEFAULT_APP_TOOL_DATA_SIZE;
    /**
     * 默认0
     */
    public int gainMode;
    /**
     * 可用的eq段数
     */
    public int bandNum;
    /**
     * 平衡
     */
    public int balance;

    /**
     * 左耳麦总音量
     */
    public int leftVolume;
    /**
     * 右耳麦总音量
     */
    public int rightVolume;
    /**
     * 左耳麦eq
     */
    public int[] leftParam;
    /**
     * 右耳麦eq
     */
    public int[] rightParam;
    /**
     * 音效增强
     */
    public SoundEffect soundEffect;
    /**
     * 噪音抑制
     */
    public NoiseReductionEffect nrEffect;
    /**
     * 自听
     */
    public OwnVoiceReduction ovp;
    /**
     * 波束成型
     */
    public BeamformingEffect bfEffect;

    public WindNoiseReduction windNoiseReduction;
    public ImpulseNoiseReduction impulseNoiseReduction;

    /**
     * No Builder setter fills this; it is set only through setAllProgramName, and clone() copies
     * the reference rather than the array.
     */
    public SparseArray<String> allProgramName;

    /**
     * Reached only from Builder.build, after the band-count checks; arrays and effect objects are
     * taken by reference from the builder.
     */
    private ProgramConfigInfo(Builder builder) {
        this.gainMode = Builder.getGainMode(builder);
        this.bandNum = Builder.getBandNum(builder);
        this.balance = Builder.getBalance(builder);
        this.leftVolume = Builder.getLeftVolume(builder);
        this.rightVolume = Builder.getRightVolume(builder);
        this.leftParam = Builder.getLeftParam(builder);
        this.rightParam = Builder.getRightParam(builder);
        this.soundEffect = Builder.getSoundEffect(builder);
        this.nrEffect = Builder.getNrEffect(builder);
        this.ovp = Builder.getOvp(builder);
        this.bfEffect = Builder.getBfEffect(builder);
        this.windNoiseReduction = Builder.getWindNoiseReduction(builder);
        this.impulseNoiseReduction = Builder.getImpulseNoiseReduction(builder);
    }

    /**
     * Byte sizes of the effect payloads packed at the end of the block. Both parsing and
     * conversion count offsets back from the block's end with these values, so the tail always
     * spans 12 + 5 × 4 = 32 bytes.
     */
    public interface H2dPayloadLength {
        int TYPE3 = 12;
        int TYPE4 = 4;
        int TYPE5 = 4;
        int TYPE6 = 4;
        int TYPE11 = 4;
        int TYPE12 = 4;
    }

    /**
     * 将byte[]转为int[]
     */
    public static int[] bytesToInts(byte[] data) {
        // The cast sign-extends, so a stored byte 0xC8 becomes -56 here rather than 200.
        int[] dataInt = new int[data.length];
        for (int i = 0; i < data.length; ++i) {
            dataInt[i] = (int) data[i];
        }
        return dataInt;
    }

    /**
     * 将int[] 转为byte[]，会损失一些精度
     */
    public static byte[] intsToBytes(int[] data) {
        byte[] dataByte = new byte[data.length];
        for (int i = 0; i < data.length; ++i) {
            // Only the low 8 bits survive; for example 300 becomes 44 and -1 becomes 0xFF.
            dataByte[i] = (byte) data[i];
        }
        return dataByte;
    }

    /**
     * 创建默认参数的ProgramConfigInfo对象
     */
    public static ProgramConfigInfo createDefaultProgramConfigInfo() {
        // Gives gain mode 0, band count 4, both volumes 50, balance 50, copies of the default EQ
        // levels and freshly constructed effect objects. Null only if the default EQ arrays do not
        // have 4 entries.
        return new Builder().build();
    }

    /**
     * 返回音频数据大小
     */
    public static int getAppToolDataSize() {
        return appToolDataSize;
    }

    /**
     * 将设备的音频数据解析出ProgramConfigInfo对象
     */
    public static ProgramConfigInfo parsingConfigInfo(byte[] audioData) {
        // The byte order only matters for multi-byte reads; every read below is a single byte.
        ByteBuffer buffer = ByteBuffer.wrap(audioData);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Header: byte 0 gain mode, byte 1 band count, bytes 2 and 3 left and right volume. These
        // two are read unsigned; the volumes are kept as signed bytes.
        int gainMode = buffer.get(0) & 0xFF;
        int bandNum = buffer.get(1) & 0xFF;

        ZLogger.w("parsingConfigInfo: bandNum: " + bandNum);
        byte volume = buffer.get(2);
        byte volumeRight = buffer.get(3);
        int[] leftParam;
        int[] rightParam;
        int balance;
        // A band count of 0 means the block carries no EQ bytes. Default levels are used and
        // balance is forced to 0.
        if (bandNum == 0) {
            leftParam = EqualizationConstants.DEFAULT_EQUALIZATION_CHANNEL_GAIN_LEVEL;
            rightParam = EqualizationConstants.DEFAULT_EQUALIZATION_CHANNEL_GAIN_LEVEL;
            balance = 0;
        } else {
            byte[] leftEq = new byte[bandNum];
            // The EQ levels follow the header, left then right. With bandNum 4 the left levels sit
            // at 4..7, the right at 8..11 and balance at 12.
            System.arraycopy(audioData, 4, leftEq, 0, bandNum);

            byte[] rightEq = new byte[bandNum];
            System.arraycopy(audioData, 4 + bandNum, rightEq, 0, bandNum);
            leftParam = ProgramConfigInfo.bytesToInts(leftEq);
            rightParam = ProgramConfigInfo.bytesToInts(rightEq);
            // The front block ends at 4 + 2 × bandNum. It must stay clear of the 32-byte tail, so
            // a 64-byte block allows bandNum up to 13.
            balance = buffer.get(4 + bandNum + bandNum) & 0xFF;
        }

        int audioDataSize = audioData.length;
        // Tail offsets for a 64-byte block: sound effect 52..63, noise reduction 48..51, own voice
        // 44..47, beamforming 40..43, wind 36..39, impulse 32..35.
        int nrStartByteIndex = audioDataSize - 16;
        int ovpStartByteIndex = audioDataSize - 20;
        int bfStartByteIndex = audioDataSize - 24;

        int windNrStartByteIndex = audioDataSize - 28;
        int impulseNrStartByteIndex = audioDataSize - 32;
        SoundEffect effect;
        NoiseReductionEffect noiseReductionEffect;
        OwnVoiceReduction ovpObj;
        BeamformingEffect bfEffect;
        WindNoiseReduction windNoiseReduction;
        ImpulseNoiseReduction impulseNoiseReduction;

        byte[] soundEffectData = new byte[H2dPayloadLength.TYPE3];
        // The sound-effect payload is always the last 12 bytes, whatever the block size.
        System.arraycopy(audioData, audioDataSize - H2dPayloadLength.TYPE3, soundEffectData, 0, H2dPayloadLength.TYPE3);
        effect = Type3PayloadGeneratorProxy.parse_type3_payload(soundEffectData);
        // The parser may return null. In that case setSoundEffect below rejects it and the Builder
        // keeps its own fresh SoundEffect, so only gain mode 0 marks the effect as normal mode.
        if (null != effect) {
            effect.setNormalMode(gainMode == 0);
        }

        byte[] byteArray = new byte[H2dPayloadLength.TYPE4];
        System.arraycopy(audioData, nrStartByteIndex, byteArray, 0, H2dPayloadLength.TYPE4);

        noiseReductionEffect = Type4PayloadGenerator.native_parse_type4_payload(byteArray);
        byteArray = new byte[H2dPayloadLength.TYPE5];
        System.arraycopy(audioData, ovpStartByteIndex, byteArray, 0, H2dPayloadLength.TYPE5);
        ovpObj = Type5PayloadGenerator.native_parse_type5_payload(byteArray);

        byteArray = new byte[H2dPayloadLength.TYPE6];
        System.arraycopy(audioData, bfStartByteIndex, byteArray, 0, H2dPayloadLength.TYPE6);
        bfEffect = Type6PayloadGenerator.native_parse_type6_payload(byteArray);

        byteArray = new byte[H2dPayloadLength.TYPE11];
        System.arraycopy(audioData, windNrStartByteIndex, byteArray, 0, H2dPayloadLength.TYPE11);
        windNoiseReduction = Type11PayloadGenerator.native_parse_type11_payload(byteArray);

        byteArray = new byte[H2dPayloadLength.TYPE12];
        System.arraycopy(audioData, impulseNrStartByteIndex, byteArray, 0, H2dPayloadLength.TYPE12);
        impulseNoiseReduction = Type12PayloadGenerator.native_parse_type12_payload(byteArray);

        // Each setter validates its input and silently keeps its default on failure. A volume byte
        // of 0x80 or above arrives negative and leaves 50, and balance above 100 leaves 50. EQ
        // levels outside 0..100 leave the default array, which build can then reject, making this
        // method return null.
        ProgramConfigInfo build = new Builder()
                .setGainMode(gainMode)
                .setBandNum(bandNum)
                .setBalance(balance)
                .setLeftVolume(volume)
                .setRightVolume(volumeRight)
                .setLeftParam(leftParam)
                .setRightParam(rightParam)
                .setSoundEffect(effect)
                .setNrEffect(noiseReductionEffect)
                .setOvp(ovpObj)
                .setBfEffect(bfEffect)
                .setWindNoiseReduction(windNoiseReduction)
                .setImpulseNoiseReduction(impulseNoiseReduction)
                .build();
        ZLogger.w("parsing volume: : " + volume);
        return build;
    }

    /**
     * 更新音频参数的数据读取大小
     */
    public static void updateAppToolDataSize(int size) {
        // Values at or below 64 are ignored, so once raised the size cannot be set back to 64
        // here. The change is global and affects every later convert2Payload call.
        if (size > DEFAULT_APP_TOOL_DATA_SIZE) {
            ZLogger.w("AppTooData size will change from " + appToolDataSize + " to " + size);
            appToolDataSize = size;
        }
    }

    @Override
    public Object clone() {
        ProgramConfigInfo info = null;
        try {
            // super.clone copies primitives and references only. The lines below replace each
            // array and effect with its own copy so edits to the clone do not reach this object.
            info = (ProgramConfigInfo) super.clone();
            // Every cloned field must be non-null; after destroy() these calls throw
            // NullPointerException, which the catch does not handle.
            info.leftParam = leftParam.clone();
            info.rightParam = rightParam.clone();
            info.soundEffect = (SoundEffect) soundEffect.clone();
            info.nrEffect = (NoiseReductionEffect) nrEffect.clone();
            info.ovp = (OwnVoiceReduction) ovp.clone();
            info.bfEffect = (BeamformingEffect) bfEffect.clone();
            info.windNoiseReduction = (WindNoiseReduction) windNoiseReduction.clone();
            info.impulseNoiseReduction = (ImpulseNoiseReduction) impulseNoiseReduction.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
        return info;
    }

    /**
     * 将本对象转为设备读取的音频数据
     */
    public byte[] convert2Payload() {
        // The block is zero-filled, so any byte between the front block and the tail stays 0.
        byte[] audioData = new byte[appToolDataSize];
        ByteBuffer buffer = ByteBuffer.wrap(audioData);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        int bandNum = this.bandNum;
        int volume = this.leftVolume;
        int volumeRight = this.rightVolume;
        byte[] leftEq = ProgramConfigInfo.intsToBytes(this.leftParam);

        byte[] rightEq = ProgramConfigInfo.intsToBytes(this.rightParam);
        byte[] payload1 = Type3PayloadGeneratorProxy.generate_type3_payload(soundEffect);
        byte[] payload2 = Type4PayloadGenerator.native_generate_type4_payload(nrEffect);
        byte[] payload3 = Type5PayloadGenerator.native_generate_type5_payload(ovp);
        byte[] payload4 = Type6PayloadGenerator.native_generate_type6_payload(bfEffect);
        byte[] payload5 = Type11PayloadGenerator.native_generate_type11_payload(windNoiseReduction);
        byte[] payload6 = Type12PayloadGenerator.native_generate_type12_payload(impulseNoiseReduction);

        buffer.put(0, (byte) gainMode);
        buffer.put(1, (byte) bandNum);
        buffer.put(2, (byte) volume);
        buffer.put(3, (byte) volumeRight);

        // Offsets come from the EQ array lengths, not from bandNum. When bandNum is 0 the arrays
        // are still written, but the parser skips them and treats balance as 0.
        System.arraycopy(leftEq, 0, audioData, 4, leftEq.length);
        System.arraycopy(rightEq, 0, audioData, 4 + leftEq.length, rightEq.length);
        buffer.put(4 + leftEq.length + rightEq.length, (byte) balance);
        //由于其他效果参数长度很统一，方便计算补全
        int payload1Index = audioData.length - H2dPayloadLength.TYPE3;
        // Each payload sits directly before the previous one. These offsets must equal the fixed
        // size − 16 … size − 32 offsets in parsingConfigInfo or the two sides disagree.
        int payload2Index = payload1Index - H2dPayloadLength.TYPE4;
        int payload3Index = payload2Index - H2dPayloadLength.TYPE5;
        int payload4Index = payload3Index - H2dPayloadLength.TYPE6;
        int payload5Index = payload4Index - H2dPayloadLength.TYPE11;
        int payload6Index = payload5Index - H2dPayloadLength.TYPE12;

        // These checks run only when Java assertions are enabled; otherwise a null payload fails
        // in the arraycopy below with NullPointerException.
        assert payload1 != null;
        assert payload2 != null;
        assert payload3 != null;
        assert payload4 != null;
        assert payload5 != null;
        assert payload6 != null;

        // The tail is copied after the header and EQ bytes. If the front block runs into the last
        // 32 bytes, the payloads overwrite those EQ bytes.
        System.arraycopy(payload1, 0, audioData, payload1Index, H2dPayloadLength.TYPE3);
        System.arraycopy(payload2, 0, audioData, payload2Index, H2dPayloadLength.TYPE4);
        System.arraycopy(payload3, 0, audioData, payload3Index, H2dPayloadLength.TYPE5);
        System.arraycopy(payload4, 0, audioData, payload4Index, H2dPayloadLength.TYPE6);
        System.arraycopy(payload5, 0, audioData, payload5Index, H2dPayloadLength.TYPE11);
        System.arraycopy(payload6, 0, audioData, payload6Index, H2dPayloadLength.TYPE12);
        ZLogger.d("AppToolData: " + DataConverter.bytes2HexWithSeparate(audioData));
        return audioData;
    }//convert2Payload

    /**
     * After this, the lazy effect getters recreate defaults, but the EQ arrays stay null.
     * convert2Payload and clone then fail with NullPointerException.
     */
    public void destroy() {
        leftParam = null;
        rightParam = null;
        soundEffect = null;
        nrEffect = null;
        ovp = null;
        bfEffect = null;
        windNoiseReduction = null;
        impulseNoiseReduction = null;
    }

    public SparseArray<String> getAllProgramName() {
        return allProgramName;
    }

    public int getBalance() {
        return balance;
    }

    public int getBandNum() {
        return bandNum;
    }

    /**
     * This getter and the other effect getters never return null: a missing effect is replaced by
     * a default instance stored in the field.
     */
    public BeamformingEffect getBfEffect() {
        if (null == bfEffect) {
            bfEffect = new BeamformingEffect();
        }
        return bfEffect;
    }

    public int getGainMode() {
        return gainMode;
    }

    public ImpulseNoiseReduction getImpulseNoiseReduction() {
        if (null == impulseNoiseReduction) {
            impulseNoiseReduction = new ImpulseNoiseReduction();
        }
        return impulseNoiseReduction;
    }

    /**
     * Unlike the effect getters, this returns the live array and may return null.
     */
    public int[] getLeftParam() {
        return leftParam;
    }

    public int getLeftVolume() {
        return leftVolume;
    }

    public NoiseReductionEffect getNrEffect() {
        if (null == nrEffect) {
            nrEffect = new NoiseReductionEffect();
        }
        return nrEffect;
    }

    public OwnVoiceReduction getOvp() {
        if (null == ovp) {
            ovp = new OwnVoiceReduction();
        }
        return ovp;
    }

    public int[] getRightParam() {
        return rightParam;
    }

    public int getRightVolume() {
        return rightVolume;
    }

    public SoundEffect getSoundEffect() {
        if (null == soundEffect) {
            soundEffect = new SoundEffect();
        }
        return soundEffect;
    }//getSoundEffect

    public WindNoiseReduction getWindNoiseReduction() {
        if (null == windNoiseReduction) {
            windNoiseReduction = new WindNoiseReduction();
        }
        return windNoiseReduction;
    }

    /**
     * Only this setter is synchronized; the getter and direct field access are not, so it alone
     * does not make reads consistent across threads.
     */
    public synchronized void setAllProgramName(SparseArray<String> allProgramName) {
        this.allProgramName = allProgramName;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setBandNum(int bandNum) {
        this.bandNum = bandNum;
    }

    public void setBfEffect(BeamformingEffect bfEffect) {
        this.bfEffect = bfEffect;
    }

    public void setGainMode(int gainMode) {
        this.gainMode = gainMode;
    }

    public void setImpulseNoiseReduction(ImpulseNoiseReduction impulseNoiseReduction) {
        this.impulseNoiseReduction = impulseNoiseReduction;
    }

    public void setLeftParam(int[] leftParam) {
        this.leftParam = leftParam;
    }

    public void setLeftVolume(int leftVolume) {
        this.leftVolume = leftVolume;
    }

    public void setNrEffect(NoiseReductionEffect nrEffect) {
        this.nrEffect = nrEffect;
    }

    public void setOvp(OwnVoiceReduction ovp) {
        this.ovp = ovp;
    }

    public void setRightParam(int[] rightParam) {
        this.rightParam = rightParam;
    }

    public void setRightVolume(int rightVolume) {
        this.rightVolume = rightVolume;
    }

    public void setSoundEffect(SoundEffect soundEffect) {
        this.soundEffect = soundEffect;
    }

    public void setWindNoiseReduction(WindNoiseReduction windNoiseReduction) {
        this.windNoiseReduction = windNoiseReduction;
    }

    /**
     * Starts from default values and checks each setter argument. Rejected input is logged and
     * ignored, so a chained call sequence never fails partway. Only build can report a problem, by
     * returning null.
     */
    public static class Builder {
        public int gainMode = 0;
        public int bandNum = 4;
        public int leftVolume = 50;
        public int rightVolume = 50;
        /**
         * Cloned so later edits to a built object's EQ levels cannot change the shared default
         * constant.
         */
        public int[] leftParam = EqualizationConstants.DEFAULT_EQUALIZATION_CHANNEL_GAIN_LEVEL.clone();
        public int[] rightParam = EqualizationConstants.DEFAULT_EQUALIZATION_CHANNEL_GAIN_LEVEL.clone();
        public int balance = 50;
        public SoundEffect soundEffect;
        public NoiseReductionEffect nrEffect;
        public OwnVoiceReduction ovp;
        public BeamformingEffect bfEffect;

        public WindNoiseReduction windNoiseReduction;
        public ImpulseNoiseReduction impulseNoiseReduction;

        /**
         * Every effect starts as a fresh default, so a built object has no null effects unless one
         * is assigned directly to a public field.
         */
        public Builder() {
            this.soundEffect = new SoundEffect();
            this.nrEffect = new NoiseReductionEffect();
            this.ovp = new OwnVoiceReduction();
            this.bfEffect = new BeamformingEffect();
            this.windNoiseReduction = new WindNoiseReduction();
            this.impulseNoiseReduction = new ImpulseNoiseReduction();
        }

        public ProgramConfigInfo build() {
            // A nonzero band count must match both EQ array lengths. With bandNum 4 and a 5-entry
            // left array, the result is null. A band count of 0 skips both checks.
            if (bandNum != 0 && bandNum != leftParam.length) {
                ZLogger.e("band num[" + bandNum + "] different with left eq num[" + leftParam.length + "]");
                return null;
            }
            if (bandNum != 0 && bandNum != rightParam.length) {
                ZLogger.e("band num[" + bandNum + "] different with right eq num[" + rightParam.length + "]");
                return null;
            }
            return new ProgramConfigInfo(this);
        }

        public static int getBalance(Builder builder) {
            return builder.balance;
        }

        public static int getBandNum(Builder builder) {
            return builder.bandNum;
        }

        public static BeamformingEffect getBfEffect(Builder builder) {
            return builder.bfEffect;
        }

        public static int getGainMode(Builder builder) {
            return builder.gainMode;
        }

        public static ImpulseNoiseReduction getImpulseNoiseReduction(Builder builder) {
            return builder.impulseNoiseReduction;
        }

        public static int[] getLeftParam(Builder builder) {
            return builder.leftParam;
        }

        public static int getLeftVolume(Builder builder) {
            return builder.leftVolume;
        }

        public static NoiseReductionEffect getNrEffect(Builder builder) {
            return builder.nrEffect;
        }

        public static OwnVoiceReduction getOvp(Builder builder) {
            return builder.ovp;
        }

        public static int[] getRightParam(Builder builder) {
            return builder.rightParam;
        }

        public static int getRightVolume(Builder builder) {
            return builder.rightVolume;
        }

        public static SoundEffect getSoundEffect(Builder builder) {
            return builder.soundEffect;
        }

        public static WindNoiseReduction getWindNoiseReduction(Builder builder) {
            return builder.windNoiseReduction;
        }

        /**
         * 设置左右平衡，0-100之间，50代表平衡
         */
        public Builder setBalance(int balance) {
            // Out-of-range input keeps the previous value (50 by default) rather than clamping.
            if (balance < 0 || balance > 100) {
                ZLogger.e("invalid balance value: " + balance);
            } else {
                this.balance = balance;
            }
            return this;
        }

        /**
         * 设置有效段数，最大为32段
         */
        public Builder setBandNum(int bandNum) {
            // 0 is accepted with only a warning; 1 to 32 is accepted; anything else keeps the
            // previous count.
            if (bandNum == 0) {
                ZLogger.w("set band num: " + bandNum);
            } else if (bandNum < 1 || bandNum > 32) {
                ZLogger.e("invalid band num: " + bandNum);
                return this;
            }
            this.bandNum = bandNum;
            return this;
        }

        public Builder setBfEffect(BeamformingEffect bfEffect) {
            if (bfEffect == null) {
                ZLogger.e("input beam-forming param can not be null");
                return this;
            }
            this.bfEffect = bfEffect;
            return this;
        }

        /**
         * Accepts only 0, 1 or 2. parsingConfigInfo and convert2Payload pass the value through
         * unchanged, and gain mode 0 marks the sound effect as normal mode.
         */
        public Builder setGainMode(int gainMode) {
            if (gainMode < 0 || gainMode > 2) {
                ZLogger.e("invalid gainMode: " + gainMode);
                return this;
            } else {
                this.gainMode = gainMode;
            }
            return this;
        }

        /**
         * 设置冲击瞬变噪音消除参数
         */
        public Builder setImpulseNoiseReduction(ImpulseNoiseReduction impulseNoiseReduction) {
            if (impulseNoiseReduction == null) {
                ZLogger.e("input impulse nr param can not be null");
                return this;
            }
            this.impulseNoiseReduction = impulseNoiseReduction;
            return this;
        }

        /**
         * 设置左耳EQ参数，注意数组长度
         */
        public Builder setLeftParam(int[] leftParam) {
            // Validation is all or nothing: one level outside 0..100 keeps the whole previous
            // array. An accepted array is stored by reference, not copied.
            if (leftParam == null || leftParam.length == 0) {
                ZLogger.e("invalid left ear param, param is null or length is 0");
                return this;
            }
            if (leftParam.length > 32) {
                ZLogger.e("invalid left eq param length: " + leftParam.length);
                return this;
            }
            for (int i = 0; i < leftParam.length; i++) {
                if (leftParam[i] < 0 || leftParam[i] > 100) {
                    ZLogger.e("invalid left eq level: level[: " + i + "] = " + leftParam[i]);
                    return this;
                }
            }
            this.leftParam = leftParam;
            return this;
        }

        /**
         * Out-of-range input keeps the previous volume (50 by default).
         */
        public Builder setLeftVolume(int leftVolume) {
            if (leftVolume < 0 || leftVolume > 100) {
                ZLogger.e("invalid left vol: " + leftVolume);
                return this;
            } else {
                this.leftVolume = leftVolume;
            }
            return this;
        }

        /**
         * 设置噪音消除参数
         */
        public Builder setNrEffect(NoiseReductionEffect nrEffect) {
            if (nrEffect == null) {
                ZLogger.e("input nrEffect can not be null");
                return this;
            }
            this.nrEffect = nrEffect;
            return this;
        }

        public Builder setOvp(OwnVoiceReduction ovp) {
            if (ovp == null) {
                ZLogger.e("input ovp param can not be null");
                return this;
            }
            this.ovp = ovp;
            return this;
        }

        /**
         * 设置右耳EQ参数，注意数组长度
         */
        public Builder setRightParam(int[] rightParam) {
            // Same rules as setLeftParam: a non-empty array of at most 32 levels, each 0..100,
            // stored by reference, otherwise the previous array is kept.
            if (rightParam == null || rightParam.length == 0) {
                ZLogger.e("invalid right ear param, param is null or length is 0");
                return this;
            }
            if (rightParam.length > 32) {
                ZLogger.e("invalid right eq param length: " + rightParam.length);
                return this;
            }
            for (int i = 0; i < rightParam.length; i++) {
                if (rightParam[i] < 0 || rightParam[i] > 100) {
                    ZLogger.e("invalid right eq level: level[: " + i + "] = " + rightParam[i]);
                    return this;
                }
            }
            this.rightParam = rightParam;
            return this;
        }

        /**
         * Out-of-range input keeps the previous volume (50 by default).
         */
        public Builder setRightVolume(int rightVolume) {
            if (rightVolume < 0 || rightVolume > 100) {
                ZLogger.e("invalid left vol: " + rightVolume);
                return this;
            } else {
                this.rightVolume = rightVolume;
            }
            return this;
        }

        public Builder setSoundEffect(SoundEffect soundEffect) {
            if (soundEffect == null) {
                ZLogger.e("input sound effect can not be null");
                return this;
            }
            this.soundEffect = soundEffect;
            return this;
        }

        /**
         * 设置风噪音消除参数
         */
        public Builder setWindNoiseReduction(WindNoiseReduction windNoiseReduction) {
            if (windNoiseReduction == null) {
                ZLogger.e("input wind nr param can not be null");
                return this;
            }
            this.windNoiseReduction = windNoiseReduction;
            return this;
        }
    }//class Builder
}

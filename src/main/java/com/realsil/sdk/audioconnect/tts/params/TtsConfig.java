/*
 * Holds the TTS settings: whether the module is enabled, the ttsSocPlay flag, and the engine to
 * use. Instances come only from Builder, whose defaults are module disabled, ttsSocPlay true and
 * no engine.
 */
package com.realsil.sdk.audioconnect.tts.params;

import com.realsil.sdk.audioconnect.tts.BaseTtsEngine;

public final class TtsConfig {
    // default is false
    public boolean ttsModuleEnabled;
    // default is true
    public boolean ttsSocPlay;
    public BaseTtsEngine ttsEngine;

    public BaseTtsEngine getTtsEngine() {
        return ttsEngine;
    }

    public boolean getTtsSocPlay() {
        return ttsSocPlay;
    }

    /**
     * The constructor is private, so Builder.build is the only way to create an instance, though
     * the fields stay public and writable afterwards.
     */
    private TtsConfig(boolean ttsModuleEnabled, boolean ttsSocPlay, BaseTtsEngine ttsEngine) {
        this.ttsModuleEnabled = ttsModuleEnabled;
        this.ttsSocPlay = ttsSocPlay;
        this.ttsEngine = ttsEngine;
    }

    @Override
    public String toString() {
        String s = "";
        // The engine is left out of the text, and only the two flags are printed.
        s += String.format("ttsModuleEnabled=%b,ttsSocPlay=%b", ttsModuleEnabled, ttsSocPlay);
        return s;
    }

    public static class Builder {
        public boolean ttsModuleEnabled = false;
        public boolean ttsSocPlay = true;
        public BaseTtsEngine ttsEngine = null;

        public TtsConfig build() {
            return new TtsConfig(ttsModuleEnabled, ttsSocPlay, ttsEngine);
        }

        /**
         * Each setter returns the same builder, so calls can be chained before build.
         */
        public Builder ttsModuleEnabled(boolean ttsModuleEnabled) {
            this.ttsModuleEnabled = ttsModuleEnabled;
            return this;
        }

        public Builder ttsSocPlay(boolean ttsSocPlay) {
            this.ttsSocPlay = ttsSocPlay;
            return this;
        }

        public Builder ttsEngine(BaseTtsEngine ttsEngine) {
            this.ttsEngine = ttsEngine;
            return this;
        }
    }
}

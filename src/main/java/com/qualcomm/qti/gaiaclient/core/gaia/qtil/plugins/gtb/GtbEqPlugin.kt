/*
 * Sends music-processing commands for the user equaliser and turns the device's replies into calls
 * on a GtbEqPublisher, which is registered with the publication manager only between onStarted and
 * onStopped. Public methods build parameter bytes and send them; onResponse then routes each reply
 * by command id to a private method that parses the payload and publishes the result. The band
 * count from a bands-number reply is cached in bandsNum, so getEqBandsNumber must be answered
 * before getUserSetConfig sends anything. Errors and failures are only logged, so subscribers get
 * no reply for those commands.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.gtb

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.Reason
import com.qualcomm.qti.gaiaclient.core.data.gtb.EqProfile
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.V3PacketFactory
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.BandInfo
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3QTILPlugin
import com.qualcomm.qti.gaiaclient.core.publications.gtb.publishers.GtbEqPublisher
import com.qualcomm.qti.gaiaclient.core.utils.BytesUtils
import com.qualcomm.qti.gaiaclient.core.utils.gtb.DEBUG
import com.qualcomm.qti.gaiaclient.core.utils.gtb.Logger
import com.qualcomm.qti.gaiaclient.core.utils.gtb.toHexString

class GtbEqPlugin(sender: GaiaSender) :
    V3QTILPlugin(QTILFeature.MUSIC_PROCESSING, sender) {

    private val LOG_METHODS = DEBUG.Gaia.GTB_EQ_PLUGIN
    private val LOG_COMMANDS = DEBUG.Gaia.GTB_EQ_COMMAND
    private val TAG = "GtbEqPlugin"
    private val publisher = GtbEqPublisher()
    /**
     * Null until a bands-number reply arrives; it is never reset, so it keeps the last count
     * reported.
     */
    private var bandsNum: Int? = null
    /*************************************************************************************
     * LIFE CYCLE
     ************************************************************************************/
    override fun onStarted() {
        Logger.log(LOG_METHODS, TAG, "onStarted")
        // The ?. skips registration when no publication manager exists, and then no published
        // result reaches anyone.
        GaiaClientService.getPublicationManager()
            ?.register(publisher)
    }

    override fun onStopped() {
        Logger.log(LOG_METHODS, TAG, "onStopped")
        GaiaClientService.getPublicationManager()
            ?.unregister(publisher)
    }

    override fun onNotification(packet: NotificationPacket) {
        Logger.log(LOG_METHODS, TAG, "onNotification", "command=" + toHexString(packet.command) + ", packet="
                + toHexString(packet.bytes))
    }

    override fun onResponse(
        response: ResponsePacket,
        sent: CommandPacket?
    ) {
        Logger.log(LOG_METHODS, TAG, "onResponse", "Sent:[command="
                + (sent?.command?.let { toHexString(it) })
                + ", packet=" + (sent?.bytes?.let { toHexString(it) })+"] Response:[command="
                + toHexString(response.command)
                + ", packet=" + toHexString(response.bytes)+"]"
        )
        // Replies to ids not listed here, such as GET_EQ_STATE, are logged above and otherwise
        // dropped.
        when (response.command) {
            COMMANDS.GET_EQ_SET -> publishGetEqProfileResponse(response.payload)
            COMMANDS.SET_EQ_SET -> publishSetEqProfileResponse()
            COMMANDS.GET_USER_SET_NUMBER_OF_BANDS -> publishGetBandsNumberResponse(response.payload)
            COMMANDS.GET_USER_SET_CONFIGURATION-> publishGetUserSetConfigResponse(response.payload)
            COMMANDS.SET_EQ_GAINS-> publishSetEqGainsResponse()
        }
    }

    override fun onError(
        errorPacket: ErrorPacket,
        sent: CommandPacket?
    ) {
        Logger.log(LOG_METHODS, TAG, "onError", "Sent:[command="
                + (sent?.command?.let { toHexString(it) })
                + ", packet=" + (sent?.bytes?.let { toHexString(it) })+"] Response:[command="
                + toHexString(errorPacket.command)
                + ", packet=" + toHexString(errorPacket.bytes)+"]"
        )
    }

    override fun onFailed(packet: GaiaPacket?, reason: Reason?) {
        Logger.log(LOG_METHODS, TAG, "onFailed", "packet=${packet?.bytes?.let { toHexString(it) }}] reason:$reason")
    }

    fun getEqBandsNumber(){
        Logger.log(LOG_COMMANDS,TAG,"getEqBandsNumber")
        val packet = V3PacketFactory.buildCommandPacket(vendor, feature, COMMANDS.GET_USER_SET_NUMBER_OF_BANDS)
        send(packet)
    }

    fun getUserSetConfig(){
        // The mutable property is copied into a local val so the null check smart-casts it to Int.
        val max = bandsNum
        if (max != null) {
            val parameters = ByteArray(2)
            BytesUtils.setUINT8(0, parameters, 0)
            // Asks for bands 0 through count-1; with bandsNum 10 the parameters are [0x00, 0x09].
            BytesUtils.setUINT8(max-1 , parameters, 1)
            Logger.log(LOG_COMMANDS, TAG, "getUserSetConfig")
            sendPacket(COMMANDS.GET_USER_SET_CONFIGURATION, parameters)
        }
        else{
            // Nothing is sent here, so no configuration reply will follow until the band count is
            // known.
            Logger.log(LOG_METHODS, TAG, "getUserSetConfig", "Bands number have not been gotten")
        }
    }

    /**
     * Checks the range, then packs the start band, the end band and one signed 16-bit gain per
     * band; for bands 2 to 4 with three gains, sizeExpected is 3 and the 8-byte array holds the
     * gains at offsets 2, 4 and 6, and any gains past sizeExpected are ignored.
     */
    fun setEqGains(bandStart: Int, bandEnd: Int, gains: DoubleArray){
        // Computed before the checks, but only used once they confirm bandEnd is at least
        // bandStart, so it is at least 1.
        val sizeExpected = bandEnd-bandStart+1
        if (bandStart<0){
            Logger.logE(LOG_METHODS, TAG, "setEqGains", "Insufficient parameters: start band is negative: "+bandStart)
            return
        }
        if (bandEnd<0){
            Logger.logE(LOG_METHODS, TAG, "setEqGains", "Insufficient parameters: end band is negative: "+bandEnd)
            return
        }
        if (bandEnd<bandStart) {
            Logger.logE(LOG_METHODS, TAG, "setEqGains", "Insufficient parameters: start band is higher than the end band: start=" + bandStart+" end="+bandEnd)
            return
        }
        if (gains.size<sizeExpected){
            Logger.logE(LOG_METHODS, TAG, "setEqGains", "Insufficient parameters: not enough gains provided: expected="+sizeExpected+" provided="+gains.size)
            return
        }

        val parameters = ByteArray(2+sizeExpected*2)
        BytesUtils.setUINT8(bandStart,parameters, 0)
        BytesUtils.setUINT8(bandEnd,parameters, 1)
        for (i in 0..sizeExpected-1){
            // BandInfo.formatGain turns each double into the integer that is written as two bytes.
            BytesUtils.setSINT16(BandInfo.formatGain(gains[i]),parameters, i*2+2)
        }
        // gains are indexed from the start band
        var gainsLog = "["
        for (i in bandStart..bandEnd-1){
            gainsLog += gains[i-bandStart].toString()+", "
        }
        // The last gain is appended outside the loop so the list closes without a trailing comma;
        // when start equals end the loop is empty and only this gain is logged.
        gainsLog += gains[bandEnd-bandStart].toString()+"]"
        Logger.log(LOG_COMMANDS, TAG, "setEqGains","gains="+gainsLog+" parameters="+toHexString(parameters))

        sendPacket(COMMANDS.SET_EQ_GAINS, parameters)
    }
    fun getEqProfile(){
        Logger.log(LOG_COMMANDS,TAG,"getEqProfile")
        sendPacket(COMMANDS.GET_EQ_SET)
    }

    fun setEqProfile(profile: EqProfile){
        Logger.log(LOG_COMMANDS,TAG,"setEqProfile","profile="+profile)
        // The profile's value is passed as the command's parameter.
        sendPacket(COMMANDS.SET_EQ_SET, profile.value)
    }
    private fun publishGetBandsNumberResponse(payload: ByteArray){
        // An empty payload leaves bandsNum unchanged and publishes nothing.
        payload.firstOrNull()?.toInt()?.also {
            bandsNum = it
            publisher.publishGetBandsCountResponse(it)
        }
    }

    /**
     * The payload is a start byte, an end byte, then one 7-byte record per band; each record is
     * read at offset 2+i*7 and handed to BandInfo with its band number.
     */
    private fun publishGetUserSetConfigResponse(payload: ByteArray){
        val startBand = BytesUtils.getUINT8(payload, 0)
        val endBand = BytesUtils.getUINT8(payload, 1)
        // This is end minus start, one less than the number of bands read, because the loop below
        // runs from 0 to nBand inclusive.
        val nBand = endBand - startBand
        val gainsInfo: MutableList<BandInfo> = mutableListOf()
        // When this check fails, nothing is published for the request.
        if (endBand < startBand){
            Logger.logE(LOG_METHODS,TAG,"publishGetUserSetConfigResponse","Bands error: End band is less than start band: start="+startBand+" end="+endBand)
            return
        }
        // A payload that fails this check is dropped with only a log, so subscribers receive
        // nothing.
        if (payload.size < nBand*7+2){
            Logger.logE(LOG_METHODS,TAG,"publishGetUserSetConfigResponse","Data length error length="+payload.size+" expected="+(nBand*7+2))
            return
        }
        if (nBand>=0) {
            for (i in 0..nBand) {
                gainsInfo.add(BandInfo(startBand + i, BytesUtils.getSubArray(payload, 2 + i * 7, 7)))
            }
        }
        publisher.publishGetUserSetConfigResponse(gainsInfo)
    }

    private fun publishGetEqProfileResponse(payload: ByteArray){
        // Any code other than OFF's or USER's, including 0xFF, is published as UNKNOWN.
        val value = BytesUtils.getUINT8(payload, 0)
        val profile : EqProfile
        when (value){
            EqProfile.OFF.value -> profile = EqProfile.OFF
            EqProfile.USER.value -> profile = EqProfile.USER
            else -> profile = EqProfile.UNKNOWN
        }
        publisher.publishGetEqProfileResponse(profile)
    }

    /**
     * A set reply carries no data, so it is passed on as a bare confirmation.
     */
    private fun publishSetEqProfileResponse(){
        publisher.publishSetEqProfileResponse()
    }

    /**
     * As with the profile, the reply to a gains write only confirms it and carries no values.
     */
    private fun publishSetEqGainsResponse(){
        publisher.publishSetEqGainsResponse()
    }

    private object COMMANDS{
        /** Get current EQ state*/
        const val GET_EQ_STATE = 0x00
        /** Get the list of available EQ preset values*/
        const val GET_AVAILABLE_EQ_PRE_SETS = 0x01
        /** Get the current EQ Set value*/
        const val GET_EQ_SET = 0x02
        /** Set a new EQ Set value*/
        const val SET_EQ_SET = 0x03
        /** Get the number of User EQ bands*/
        const val GET_USER_SET_NUMBER_OF_BANDS = 0x04
        /** Get the configuration for multiple User EQ Bands*/
        const val GET_USER_SET_CONFIGURATION = 0x05
        /** Set the User EQ band values*/
        const val SET_EQ_GAINS = 0x06
    }
}

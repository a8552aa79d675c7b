/*
 * Fetches customer info on Dispatchers.IO and returns only its nested customerInfo. Any failure is
 * wrapped as Result.Error.
 */
package com.teltario.rog.librogapi.api.account

import com.teltario.rog.librogapi.pojo.asus.cn.CustomerInfo
import com.teltario.rog.librogapi.util.Result
import com.teltario.rog.libroglogger.RLog
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChinaAccountApiRepo @Inject constructor(
    private val service : ChinaAccountApiInterface
) {

    suspend fun getCustomerInfo(accessToken : String): Result<CustomerInfo> {
        return withContext(Dispatchers.IO){
            try {
                // The header needs the scheme prefix: a token "abc" is sent as "Bearer abc".
                val customerData = service.getCustomerInfo("Bearer "+ accessToken).await()
                RLog.d("API : CustomerInfo Success cus id = ${customerData.customerInfo.cusId}")
                Result.Success(customerData.customerInfo)
            } catch (e: Throwable) {
                // The original message and cause are folded into the IOException text, because the
                // exception itself is not attached.
                Result.Error(IOException("API : getCustomerInfo Exception ${e.message}, ${e.cause}"))
            }
        }
    }


}

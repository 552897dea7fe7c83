/*
 * Response whose data holds a nullable Payment list, set only internally.
 */
package com.calsanor.setdriver.buy.payment

import com.calsanor.setdriver.Retrofit.Response.BaseResponse

class PaymentResponse: BaseResponse() {
    var data: ArrayList<Payment>? = null
        private set

}

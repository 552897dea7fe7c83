/*
 * Response body for the info message request; NotifyUtility reads its info field.
 */
package com.calsanor.setdriver.info;

import com.calsanor.setdriver.Retrofit.Response.BaseResponse;

public class InfoMessageResponse extends BaseResponse {
    Info info;
}

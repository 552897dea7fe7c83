/*
 * Reply with no fields beyond the shared status, message and errors.
 */
package com.calsanor.setdriver.Retrofit.Response;

public class CallMeResponse extends BaseResponse {
}

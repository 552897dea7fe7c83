/*
 * Response body for choosing an answer; it carries the order the server created, which
 * AnswerPartsTyresAdapter reads directly.
 */
package com.calsanor.setdriver.Shop.tabs.parts;

import com.calsanor.setdriver.Models.AnswerOrder;
import com.calsanor.setdriver.Retrofit.Response.BaseResponse;

public class AnswerOrderResponse extends BaseResponse {
	AnswerOrder order;
}

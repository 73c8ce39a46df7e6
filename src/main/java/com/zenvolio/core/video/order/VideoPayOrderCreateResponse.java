package com.zenvolio.core.video.order;

import com.zenvolio.core.audio.bean.response.PayOrderCreateResponse;

/**
 * The order of a live room's visit fee, with its WeChat payment.
 */
public class VideoPayOrderCreateResponse extends PayOrderCreateResponse {
}

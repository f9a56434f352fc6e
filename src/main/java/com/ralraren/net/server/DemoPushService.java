package com.ralraren.net.server;

import com.igexin.sdk.PushService;

/**
 * 推送服务，由 MainActivity 交给推送SDK启动
 */
public class DemoPushService extends PushService {
}

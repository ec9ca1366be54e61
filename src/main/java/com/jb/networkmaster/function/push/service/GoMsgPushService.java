/*
 * Subclass of the push library's ClientService; every override has an empty body, so incoming
 * messages, status codes and lifecycle callbacks are received and dropped.
 */
package com.jb.networkmaster.function.push.service;

import android.content.Context;

import io.wecloud.message.ClientService;

import unnamed.PushMessage;

/**
 * goMsg推送Service，各回调均为空实现。
 *
 */
public class GoMsgPushService extends ClientService {

    @Override
    protected void a( Context context, String value ) {

    }

    @Override
    protected void a( Context context, int code ) {

    }

    @Override
    protected void a() {

    }

    @Override
    protected void b() {

    }

    /**
     * The only public callback; it receives the message id, title, content, extra, flag, payload
     * and type but uses none of them.
     */
    @Override
    public void a( Context context, long messageId, String title, String content, String extra, int flag, String payload, int msgType ) {
    }

    @Override
    protected void a( PushMessage pushMessage ) {


    }
}

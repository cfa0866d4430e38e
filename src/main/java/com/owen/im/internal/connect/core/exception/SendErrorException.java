/*
 * Checked exception for send failures that stores its own message and returns it from getMessage
 * instead of the superclass's.
 */
package com.owen.im.internal.connect.core.exception;

import androidx.annotation.Nullable;

/**
 * 发送异常
 */
public class SendErrorException extends Exception{

    private String message;

    public SendErrorException(String message){
        super();
        this.message=message;
    }


    @Override
    @Nullable
    public String getMessage() {
        return message;
    }
}

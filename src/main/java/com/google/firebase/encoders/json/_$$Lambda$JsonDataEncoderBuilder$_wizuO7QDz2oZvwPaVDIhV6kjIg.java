/*
 * An ObjectEncoder that refuses every value: encode ignores the context and always throws
 * EncodingException with a message that names the value's canonical class. The single INSTANCE and
 * the private constructor keep one shared object.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;

public final /* synthetic */ class _$$Lambda$JsonDataEncoderBuilder$_wizuO7QDz2oZvwPaVDIhV6kjIg implements ObjectEncoder {
    public static final /* synthetic */ _$$Lambda$JsonDataEncoderBuilder$_wizuO7QDz2oZvwPaVDIhV6kjIg INSTANCE = new _$$Lambda$JsonDataEncoderBuilder$_wizuO7QDz2oZvwPaVDIhV6kjIg();

    private /* synthetic */ _$$Lambda$JsonDataEncoderBuilder$_wizuO7QDz2oZvwPaVDIhV6kjIg() {
    }

    @Override
    public final void encode(Object value, Object context) {
        int i = JsonDataEncoderBuilder.$r8$clinit;
        StringBuilder sb = new StringBuilder();
        sb.append("Couldn't find encoder for type ");
        // A null value throws NullPointerException here instead, and getCanonicalName returns null
        // for local and anonymous classes, so the message then ends in "null".
        sb.append(value.getClass().getCanonicalName());
        throw new EncodingException(sb.toString());
    }
}

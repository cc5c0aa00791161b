/*
 * Deep-copies a list by serializing it to a byte array and reading it back, so the copy shares no
 * objects with the source.
 */
package com.fentevik.iot_device.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 对象深复制，返回一个新的对象
 * 要进行深复制的对象必须继承Serializable接口
 * */
public class DeepCopyUtil {

    public static <E> List<E> deepCopy(List<E> src) {
        List<E> dest;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(src);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream in = new ObjectInputStream(byteIn);
            // Any failure, such as an element that is not Serializable, yields a new empty
            // ArrayList instead of an exception.
            dest = (List<E>) in.readObject();
        } catch (Exception e) {
            dest = new ArrayList<E>();
            e.printStackTrace();
        }
        return dest;
    }
}

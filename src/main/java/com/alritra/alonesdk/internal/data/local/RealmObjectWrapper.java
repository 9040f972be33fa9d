/*
 * read fills a wrapper from a Realm model, and write builds a new model from the wrapper.
 */
package com.alritra.alonesdk.internal.data.local;

import io.realm.RealmObject;

import java.io.Serializable;

/**
 * Realm数据模型包装类的接口
 *
 * @param <T> Realm数据模型
 */
public interface RealmObjectWrapper<T extends RealmObject> extends Serializable {

    void read(T t);

    T write();
}

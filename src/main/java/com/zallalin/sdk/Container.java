/*
 * Keeps object instances keyed by exact class plus an optional tag. They live either in one
 * default container or in named containers made on first request. get returns the matching
 * instance. On a miss, it builds one with the class's no-argument constructor and stores it, so
 * later calls share that instance. put registers an instance and replaces any entry with the same
 * class and tag.
 */
package com.zallalin.sdk;

import android.util.Log;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * 简单的IOC容器，通过类来维护对象的实例
 */
public class Container {

    private static Container defaultInstance;

    private static Hashtable<String, Container> containers = new Hashtable<String, Container>();

    private List<InstanceInfo> instanceInfos = new LinkedList<Container.InstanceInfo>();

    /**
     * 利用对象的类型和tag来查找容器中的实例
     */
    private InstanceInfo find(Class<?> type, String tag) {
        // Linear scan. The class must match with ==, so a subclass or interface does not match.
        // The tags must be both null or equal.
        for (InstanceInfo instanceInfo : instanceInfos) {
            String curTag = instanceInfo.getTag();
            if (instanceInfo.getDeclaredClass() == type
                    && (curTag == null && tag == null || curTag != null
                    && curTag.equals(tag)))
                return instanceInfo;
        }

        return null;
    }

    /**
     * 获取默认容器单例
     */
    public static Container getInstance() {
        if (defaultInstance == null)
            defaultInstance = new Container();

        return defaultInstance;
    }

    /**
     * 多容器返回方法
     *
     * @param key 唯一的key值，区分容器
     */
    public static Container getInstance(String key) {
        Container container;

        // Creates the key's container on first use and returns the same one afterwards. A null key
        // makes Hashtable throw NullPointerException.
        if (!containers.containsKey(key)) {
            container = new Container();
            containers.put(key, container);
        } else {
            container = containers.get(key);
        }
        return container;
    }

    public <T> T get(Class<T> type) {
        return get(type, null);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> type, String tag) {
        T instance = null;

        InstanceInfo instanceInfo = find(type, tag);

        // On a miss the new instance is cached, so every later get with this class and tag returns
        // it.
        if (instanceInfo == null) {

            try {
                Log.e("===", "1");
                instance = type.newInstance();
                Log.e("===", "2");
            } catch (InstantiationException e) {
                Log.e("===", "3");
                // Reached for an abstract class, an interface or a class without a no-argument
                // constructor. The null is still cached and returned by later gets.
                instance = null;
                Log.e("===", "4");
            } catch (IllegalAccessException e) {
                Log.e("===", "5");
                // Nothing is cached on this path, so the next get tries to construct again.
                throw new RuntimeException(e);
            }
            Log.e("===", "6");
            instanceInfo = new InstanceInfo();
            instanceInfo.setDeclaredClass(type);
            instanceInfo.setInstance(instance);
            instanceInfo.setTag(tag);

            instanceInfos.add(instanceInfo);

        } else {

            instance = (T) instanceInfo.getInstance();
        }
        Log.e("===", "7");
        return instance;
    }

    public <T> void put(T instance) {
        // The cast picks the String-tag overload. A bare null would also match the Class overload
        // and fail to compile as ambiguous.
        put(instance, (String) null);
    }

    public <T, S> void put(T instance, Class<S> type) {
        put(instance, type, null);
    }

    public <T, S> void put(T instance, Class<S> type, String tag) {

        // Rejects an instance that is not of the declared type; e.g. put("x", Integer.class)
        // throws ClassCastException.
        if (!type.isInstance(instance)) {
            throw new ClassCastException();
        }

        InstanceInfo instanceInfo = find(type, tag);
        if (instanceInfo != null) {
            // Keeps at most one entry per class and tag: the old entry is dropped and the new one
            // is appended at the end.
            instanceInfos.remove(instanceInfo);
        }

        instanceInfo = new InstanceInfo();
        instanceInfo.setDeclaredClass(type);
        instanceInfo.setInstance(instance);


        instanceInfo.setTag(tag);

        instanceInfos.add(instanceInfo);

    }

    public <T> void put(T instance, String tag) {
        // Registers under the runtime class, so get(SomeInterface.class) will not find it. A null
        // instance throws NullPointerException here.
        put(instance, instance.getClass(), tag);
    }

    /**
     * 容器中保存的实例信息
     */
    private class InstanceInfo {
        private Class<?> declaredClass;
        private Object instance;
        private String tag;

        public Class<?> getDeclaredClass() {
            return declaredClass;
        }

        public void setDeclaredClass(Class<?> declaredClass) {
            this.declaredClass = declaredClass;
        }

        public Object getInstance() {
            return instance;
        }

        public void setInstance(Object instance) {
            this.instance = instance;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }
}

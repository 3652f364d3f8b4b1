// Stand-in for Firebase Firestore (not served here): the shared store, its starting data and the object mapping.
package com.google.firebase.firestore;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

final class DocumentStore {
    /**
     * Every document lives only in this static in-process map and is gone when the process ends;
     * the real Firestore keeps data on its servers.
     */
    private static final TreeMap<String, Map<String, Object>> DOCUMENTS = new TreeMap<>();
    private static final Random RANDOM = new Random();
    private static boolean loaded;

    private DocumentStore() {
    }

    static String checkPath(String path, int parity) {
        String[] segments = path.split("/", -1);
        for (String segment : segments) {
            if (segment.isEmpty()) {
                throw new IllegalArgumentException("Invalid path (empty segment): " + path);
            }
        }
        if (segments.length % 2 != parity) {
            throw new IllegalArgumentException("Invalid " + (parity == 0 ? "document" : "collection") + " path: " + path);
        }
        return path;
    }

    static String newId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return id.toString();
    }

    static synchronized Map<String, Object> read(String path) {
        load();
        Map<String, Object> data = DOCUMENTS.get(path);
        return data == null ? null : copy(data);
    }

    static synchronized List<QueryDocumentSnapshot> query(String collectionPath) {
        load();
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> entry : DOCUMENTS.tailMap(prefix).entrySet()) {
            if (!entry.getKey().startsWith(prefix)) {
                break;
            }
            String id = entry.getKey().substring(prefix.length());
            if (!id.contains("/")) {
                found.add(new QueryDocumentSnapshot(id, copy(entry.getValue())));
            }
        }
        return found;
    }

    static synchronized void set(String path, Object data) {
        load();
        Map<String, Object> document = new LinkedHashMap<>();
        write(document, copy(data));
        DOCUMENTS.put(path, document);
    }

    static synchronized boolean update(String path, Map<String, Object> changes) {
        load();
        Map<String, Object> document = DOCUMENTS.get(path);
        if (document == null) {
            return false;
        }
        write(document, copy(changes));
        return true;
    }

    private static void write(Map<String, Object> document, Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            document.put(entry.getKey(), value instanceof FieldValue ? ((FieldValue) value).applyTo(document.get(entry.getKey())) : value);
        }
    }

    private static void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        // Starting data is read once from a local JSON file, named by the firestore.data system
        // property or defaulting to stubs/firestore-data.json, with {stubs}/ replaced by that
        // folder's URI. A missing file leaves the store empty for good, since loaded is set before
        // the read.
        File file = new File(System.getProperty("firestore.data", "stubs/firestore-data.json")).getAbsoluteFile();
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                    .replace("{stubs}/", file.getParentFile().toURI().toString());
            Map<String, Map<String, Object>> documents = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson(json, new TypeToken<Map<String, Map<String, Object>>>() {
                    }.getType());
            for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
                DOCUMENTS.put(checkPath(entry.getKey(), 0), copy(entry.getValue()));
            }
        } catch (IOException e) {
            System.err.println("Firestore stand-in: no starting data at " + file + ": " + e);
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copy(Object data) {
        Object value = toValue(data);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Invalid document data: " + data);
        }
        return (Map<String, Object>) value;
    }

    private static Object toValue(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double || value instanceof FieldValue) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toValue(item));
            }
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), toValue(entry.getValue()));
            }
            return map;
        }
        // An array or a Date is taken apart by reflection here, and an array gives an empty map;
        // the real Firestore stores a Date as a timestamp and rejects arrays.
        try {
            // Beans are mapped from public getters and public fields only, with no regard to
            // annotations such as Exclude or PropertyName, which the real mapper honors.
            for (Method getter : value.getClass().getMethods()) {
                String name = getter.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") && getter.getReturnType() == boolean.class ? 2 : 0;
                if (prefix > 0 && name.length() > prefix && getter.getParameterCount() == 0
                        && !Modifier.isStatic(getter.getModifiers()) && getter.getDeclaringClass() != Object.class) {
                    map.put(propertyName(name.substring(prefix)), toValue(getter.invoke(value)));
                }
            }
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !map.containsKey(field.getName())) {
                    map.put(field.getName(), toValue(field.get(value)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not serialize object of " + value.getClass(), e);
        }
        return map;
    }

    private static String propertyName(String name) {
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    static <T> T toObject(Map<String, Object> data, Class<T> valueType) {
        try {
            return valueType.cast(fromValue(data, valueType));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of " + valueType, e);
        }
    }

    private static Object fromValue(Object value, Type type) throws ReflectiveOperationException {
        Class<?> raw = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        Type[] arguments = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[]{Object.class, Object.class};
        if (value == null) {
            return null;
        } else if (raw == String.class) {
            return value.toString();
        } else if (raw == int.class || raw == Integer.class) {
            return ((Number) value).intValue();
        } else if (raw == long.class || raw == Long.class) {
            return ((Number) value).longValue();
        } else if (raw == double.class || raw == Double.class) {
            return ((Number) value).doubleValue();
        } else if (raw == float.class || raw == Float.class) {
            return ((Number) value).floatValue();
        } else if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), fromValue(entry.getValue(), arguments[arguments.length - 1]));
            }
            return map;
        } else if (Collection.class.isAssignableFrom(raw)) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(fromValue(item, arguments[0]));
            }
            return list;
        } else if (!(value instanceof Map) || raw.isInstance(value)) {
            return value;
        }
        Constructor<?> constructor = raw.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object bean = constructor.newInstance();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            setProperty(bean, (String) entry.getKey(), entry.getValue());
        }
        return bean;
    }

    private static void setProperty(Object bean, String name, Object value) throws ReflectiveOperationException {
        if (value == null) {
            return;
        }
        for (Method setter : bean.getClass().getMethods()) {
            if (setter.getName().startsWith("set") && setter.getParameterCount() == 1
                    && propertyName(setter.getName().substring(3)).equals(name)) {
                setter.invoke(bean, fromValue(value, setter.getGenericParameterTypes()[0]));
                return;
            }
        }
        for (Class<?> type = bean.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(bean, fromValue(value, field.getGenericType()));
                    return;
                }
            }
        }
    }
}

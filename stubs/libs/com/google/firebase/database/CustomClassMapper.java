// Stand-in for Firebase Realtime Database (not served here): maps between stored values and the app's objects (getters/setters, public fields, @Exclude, @PropertyName).
package com.google.firebase.database;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns app objects into the tree's plain values and back by reflection, caching each class's
 * property table in BEANS. serialize builds what the tree stores, toPlain reshapes a stored node
 * into maps and lists, and convert builds typed objects from those plain values.
 */
final class CustomClassMapper {
    private static final Map<Class<?>, Bean> BEANS = new ConcurrentHashMap<>();

    private CustomClassMapper() {
    }

    /** An object as the tree stores it: null, String, Boolean, Long, Double or a sorted map without empty children. */
    static Object serialize(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Character) return o.toString();
        if (o instanceof Number) {
            if (o instanceof Double || o instanceof Float) {
                double d = ((Number) o).doubleValue();
                return d == Math.rint(d) && Math.abs(d) < 9.0E15 ? (Object) (long) d : (Object) d;
            }
            return ((Number) o).longValue();
        }
        if (o instanceof Enum) return ((Enum<?>) o).name();
        if (o.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        }
        TreeMap<String, Object> map = new TreeMap<>(Repo.KEY_ORDER);
        if (o instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) o;
            // The timestamp placeholder becomes this device's clock at once, where the real
            // library sends the placeholder and the server writes its own time.
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) return System.currentTimeMillis();
            for (Map.Entry<?, ?> e : in.entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                put(map, (String) e.getKey(), serialize(e.getValue()));
            }
        } else if (o instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) o) put(map, String.valueOf(i++), serialize(item));
        } else {
            Bean bean = bean(o.getClass());
            try {
                for (Map.Entry<String, Method> e : bean.getters.entrySet()) put(map, e.getKey(), serialize(e.getValue().invoke(o)));
                for (Map.Entry<String, Field> e : bean.publicFields.entrySet()) put(map, e.getKey(), serialize(e.getValue().get(o)));
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not serialize " + o.getClass().getName(), e);
            }
        }
        // A bean with no getters or public fields gives null here, where the real mapper throws
        // that the class has no properties to serialize.
        return map.isEmpty() ? null : map;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        if (value != null) map.put(key, value);
    }

    /** A stored node as Firebase hands it out: HashMap, ArrayList (for array-like keys) or a leaf. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        boolean array = true;
        for (Object key : map.keySet()) {
            Integer index = Repo.asIndex((String) key);
            if (index == null) {
                array = false;
                break;
            }
            max = Math.max(max, index);
        }
        if (array && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toPlain(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), toPlain(e.getValue()));
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        return (T) convert(value, (Type) type);
    }

    private static Object convert(Object value, Type type) {
        if (value == null) return null;
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            Type[] args = p.getActualTypeArguments();
            if (List.class.isAssignableFrom(raw) || raw == Collection.class) {
                if (!(value instanceof List)) throw mismatch(value, raw);
                List<Object> out = new ArrayList<>();
                for (Object item : (List<?>) value) out.add(convert(item, args[0]));
                return out;
            }
            if (Map.class.isAssignableFrom(raw)) {
                if (!(value instanceof Map)) throw mismatch(value, raw);
                Map<String, Object> out = new HashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) out.put((String) e.getKey(), convert(e.getValue(), args[1]));
                return out;
            }
            type = raw;
        }
        Class<?> c = type instanceof Class ? (Class<?>) type : Object.class;
        if (c == Object.class) return value;
        if (c == String.class) {
            if (value instanceof String) return value;
            throw mismatch(value, c);
        }
        if (c == Boolean.class || c == boolean.class) {
            if (value instanceof Boolean) return value;
            throw mismatch(value, c);
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            if (!(value instanceof Number)) throw mismatch(value, c);
            Number n = (Number) value;
            if (c == Integer.class || c == int.class) {
                if (n.doubleValue() < Integer.MIN_VALUE || n.doubleValue() > Integer.MAX_VALUE) throw mismatch(value, c);
                return n.intValue();
            }
            if (c == Long.class || c == long.class) return n.longValue();
            if (c == Double.class || c == double.class) return n.doubleValue();
            if (c == Float.class || c == float.class) return n.floatValue();
            if (c == Short.class || c == short.class) return n.shortValue();
            if (c == Byte.class || c == byte.class) return n.byteValue();
            throw mismatch(value, c);
        }
        if (c.isEnum()) {
            for (Object constant : c.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(value)) return constant;
            }
            throw new DatabaseException("Could not find enum value of " + c.getName() + " for value \"" + value + "\"");
        }
        if (c.isArray()) throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        if (List.class.isAssignableFrom(c) || Map.class.isAssignableFrom(c) || c == Collection.class) {
            if (c.isInstance(value)) return value;
            // a class that is a Map without type parameters (a GenericJson model) is read as a bean
            if (c.isInterface() || c.getTypeParameters().length > 0 || !(value instanceof Map)) throw mismatch(value, c);
        }
        if (!(value instanceof Map)) throw mismatch(value, c);
        return toBean((Map<?, ?>) value, c);
    }

    private static Object toBean(Map<?, ?> values, Class<?> c) {
        Bean bean = bean(c);
        Object o;
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            o = ctor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not deserialize object of " + c.getName(), e);
        }
        try {
            for (Map.Entry<?, ?> e : values.entrySet()) {
                // A key with neither setter nor field is skipped silently here, where the real
                // mapper logs a warning, or throws for a class marked @ThrowOnExtraProperties.
                Method setter = bean.setters.get(e.getKey());
                if (setter != null) {
                    setter.invoke(o, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field = bean.fields.get(e.getKey());
                if (field != null) field.set(o, convert(e.getValue(), field.getGenericType()));
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not deserialize object of " + c.getName(), e);
        }
        return o;
    }

    private static DatabaseException mismatch(Object value, Class<?> c) {
        return new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + c.getName());
    }

    private static Bean bean(Class<?> c) {
        Bean bean = BEANS.get(c);
        if (bean == null) {
            bean = new Bean(c);
            BEANS.put(c, bean);
        }
        return bean;
    }

    /** The properties of a class: public getters and fields name them; setters or any field of that name take them. */
    private static final class Bean {
        final Map<String, Method> getters = new TreeMap<>();
        final Map<String, Field> publicFields = new TreeMap<>();
        final Map<String, Method> setters = new HashMap<>();
        final Map<String, Field> fields = new HashMap<>();

        Bean(Class<?> c) {
            for (Method m : c.getMethods()) {
                String name = m.getName();
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0 || m.getReturnType() == void.class
                        || m.getDeclaringClass() == Object.class || m.isAnnotationPresent(Exclude.class) || m.isBridge()) continue;
                if ((name.startsWith("get") && name.length() > 3) || (name.startsWith("is") && name.length() > 2)) {
                    // Two getters yielding the same property name, such as getFoo and isFoo, let
                    // the later one win here, where the real mapper throws on conflicting getters.
                    getters.put(propertyName(m, name), m);
                }
            }
            for (Field f : c.getFields()) {
                if (included(f)) publicFields.put(propertyName(f, f.getName()), f);
            }
            for (Method m : c.getMethods()) {
                String name = m.getName();
                if (!name.startsWith("set") || name.length() == 3 || Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 1
                        || m.isAnnotationPresent(Exclude.class)) continue;
                String property = propertyName(m, name);
                if (getters.containsKey(property) || publicFields.containsKey(property)) setters.put(property, m);
            }
            for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    String property = propertyName(f, f.getName());
                    if (included(f) && !fields.containsKey(property)
                            && (getters.containsKey(property) || publicFields.containsKey(property))) {
                        f.setAccessible(true);
                        fields.put(property, f);
                    }
                }
            }
        }

        private static boolean included(Field f) {
            int mod = f.getModifiers();
            return !Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isAnnotationPresent(Exclude.class);
        }

        private static String propertyName(AccessibleObject member, String name) {
            PropertyName annotation = member.getAnnotation(PropertyName.class);
            if (annotation != null) return annotation.value();
            if (member instanceof Field) return name;
            String bare = name.substring(name.startsWith("is") ? 2 : 3);
            char[] chars = bare.toCharArray();
            for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) chars[i] = Character.toLowerCase(chars[i]);
            return new String(chars);
        }
    }
}

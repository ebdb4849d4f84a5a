/*
 * Renders a protobuf lite message as indented text by reflecting over its generated accessor
 * methods instead of using a descriptor. The entry method writes a "# " header, then a recursive
 * walk indexes the message's declared methods and derives field names from its "get" methods. It
 * decides whether each field is present and hands each name/value pair to the value printer. The
 * printer calls back into the walk, two spaces deeper, for nested messages. After the regular
 * fields of each message, its extensions are printed and then its unknown fields.
 */
package com.google.protobuf;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Prints the fields of a {@link MessageLite}, found by reflection, as indented text.
 */
final class z {

    /**
     * The caller's debug string forms the first line. Each field line written by the printer
     * begins with its own newline, so the top-level fields start at indent zero under that header.
     */
    static String a(MessageLite message, String debugString) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("# ").append(debugString);
        a(message, buffer, 0);
        return buffer.toString();
    }

    /**
     * Works in two passes. First it indexes every declared method by name. Then it visits the
     * zero-argument "get" methods in sorted order and handles each as a repeated field, a map
     * field or a singular field.
     */
    private static void a(MessageLite message, StringBuilder buffer, int indent) {
        // Print fields.
        // The properties of the message are calculated by reflection.
        Map<String, java.lang.reflect.Method> getters = new HashMap<>();
        // Holds every declared method whatever its arity and is only used to check that a matching
        // "set" name exists. Methods sharing a name overwrite one another, and whichever is seen
        // last stays.
        Map<String, java.lang.reflect.Method> setters = new HashMap<>();
        // Sorted name set to ensure the consistent order of fields being printed.
        Set<String> sortedNames = new TreeSet<>();
        // Get the setters and getters of the message.
        for (java.lang.reflect.Method method : message.getClass().getDeclaredMethods()) {
            setters.put(method.getName(), method);

            // Only zero-argument methods are recorded as getters; methods with parameters are
            // known only through the setter map.
            if (method.getParameterTypes().length != 0) {
                continue;
            }

            getters.put(method.getName(), method);

            // Only "get" names drive printing, and the TreeSet fixes their order. "has" methods
            // are looked up later, by name, from the getter map.
            if (method.getName().startsWith("get")) {
                sortedNames.add(method.getName());
            }
        }

        for (String name : sortedNames) {
            // Every name in the set begins with "get", so this strips that prefix; for example,
            // getFooBarList gives FooBarList.
            String suffix = name.startsWith("get") ? name.substring(3) : name;
            // OrBuilderList accessors and a bare "List" are excluded. FooBarList becomes fooBar
            // here and is printed as foo_bar.
            if (suffix.endsWith("List") && !suffix.endsWith("OrBuilderList") && !suffix.equals("List")) {
                // Repeated field
                String camelCase = suffix.substring(0, 1).toLowerCase() + suffix.substring(1,
                        suffix.length() - "List".length());
                java.lang.reflect.Method getter = getters.get(name);
                // Only a getter whose declared return type is exactly java.util.List qualifies.
                // Any other getter falls through to the map and singular checks.
                if (getter != null && getter.getReturnType().equals(List.class)) {
                    a(
                            buffer,
                            indent,
                            a(camelCase),
                            GeneratedMessageLite.invokeOrDie(getter, message));
                    continue;
                }
            }
            // For example, getValuesMap gives the name values. The getter must return exactly
            // java.util.Map, be public and carry no @Deprecated annotation; otherwise the name
            // falls through to singular handling.
            if (suffix.endsWith("Map") && !suffix.equals("Map")) {
                // Map
                String camelCase = suffix.substring(0, 1).toLowerCase() + suffix.substring(1,
                        suffix.length() - "Map".length());
                java.lang.reflect.Method getter = getters.get(name);
                if (getter != null
                        && getter.getReturnType().equals(Map.class)
                        && !getter.isAnnotationPresent(Deprecated.class)
                        && Modifier.isPublic(getter.getModifiers())) {
                    a(
                            buffer,
                            indent,
                            a(camelCase),
                            GeneratedMessageLite.invokeOrDie(getter, message));
                    continue;
                }
            }

            // A singular field is printed only when a same-named "set" method is declared; other
            // getters are skipped.
            if (setters.get("set" + suffix) == null) {
                continue;
            }

            // When both getFoo and getFooBytes exist, the Bytes view is skipped, so the field
            // prints once, as text.
            if (suffix.endsWith("Bytes") && getters.containsKey(
                    "get" + suffix.substring(0, suffix.length() - "Bytes".length()))) {
                // Skip bytes field that has String companion.
                continue;
            }
            // FooBar becomes fooBar, which the snake-case helper turns into foo_bar.
            String camelCase = suffix.substring(0, 1).toLowerCase() + suffix.substring(1);
            java.lang.reflect.Method getter = getters.get("get" + suffix);
            java.lang.reflect.Method hasGetter = getters.get("has" + suffix);
            if (getter != null) {
                Object value = GeneratedMessageLite.invokeOrDie(getter, message);
                // A "has" method, when present, decides presence. Without one, the value prints
                // only if the default check reports it differs from its type's default.
                boolean hasValue = hasGetter == null ? !a(value)
                        : ((Boolean) GeneratedMessageLite.invokeOrDie(hasGetter, message))
                                .booleanValue();
                if (hasValue) {
                    a(buffer, indent, a(camelCase), value);
                }
            }
        }

        // Each extension prints under its field number in brackets, for example [100]. Its value
        // goes through the same printer, so a list value expands to one line per element.
        if (message instanceof GeneratedMessageLite.ExtendableMessage) {
            Iterator<?> iter =
                    ((GeneratedMessageLite.ExtendableMessage) message).extensions.iterator();
            while (iter.hasNext()) {
                Map.Entry<?, ?> entry =
                        (Map.Entry<?, ?>) iter.next();
                a(buffer, indent, "[" + ((GeneratedMessageLite.ExtensionDescriptor) entry.getKey()).getNumber() + "]",
                        entry.getValue());
            }
        }

        // The cast requires every message reaching this walk to be a GeneratedMessageLite. A null
        // unknown-field set adds nothing.
        UnknownFieldSetLite unknownFields = ((GeneratedMessageLite) message).unknownFields;

        if (unknownFields != null) {
            unknownFields.printWithIndent(buffer, indent);
        }
    }

    /**
     * Reports a value as default when it is false, 0, 0.0, an empty string, empty bytes, the
     * type's default instance or an enum's first constant. Floats and doubles compare as
     * primitives, so -0.0 also counts as default. Any other type, such as Long, returns false and
     * therefore counts as set.
     */
    private static boolean a(Object o) {
        if (o instanceof Boolean) {
            return !((Boolean) o).booleanValue();
        }
        if (o instanceof Integer) {
            return ((Integer) o).intValue() == 0;
        }
        if (o instanceof Float) {
            return ((Float) o).floatValue() == 0.0f;
        }
        if (o instanceof Double) {
            return ((Double) o).doubleValue() == 0.0;
        }
        if (o instanceof String) {
            return o.equals("");
        }
        if (o instanceof ByteString) {
            return o.equals(ByteString.EMPTY);
        }
        if (o instanceof MessageLite) {
            // The comparison is by identity, so a distinct but empty message instance is not
            // treated as the default.
            return (o == ((MessageLite) o).getDefaultInstanceForType());
        }
        if (o instanceof java.lang.Enum<?>) {
            return ((java.lang.Enum) o).ordinal() == 0;
        }
        return false;
    }

    /**
     * Lists print one line per element under the same name. Maps print one block per entry. Both
     * work by recursing with each element, so only scalars, messages and map entries reach the
     * line-writing code below.
     */
    @SuppressWarnings("unchecked")
    static final void a(
            StringBuilder buffer, int indent, String name, Object object) {
        if (object instanceof List) {
            List<Object> list = (List<Object>) object;
            for (Object entry : list) {
                a(buffer, indent, name, entry);
            }
            return;
        }
        if (object instanceof Map) {
            Map<?, Object> map = (Map<?, Object>) object;
            for (Map.Entry<?, Object> entry : map.entrySet()) {
                a(buffer, indent, name, entry);
            }
            return;
        }
        buffer.append('\n');
        int i = 0;
        for (int ii = 0; ii < indent; ++ii) {
            buffer.append(' ');
        }
        buffer.append(name);
        // Strings and bytes are escaped and wrapped in double quotes after a colon, for example
        // name: "a\"b".
        if (object instanceof String) {
            buffer.append(": \"");
            buffer.append(TextFormatEscaper.escapeText((String) object));
            buffer.append('"');
        } else if (object instanceof ByteString) {
            buffer.append(": \"");
            buffer.append(TextFormatEscaper.escapeBytes((ByteString) object));
            buffer.append('"');
        } else if (object instanceof GeneratedMessageLite) {
            buffer.append(" {");
            a((GeneratedMessageLite) object, buffer, indent + 2);
            buffer.append("\n");
            for (i = 0; i < indent; ++i) {
                buffer.append(' ');
            }
            buffer.append("}");
        } else if (object instanceof Map.Entry) {
            buffer.append(" {");
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) object;
            a(buffer, indent + 2, "key", entry.getKey());
            a(buffer, indent + 2, "value", entry.getValue());
            buffer.append("\n");
            for (i = 0; i < indent; ++i) {
                buffer.append(' ');
            }
            buffer.append("}");
        } else {
            // All remaining values print with toString, for example an int, long or enum constant.
            buffer.append(": ").append(object.toString());
        }
    }

    /**
     * Inserts an underscore before each uppercase character and lowercases it. For example,
     * fooBarBaz gives foo_bar_baz, and fooURL gives foo_u_r_l. Digits and lowercase letters pass
     * through unchanged.
     */
    private static final String a(String camelCase) {
        StringBuilder snakeCase = new StringBuilder();
        for (int i = 0; i < camelCase.length(); ++i) {
            char ch = camelCase.charAt(i);
            if (Character.isUpperCase(ch)) {
                snakeCase.append("_");
            }
            snakeCase.append(Character.toLowerCase(ch));
        }
        return snakeCase.toString();
    }

}

// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: a "safe enum": the text the server sent, read as the enum E
// when it names a constant of E (unknown values are kept as text, not lost).
package com.pelvaro.sharefile.api.e;

public class b_2<E extends Enum<E>> {
    private final String value;
    private final E constant;

    public b_2(E constant) {
        this.constant = constant;
        this.value = constant == null ? null : constant.name();
    }

    public b_2(String value, Class<E> type) {
        this.value = value;
        E found = null;
        if (value != null && type != null) {
            for (E e : type.getEnumConstants()) {
                if (e.name().equalsIgnoreCase(value.trim())) {
                    found = e;
                    break;
                }
            }
        }
        this.constant = found;
    }

    /** The text of the value. */
    public String a() {
        return value;
    }

    /** The enum constant, or null when the text names none. */
    public E b() {
        return constant;
    }

    public boolean a(E other) {
        return constant != null && constant == other;
    }

    @Override
    public String toString() {
        return value;
    }
}

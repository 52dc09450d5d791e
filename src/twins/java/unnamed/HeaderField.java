/*
 * Stores one header key and value, set once in the constructor. Code in the same package reads
 * them through the static getKey and getValue, passing in the entry.
 */
package unnamed;

import calrarel.CalraRel;

public final class HeaderField
{

    private String key;
    private String value;

    static
    {
        CalraRel.classLoaded("k");
    }

    public HeaderField(HttpHeaders _outer, String k, String v)
    {
        key = k;
        value = v;
    }

    static String getKey(HeaderField field)
    {
        return field.key;
    }

    static String getValue(HeaderField field)
    {
        return field.value;
    }

 
    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("k");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}

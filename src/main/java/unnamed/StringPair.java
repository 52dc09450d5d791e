/*
 * Holds one key string and one value string, fixed at construction and read back through the
 * package-level static getKey and getValue accessors.
 */
package unnamed;

import calrarel.CalraRel;

public final class StringPair{

    static{
        CalraRel.classLoaded("cs");
    }

    public StringPair(HeaderParser headerparser, String key, String value){
        this.key = key;
        this.value = value;
    }

    static String getKey(StringPair stringpair){
        return stringpair.key;
    }

    static String getValue(StringPair stringpair){
        return stringpair.value;
    }

    private String key, value;

    
    public static void staticClinitSuperClone(){
        CalraRel.classLoaded("cs");
    }

    public static void staticSuperCleaningRoutine(){
    }

}

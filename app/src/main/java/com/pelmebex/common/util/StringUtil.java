/*
 * Concatenates any number of strings, treating null or empty pieces as nothing, e.g. join("a",
 * null, "b") gives "ab".
 */
package com.pelmebex.common.util;

public class StringUtil {

    public static String join(String... args){
        StringBuilder sb =new StringBuilder();
        if(args.length > 0){
            for(String v : args){
                if(!isEmpty(v)){
                    sb.append(v);
                }else{
                    sb.append("");
                }
            }
        }
        return  sb.toString();
    }

    public static boolean isEmpty(String s){
        return  s==null || s.isEmpty() ;
    }

}

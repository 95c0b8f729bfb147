package com.evnevex.datasource;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * Static helpers for data sources: value conversion to property types and the text form of values.
 */
public class RMDataSourceUtils {

    // The date formats read from text (the first is the one values are written with)
    static final String DATE_FORMATS[] = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "MM/dd/yyyy" };

/**
 * Converts a value to the given property type. Returns null for null, empty text or text that can't be read.
 */
public static Object convertValue(Object aValue, RMProperty.Type aType)
{
    if(aValue==null || aType==null) return aValue;
    String s = aValue instanceof String? ((String)aValue).trim() : null;
    if(s!=null && s.length()==0 && aType!=RMProperty.Type.String && aType!=RMProperty.Type.Enum) return null;
    switch(aType) {
        case String: case Enum: return aValue instanceof byte[]? new String((byte[])aValue) : aValue.toString();
        case Number:
            if(aValue instanceof Number) return aValue;
            if(aValue instanceof Boolean) return (Boolean)aValue? 1 : 0;
            if(aValue instanceof Date) return ((Date)aValue).getTime();
            try { BigDecimal d = new BigDecimal(s!=null? s : aValue.toString());
                if(d.scale()>0 || d.abs().compareTo(BigDecimal.valueOf(Long.MAX_VALUE))>0) return d.doubleValue();
                return d.abs().compareTo(BigDecimal.valueOf(Integer.MAX_VALUE))<=0? (Object)d.intValue() : (Object)d.longValue(); }
            catch(NumberFormatException e) { return null; }
        case Boolean:
            if(aValue instanceof Boolean) return aValue;
            if(aValue instanceof Number) return ((Number)aValue).doubleValue()!=0;
            return s!=null && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1"));
        case Date:
            if(aValue instanceof Date) return aValue;
            if(aValue instanceof Number) return new Date(((Number)aValue).longValue());
            for(String f : DATE_FORMATS)
                try { return new SimpleDateFormat(f).parse(s!=null? s : aValue.toString()); }
                catch(ParseException e) { }
            return null;
        case Binary:
            if(aValue instanceof byte[]) return aValue;
            try { return Base64.getDecoder().decode(s!=null? s : aValue.toString()); }
            catch(IllegalArgumentException e) { return null; }
        default: return aValue;
    }
}

/**
 * Returns the text form of a value, as written to files: dates in the first date format, bytes as base64.
 */
public static String getString(Object aValue)
{
    if(aValue instanceof Date) return new SimpleDateFormat(DATE_FORMATS[0]).format((Date)aValue);
    if(aValue instanceof byte[]) return Base64.getEncoder().encodeToString((byte[])aValue);
    return aValue!=null? aValue.toString() : null;
}

}

package com.evnevex.base;

import com.evnevex.datasource.RMDataSourceUtils;
import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMProperty;
import com.evnevex.datasource.RMRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads delimited text (CSV, tab separated...): detects the field delimiter, then reads the first line as column names
 * and each other line as a row map, and builds an entity whose property types fit the values.
 */
public class RMCSVReader {

    // The field delimiter (comma until readFormat finds another)
    char          _fieldDelimiter = ',';
    
    // The number of field delimiters found by readFormat
    int           _fieldDelimiterCount;
    
    // The entity built by the last readObject
    RMEntity      _entity;

/**
 * Detects the field delimiter: the one of comma, tab, semicolon and bar found most often outside quotes.
 */
public void readFormat(String aString)
{
    int best = 0;
    for(char delimiter : new char[] { ',', '\t', ';', '|' }) {
        int count = 0; boolean quoted = false;
        for(int i=0; i<aString.length(); i++) { char c = aString.charAt(i);
            if(c=='"') quoted = !quoted;
            else if(c==delimiter && !quoted) count++; }
        if(count>best) { best = count; _fieldDelimiter = delimiter; }
    }
    _fieldDelimiterCount = best;
}

/**
 * Returns the number of field delimiters found by readFormat.
 */
public int getFieldDelimiterCount()  { return _fieldDelimiterCount; }

/**
 * Returns the entity built by the last readObject.
 */
public RMEntity getEntity()  { return _entity; }

/**
 * Reads the rows of the given text (with the delimiter of readFormat, else comma) as a list of maps of column name to text value (empty fields are left out) and
 * builds an entity of given name for them (see getEntity). With asRows, the maps are RMRows of that entity.
 */
public Object readObject(String aString, String aName, boolean asRows)
{
    // Read records, first is column names
    List <List<String>> records = getRecords(aString);
    List <String> names = records.size()>0? records.remove(0) : new ArrayList();
    
    // Create entity with a property for each column, typed to fit all its values
    _entity = new RMEntity(aName);
    for(int i=0; i<names.size(); i++) {
        RMProperty.Type type = null;
        for(RMProperty.Type t : new RMProperty.Type[] { RMProperty.Type.Number, RMProperty.Type.Boolean, RMProperty.Type.Date }) {
            boolean fits = false;
            for(List <String> record : records) { String value = i<record.size()? record.get(i).trim() : "";
                if(value.length()==0) continue;
                fits = t!=RMProperty.Type.Boolean? RMDataSourceUtils.convertValue(value, t)!=null :
                    value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false");
                if(!fits) break; }
            if(fits) { type = t; break; }
        }
        RMProperty prop = new RMProperty(names.get(i), type!=null? type : RMProperty.Type.String);
        if(type==RMProperty.Type.Number) prop.setNumberType(RMProperty.NumberType.Double); // A database column needs one
        _entity.addProperty(prop);
    }
    
    // Create maps
    List <Map> maps = new ArrayList();
    for(List <String> record : records) {
        Map map = asRows? new RMRow(_entity) : new HashMap();
        for(int i=0; i<names.size() && i<record.size(); i++)
            if(record.get(i).length()>0) map.put(names.get(i), record.get(i));
        maps.add(map);
    }
    return maps;
}

/**
 * Returns the records of the text as lists of fields, reading quoted fields ("" is a quote) and skipping blank lines.
 */
private List <List<String>> getRecords(String aString)
{
    List <List<String>> records = new ArrayList();
    List <String> record = new ArrayList(); StringBuilder field = new StringBuilder();
    boolean quoted = false;
    for(int i=0; i<=aString.length(); i++) { char c = i<aString.length()? aString.charAt(i) : '\n';
        if(quoted) {
            if(c=='"' && i+1<aString.length() && aString.charAt(i+1)=='"') { field.append(c); i++; }
            else if(c=='"') quoted = false;
            else field.append(c);
        }
        else if(c=='"') quoted = true;
        else if(c==_fieldDelimiter) { record.add(field.toString()); field.setLength(0); }
        else if(c=='\n' || c=='\r') {
            if(record.size()>0 || field.length()>0) { record.add(field.toString()); records.add(record); }
            record = new ArrayList(); field.setLength(0);
        }
        else field.append(c);
    }
    return records;
}

}

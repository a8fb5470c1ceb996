package com.lanvebex.parameter_modeler;

import com.matrixone.apps.domain.util.EnoviaResourceBundle;

import java.util.Locale;

import matrix.db.Context;

/**
 * Miscellaneous parameter utilities
 */
public class PlmParameterUtil {
	
    /**
     *  Index of the value attribute
     *  Index = 0 
     */
    public static final int VALUE_ATTRIBUTE = 0;
    

    /**
     * Return the nls for boolean value (FALSE/TRUE)
     * @param context
     * @param value
     * @return value in NLS context
     */
	public static String getBooleanNLS(Context context, String value){
		
		String sLanguage = context.getSession().getLanguage();
		String result = null;
    	
    	// Upper-casing makes the match case-insensitive: "true", "True" and "TRUE" all give the
    	// ".TRUE" key. A null value throws NullPointerException.
    	value = value.toUpperCase();
    	
    	if(value.equals("TRUE") || value.equals("FALSE"))
    		result = EnoviaResourceBundle.getProperty(context, "emxFrameworkStringResource",
    												  new Locale(sLanguage), "emxFramework.Range.BooleanAttribute." + value);
		
		// Null for any value other than true or false.
		return result;
	}
    
}

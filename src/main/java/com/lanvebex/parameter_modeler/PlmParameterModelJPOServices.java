/*
 * Resolves a parameter-related business object's current lifecycle state into a localized label,
 * tests whether an object has any ParameterAggregation or ParameterComposition connection, and
 * reads the default revision of a parameter's policy. The state label is built from a
 * resource-bundle key made of the object's type, policy and state name. Exceptions are printed and
 * rethrown, so callers still see each failure.
 */
package com.lanvebex.parameter_modeler;

import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;

import java.util.Iterator;
import java.util.Locale;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.State;
import matrix.db.StateList;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Helper services on parameter objects: state NLS, aggregation check and default revision
 */
public class PlmParameterModelJPOServices {
	
	
	/**
	 * Get the current state of object
	 * @param context
	 * @param object
	 * @return
	 */
    public static String getCurrentState(Context context, BusinessObject object) throws MatrixException {
    	String currentState = "";
    	String state = "";
    	try{
    		// Scans every state; if several were flagged current, the last one wins, and if none
    		// is, the state name stays empty.
    		StateList states = object.getStates(context);
    		Iterator iter = states.iterator();
    		while(iter.hasNext()){
    			State internalState = (State) iter.next();
    			if(internalState.isCurrent())
    				currentState = internalState.getName();
    		}
    		
    		DomainObject dObj = new DomainObject(object);
    		String objectType = dObj.getInfo(context, "type");
    		String userLanguage = context.getSession().getLanguage();
    		String currentPolicy = dObj.getPolicy(context).getName();
    		
    		// An empty policy name falls back to "Parameter" so the resource key below still has a
    		// policy segment.
    		if(currentPolicy.isEmpty() || currentPolicy.equals("")){
    			currentPolicy = "Parameter";
    		}
    			
    		
    		// For policy "Parameter" and state "Released", the key is
    		// "emxFramework.State.Parameter.Released".
    		if(objectType.equals("PlmParameter") || objectType.equals("ComposedParameter")){
    			state = EnoviaResourceBundle.getProperty(context, "emxFrameworkStringResource",
										                           new Locale(userLanguage), "emxFramework.State."+currentPolicy+"."+currentState);
    	
    		}else if(objectType.equals("Requirement")){
    			state = EnoviaResourceBundle.getProperty(context, "emxFrameworkStringResource",
		                                                          new Locale(userLanguage), "emxFramework.State.Requirement."+currentState);
    		}
    		else{
    			// Other types get the raw state name, not a localized label.
    			state = currentState;
    		}
    	}catch(MatrixException e){
    		e.printStackTrace();
    		throw e;
    	}
    	
    	
    	return state;
    }
    

    
	
	
	
	/**
	 * Check if the object has a ParameterAggregation or ParameterComposition connection
	 * @param context
	 * @param objectid
	 * @return
	 * @throws Exception
	 */
	public static boolean isAggregated(Context context, String objectid) throws Exception{
		StringList relNames = new StringList();
		relNames.add("ParameterAggregation");
		relNames.add("ParameterComposition");
		try{
			PlmParameterServices plmservice = new PlmParameterServices();
			
			// The type pattern "*" accepts any connected type, so a single connection of either
			// relationship is enough to return true.
			if(((plmservice.getConnectedObjects(context, objectid, "*", relNames)).size())<1)
				return false;
			
		}catch(Exception e){
			e.printStackTrace();
			throw e;
			}
		
		return true;
	}
	
	
	
	/**
	 * Get default mature revision for the policy of a given parameter
	 * @param context
	 * @param plmParaNode
	 * @return
	 */
	public static String getDefaultRevision(Context context, PlmParameterAdapter plmParaNode) throws Exception{
		String defaultRev = "";
		try{
			boolean hasOpened = false;
			// The flag from openObject is passed to closeObject in the finally block, so the close
			// step runs even if the policy lookup throws.
			hasOpened = plmParaNode.openObject(context);
			try{
			    defaultRev = PlmParameterPrivateServices.getDefaultRevision(context, plmParaNode.getPolicy(context).getName());
			}finally {
				plmParaNode.closeObject(context, hasOpened);
			}
			
		}catch(Exception e){
			throw e;
		}
		return defaultRev;
	}
    
}

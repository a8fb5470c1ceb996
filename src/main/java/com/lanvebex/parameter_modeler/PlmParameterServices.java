package com.lanvebex.parameter_modeler;

import com.lanvebex.i3dx.lwc.LWCEvent;
import com.lanvebex.i3dx.lwc.LWCServices;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweList;
import com.lanvebex.knowledge_itfs.IKweMagnitude;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.IKweValueFactory;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.parameter_interfaces.IParameterConnectServices;
import com.lanvebex.parameter_interfaces.IParameterProtectedValueTest;
import com.lanvebex.parameter_interfaces.IPlmParameter;
import com.lanvebex.parameter_interfaces.IPlmParameterUtilities;
import com.lanvebex.parameter_interfaces.PLMParameterException;
import com.lanvebex.parameter_interfaces.PLMParm_RangeStatus;
import com.lanvebex.parameter_interfaces.ParameterInterfacesServices;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import matrix.db.BatchCloneReviseInputs;
import matrix.db.BusinessInterface;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.CloneParameters;
import matrix.db.ComposeeProperty;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.MQLCommand;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.db.Relationship;
import matrix.db.RelationshipList;
import matrix.db.RelationshipType;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * This class implements the services to manage the aggregation links between {@link IPlmParameter PlmParameters}
 *
 */
public class PlmParameterServices implements IPlmParameterUtilities, IParameterProtectedValueTest, IParameterConnectServices {

    private final XLogger _log = XLoggerFactory.getXLogger(getClass());

	/**
	 * instance
	 */
	private static class PlmParameterServicesHolder {
		/**
		 * The holder class is initialized on first use, so the singleton is built lazily and only
		 * once, even across threads.
		 */
		private final static PlmParameterServices _INSTANCE = new PlmParameterServices();
	}
	
	/**
	 * Get the Singleton instance of PLM Parameter Utilities
	 * @return the instance
	 */
	public static IPlmParameterUtilities getPlmParameterUtilities() {
		return PlmParameterServicesHolder._INSTANCE;
	}
	
	/**
	 * Get the protected test service
	 * @return the instance
	 */
	public static IParameterProtectedValueTest getValueTestServices() {
		// This cast always succeeds because the class implements both interfaces.
		return (IParameterProtectedValueTest) getPlmParameterUtilities();
	}

	/**
	 * Get a IPlmParameter proxy object from the unique ID
	 * 
	 * @param context The ENOVIA context
	 * @param objectIdAsString The ID of the object
	 * @return IPlmParameter instance found
	 */
	public static IPlmParameter getParameter(Context context, String objectIdAsString) throws Exception {
		PlmParameter result = null;
		// Determine the type
		try {
	        String resultStr =
	            MqlUtil.mqlCommand(context, "print bus $1 select $2 dump $3", new String[]{objectIdAsString, "type", "|"});
			// _IsATypeThatSupportsParamItf runs an extra query and is reached only when the type
			// is not "PlmParameter". Every accepted type, ParameterPort included, gets the same
			// PlmParameter proxy.
			if ("PlmParameter".equals(resultStr.trim()) || _IsATypeThatSupportsParamItf(context, resultStr.trim())
			|| "ComposedParameter".equals(resultStr.trim())) {
				result = new PlmParameter(context, objectIdAsString);
			} else if ("ParameterPort".equals(resultStr.trim())) {
				result = new PlmParameter(context, objectIdAsString);
			}
		} catch (Exception ex) {
	    	// null is returned for unknown types; query errors are rethrown.
	    	ex.printStackTrace();
	    	throw ex;
	    }
		return result;
	}

	@Override
	public IPlmParameter aggregateNewPLMParam(Context context, String parentId, String paramName, IKweType type, IPlmParameter.PLMParm_ValuationType valuationType) throws PLMParameterException, Exception {
		List<String> secondaryTypes = null;
		return aggregateNewPLMParam(context, parentId, paramName, type, valuationType, secondaryTypes, false);
	}

	public IPlmParameter aggregateNewPLMParam(Context context, String parentId, String paramName, IKweType type, IPlmParameter.PLMParm_ValuationType valuationType, List<String> secondaryTypes) throws PLMParameterException, Exception {
		return aggregateNewPLMParam(context, parentId, paramName, type, valuationType, secondaryTypes, false);
	}

	/**
	 * Create a new Parameter and connect it with the input parameter 
	 * 
	 * @param context The ENOVIA context
	 * @param parentId PLM Parameter instance to connect to
	 * @param paramName name of the object
	 * @param type Dimension Type to set to the Parameter
	 * @param valuationType Valuation type to set to the Parameter
	 * @param secondaryTypes null or the Parameter secondary types
  	 * @param forceCompo the new parameter is in any case a composition of parent. Otherwise, the relationship type depends on the parent type
	 * @return PLM Parameter instance created
	 * @throws PLMParameterException If a method of the interface failed or if the operation failed
	 * @throws Exception If the operation failed
	 */
	public IPlmParameter aggregateNewPLMParam(Context context, String parentId, String paramName, IKweType type, IPlmParameter.PLMParm_ValuationType valuationType, List<String> secondaryTypes,
											  boolean forceCompo) throws PLMParameterException, Exception {
		/* Local work variables */
		String paramId;
		/* Intermediate Jirafe Process Variables */
		boolean beginJiraActivityDone = false;
    	boolean beginTransactionDone = false;
		try {
			/* Create the Parameter instance with the aggregate relationship */
			if (forceCompo) {
				// In the composition branches the parameter is created under the parent directly,
				// so no separate connect call follows.
				paramId = PlmParameter.createNewComposee(context, paramName, type, valuationType, "ParameterCompositionPolicy", parentId, true);
			} else if (PlmParameterPrivateServices.isParamAggrRelCompositional(context)){
				paramId = PlmParameter.createNewComposee(context, paramName, type, valuationType, "ParameterAggregation", parentId);
			} else {
				paramId = PlmParameter.createNewInstance(context, paramName, type, valuationType, "ParameterAggregation");
				// In non-compositional mode the parameter is created on its own and then linked,
				// which also sets its TreeOrder.
				connectParameters(context, parentId, new String[]{paramId}, "ParameterAggregation");
			}
			
			/* Secondary dimension(s) */
			if (null != paramId && !paramId.isEmpty() && null != secondaryTypes && secondaryTypes.size() > 0) {
				Iterator<String> secIter = secondaryTypes.iterator();
				String secTypeName;
				BusinessInterface secondaryBI;
				while (secIter.hasNext()) {
					secTypeName = secIter.next();
					if (!secTypeName.isEmpty()) {
						secondaryBI = new BusinessInterface(secTypeName, context.getVault());
						(new BusinessObject(paramId)).addBusinessInterface(context, secondaryBI);
					}
				}
			}
			
			/* Jirafe Integration in Creation mode */
			if (null != paramId && !paramId.isEmpty()) {
				String changeId = context.getCustomData("Change Id");
				// Activity is logged only when a "Change Id" is set and no user fact is already
				// open. An already open one is left to its owner.
				if (null != changeId && !changeId.isEmpty() && !LWCServices.isUserFactStarted(context)) {
				    beginJiraActivityDone = true;
				    // The transaction is started here only if none is active. beginTransactionDone
				    // ensures only this method's own transaction is committed or aborted.
				    if (!context.isTransactionActive()) {
				        context.start(true);
				        beginTransactionDone = true;
				    }
	    			String paramPID = (new BusinessObject(paramId)).getPhysicalId(context).trim();
	    			LWCServices.beginUserfact(context, "MODIFY", "");
	    			LWCEvent event = new LWCEvent(paramPID, false, "Create", "PLM Parameter creation");
	    			event.setOwnerId(parentId.trim());
	    			LWCServices.logEvents(context, Arrays.asList(event));
	    			LWCServices.endUserfact(context);
	    			// Commit
	    			if (beginTransactionDone) {
	    			    context.commit();
	    			}
				}
			}
			
			/* Return the Parameter instance */
			return new PlmParameter(context, paramId);
		} catch (Exception ex) {
			/* Jirafe Integration rollback */
			try {
			    // If the parameter has been created with the User Fact we need to close it
	    		if (beginJiraActivityDone) {
	            	// Errors while closing are ignored so that the original failure is the one
	            	// rethrown.
	            	LWCServices.endUserfact(context);
	            }
			} catch (Exception e) { /* errors while closing the user fact are ignored */ }
			// A transaction begun by the caller is left for the caller to roll back.
			if (beginTransactionDone) {
				context.abort();
			}
			throw new PLMParameterException(ex);
		}
	}

	/**
	 * Clone a parameter and create the aggregation link of the cloned one
	 * 
	 * @param context The ENOVIA context
	 * @param parentId PlmParameter instance on which add the duplicated input parameter
	 * @param parameter a parameter instance to duplicate
	 * @param paramName name of the new object
	 * @return PLM Parameter instance created
	 * @throws PLMParameterException If a method of the interface failed or if the clone operation failed
	 * @throws Exception If the clone operation failed
	 */
	@Override
	public IPlmParameter aggregateCopy(Context context, String parentId, IPlmParameter parameter, String paramName) throws PLMParameterException, Exception {
	    _log.info("Entering aggregateCopy");
		/* Intermediate Jirafe Process Variables */
		boolean beginJiraActivityDone = false;
		boolean beginTransactionDone = false;
		try {
		    if (null == parameter) {
		        throw new Exception("A source parameter is needed");
		    }
		    // The source must be a PlmParameter. Any other implementation fails the cast, and the
		    // failure is wrapped below.
		    String type = ((PlmParameter)parameter).getInfo(context, "type");
		    String physicalId = ((PlmParameter)parameter).getInfo(context, "physicalid");
		    // Without a name, one is generated from "type_" plus the source type.
		    String pName = (null != paramName && !paramName.isEmpty()) ? paramName : DomainObject.getAutoGeneratedName(context, "type_"+type, "");
		    String pRev = ((DomainObject)parameter).getRevision();
		    // An empty source revision falls back to "A.1".
		    if (null == pRev || pRev.isEmpty()) {
		        pRev = "A.1";
		    }
		    /* The new Parameter will be a composee if the source is a composed parameter */
		    boolean forceCompo = "ComposedParameter".equals(type);
		    String relType = null;
		    _log.info("forceCompo: {}", Boolean.toString(forceCompo));
		    boolean isParamAggrRelCompositional = PlmParameterPrivateServices.isParamAggrRelCompositional(context);
		    _log.info("isParamAggrRelCompo: {}",Boolean.toString(isParamAggrRelCompositional));
		    IPlmParameter parameterClone;
		    // The composer clone connects the copy itself, so no connectParameters call follows on
		    // this path.
		    if (isParamAggrRelCompositional || forceCompo) {
		        CloneParameters cloneParams = CloneParameters.getParams()
		                                                     .setNewName(pName)
		                                                     .setNewRev(pRev);
		        ComposeeProperty cloneProps = new ComposeeProperty();
		        relType = forceCompo ? "ParameterComposition" : "ParameterAggregation";
		        BusinessObject.CloneReviseInput inputObj = new BusinessObject.CloneReviseInput(physicalId, cloneParams,
		                                                                                       cloneProps, relType);
		        /* The target composer is given as a physical id */
		        String composerPID = parentId;
		        if (PlmParameterPrivateServices.isAnObjectId(parentId)) {
		            /* This convertion is needed because Parent ID can be Object ID or Physical ID */
		            composerPID = (new BusinessObject(parentId)).getPhysicalId(context);
		        }
		        BatchCloneReviseInputs cloneInputs = new BatchCloneReviseInputs().setInputs(new BusinessObject.CloneReviseInput[]{inputObj})
		                                                                         .setRelInputs(new BusinessObject.CloneReviseRelInput[]{})
		                                                                         .setTargetComposer(composerPID)
		                                                                         .setRelMode(BusinessObject.CloneReviseRelMode.DEFAULT); 
		        @SuppressWarnings("deprecation")
		        Map<String, String> clonedMap = BusinessObject.cloneUnderComposer(context, cloneInputs);
		        /* The key in the map is the physical ID of the source object, with or without the "B" prefix */
		        String clonedId = clonedMap.get("B"+physicalId);
		        if (null == clonedId || clonedId.isEmpty()) {
		            clonedId = clonedMap.get(physicalId);
		        }
		        // When neither key matched, the clone id is missing and the copy fails.
		        if (null == clonedId || clonedId.isEmpty()) {
		            throw new Exception("aggregateCopy method failed: the input Parameter cannot be cloned");
		        }
		        /* We got the object Id of the duplicate it does not need  to be connected again */
		        if (null != clonedId && !clonedId.isEmpty()) {
		        	// Jirafe Integration 
		        	String changeId = context.getCustomData("Change Id");
		        	if (null != changeId && !changeId.isEmpty() && !LWCServices.isUserFactStarted(context)) {
		        	    beginJiraActivityDone = true;
		        	    if (!context.isTransactionActive()) {
		        	        context.start(true);
		        	        beginTransactionDone = true;
		        	    }
		                String clonedPID = (new BusinessObject(clonedId)).getPhysicalId(context).trim();
		    			LWCServices.beginUserfact(context, "MODIFY", "");
		    			LWCEvent event = new LWCEvent(clonedPID, false, "Create", "PLM Parameter copy");
		    			// The event owner is the composer's physical id.
		    			event.setOwnerId(composerPID.trim());
		    			LWCServices.logEvents(context, Arrays.asList(event));
		    			LWCServices.endUserfact(context);
		    			// Commit
		    			if (beginTransactionDone) {
		    			    context.commit();
		    			}
		        	}
		        }
		        parameterClone = ParameterInterfacesServices.getParameterById(context, clonedId);
		        if (null == parameterClone) {
		            throw new Exception("aggregateCopy method failed: the cloned object might not be a PlmParameter ??");
		        }
		    } /* NOT FORCED AS COMPO => NO aggrRel COMPO */
		    else {
		        _log.info("Calling cloneParameter with paramName: {}", pName);
		        // getParameter returns null for unsupported types, and the resulting failure is
		        // wrapped below.
		        parameterClone = ((PlmParameterAdapter)getParameter(context, parameter.getId(context))).cloneParameter(context, pName);
		        _log.info("cloneParameter succeeded");

		        /* Connection to the Parent */
		        _log.info("Calling connectParameters");
		        // A plain clone is not connected to anything, so it is linked to the parent here.
		        connectParameters(context, parentId, new String[]{parameterClone.getId(context)}, "ParameterAggregation");
		        _log.info("connectParameters succeeded");
		    }
			/* Return the Parameter instance */
			return parameterClone;
		} catch (Exception ex) {
			/* Jirafe Integration rollback */
			try {
				if (beginJiraActivityDone && LWCServices.isUserFactStarted(context)) {
					LWCServices.endUserfact(context);
				}
			} catch (Exception e) { /* errors while closing the user fact are ignored */ }
			if (beginTransactionDone && context.isTransactionActive()) {
				context.abort();
			}
			throw new PLMParameterException(ex);
		}
	}
		
	public IPlmParameter createNewPLMParam(Context context, String paramName, IKweType type, IPlmParameter.PLMParm_ValuationType valuationType) throws PLMParameterException, Exception {
		/* Create the Parameter instance */
		String paramId = PlmParameter.createNewInstance(context, paramName, type, valuationType, "Parameter");
		
		/* Return the Parameter instance */
		return new PlmParameter(context, paramId);
	}

	public IPlmParameter createNewNonParamObject(Context context, String paramType, String pName, IKweType type, IPlmParameter.PLMParm_ValuationType valuationType, String policy) throws PLMParameterException, Exception {
		
		/* This method creates a parameter-supporting type that is not of the Parameter type */
		if(policy.isEmpty() || paramType.isEmpty() || null == type) {
			throw new PLMParameterException("Policy, type and dimension are mandatory to create this kind of objects");
		}
		
		// Accepted types are those carrying the PlmParameterMagnitude interface, plus "Test
		// Result".
		if(!_IsATypeThatSupportsParamItf(context, paramType)) {
			throw new PLMParameterException("That type is not supported");
		}

		/* Create the Parameter object instance */
		String paramId;
		paramId = PlmParameter.createNewNonParamInstance(context, paramType, pName, type, valuationType, policy);
		return new PlmParameter(context, paramId);
	}

	/**
	 * Connect two Parameters according to the valid links
	 * 
	 * @param context The ENOVIA context
	 * @param idParent Id of the object that own the relationship
	 * @param childParams Id of the target objects to connect
	 * @param linkName Name of the relationship to connect the two parameters (accepted by {@link IParameterConnectServices})
	 * @return Null if the operation succeeded, otherwise a message which describes the error
	 * @throws Exception If the operation failed
	 */
	public String connectParameters(Context context, String idParent, String[] childParams, String linkName)	throws Exception {
		// "*" means the duplicate check does not filter by child type.
		return connectObjects(context, idParent, childParams, "*", linkName);
	}

	/**
	 * Connect two Parameters according to the valid links
	 * 
	 * @param context The ENOVIA context
	 * @param idParent Id of the object that own the relationship
	 * @param parameters Parameters list to connect with a usage link
	 * @throws PLMParameterException If a method of the interface failed or if the operation failed
	 * @throws Exception If the operation failed
	 */
	public void connectParameters(Context context, String idParent, IPlmParameter[] parameters) throws PLMParameterException, Exception {
	    String errorStr;
		try {
			final String linkName = "ParameterUsage";
			StringList normal_params = new StringList();
			StringList composed_params = new StringList();
			IPlmParameter param;
			// A null array is treated as empty.
			int paramNumber = null != parameters ? parameters.length : 0;
			for (int paramIndex = 0; paramIndex < paramNumber; paramIndex++) {
			    String subtype;
				param = parameters[paramIndex];
				// Nulls, other implementations and types other than the two parameter types are
				// skipped silently.
				if (null == param || !(param instanceof PlmParameter)) {
				    continue;
				}
				subtype = ((PlmParameter)param).getInfo(context, "type");
				if (null == subtype) {
				    continue;
				}
				if (subtype.equals("ComposedParameter")) {
				    composed_params.add(param.getId(context));
				} else if (subtype.equals("PlmParameter")) {
				    normal_params.add(param.getId(context));
				}
			}
			int normal_size = normal_params.size();
			int composed_size = composed_params.size();
            if (normal_size > 0) {
                /* connectObjects is already in charge of the sequence orders */
				errorStr = connectObjects(context, idParent, normal_params.toArray(new String[normal_size]), "PlmParameter", linkName);
				if (null != errorStr) {
				    throw new PLMParameterException(errorStr);
				}
			}
            if (composed_size > 0) {
                /* connectObjects is already in charge of the sequence orders */
				errorStr = connectObjects(context, idParent, composed_params.toArray(new String[composed_size]), "ComposedParameter", linkName);
				if (null != errorStr) {
                    throw new PLMParameterException(errorStr);
                }
			}
		} catch (Exception ex) {
		    throw new PLMParameterException(ex);
		}
	}
	
	/**
	 * Get the Parameters connected with a Parameter
	 * 
	 * @param context The ENOVIA context
	 * @param parameter Parameter of which connected parameters are needed
	 * @param linkName Name of the relationship to search the connected parameters (accepted by {@link IParameterConnectServices})
	 * @return Parameters connected
	 * @throws PLMParameterException If a method of the interface failed or if the operation failed
	 * @throws Exception If the operation failed
	 */
	@Override
	public IPlmParameter[] getConnectedParameters(Context context, String parameter, StringList linkName) throws PLMParameterException, Exception {
		List<IPlmParameter> paramList = getConnectedParameters(context, parameter, linkName, false);
		IPlmParameter[] paramsFound = new IPlmParameter[paramList.size()];
		paramList.toArray(paramsFound);
		return paramsFound;
	}

	/**
	 * Get the Parameters connected with a Parameter
	 * 
	 * @param context The ENOVIA context
	 * @param parameter Parameter of which connected parameters are needed
	 * @param linkName Name of the relationship to search the connected parameters (accepted by {@link IParameterConnectServices})
	 * @param businessObjTypeCompliant if true, only the connections owned by the current user are kept
	 * @return Parameters connected
	 * @throws PLMParameterException If a method of the interface failed or if the operation failed
	 * @throws Exception If the operation failed
	 */
	@Override
	public List<IPlmParameter> getConnectedParameters(final Context context, final String parameter, final StringList linkName, final boolean businessObjTypeCompliant) throws PLMParameterException, Exception {
		List<IPlmParameter> results = new ArrayList<IPlmParameter>();
		String oId;
		try {
			/* get the connected PlmParameters */
			final MapList objects = getConnectedObjects(context, parameter, "PlmParameter", linkName, businessObjTypeCompliant);
			/* get the connected ComposedParameters */
			objects.addAll(getConnectedObjects(context, parameter, "ComposedParameter", linkName, businessObjTypeCompliant));
			Iterator<?> oIter = objects.listIterator();
			while(oIter.hasNext()) {
				oId = (String) ((Map<?, ?>) oIter.next()).get("id");
				if (null != oId && !oId.isEmpty()) {
					results.add(new PlmParameter(context, oId));
				}
			}
			return results;
		} catch (Exception ex) {
			throw new PLMParameterException(ex);
		}
	}
	
	/**
	 * @param context The ENOVIA context
	 * @param parameters List of the parameters 
	 * @param linkNames Name of the relationship accepted by {@link IParameterConnectServices}
	 * @param businessObjectTypeCompliant if true, only the connections owned by the current user are kept
	 * @return connected objects
	 */
	@Override
	public List<List<Map<String, String>>> getConnectedParametersMaps(Context context, List<String> parameters, StringList linkNames, boolean businessObjectTypeCompliant)	throws PLMParameterException, Exception {
		try {
			/* get the connected PlmParameters */
			final List<List<Map<String, String>>> iObjects = getConnectedObjects(context, parameters, "PlmParameter", linkNames, businessObjectTypeCompliant);
			/* get the connected ComposedParameters */
			final List<List<Map<String, String>>> iObjects2 = getConnectedObjects(context, parameters, "ComposedParameter", linkNames, businessObjectTypeCompliant);
			/* merge */
			final int s1 = iObjects.size();
			final int s2 = iObjects2.size();
			// When the PlmParameter query found nothing, the ComposedParameter lines are returned
			// as they are. Otherwise each non-empty ComposedParameter line is added to the
			// PlmParameter line of the same parent, so line index still matches parent index.
			if (0 == s1 && 0 != s2) {
				return iObjects2;
			} else if (0 != s2) {
				for (int i = 0; i < s2; i++) {
				    final List<Map<String, String>> op = iObjects2.get(i);
				    /* Empty lists are skipped */
				    if (null != op && !op.isEmpty()) {
				        iObjects.get(i).addAll(op);
				    }
				}
			}
			return iObjects;
		}
		catch (final Exception ex) {
			throw new PLMParameterException(ex);
		}
	}

	/**
	 * Get the given parameters with all their attributes
	 * @param context The ENOVIA context
	 * @param iOIDs IDs of the parameters
	 * @return one map of attributes per parameter
	 */
	@Override
	public List<Map<String,Object>> getParametersWithAllAttributes(Context context, List<String> iOIDs) throws PLMParameterException, Exception {
		return _getParametersWithAllAttributes(context, iOIDs, null);
	}

	/**
	 * Returned ordered connected parameters and their simple attributes (dimension, details)
	 */
	public List<List<Map<String,Object>>> getConnectedParametersMapsAllAttributes(Context iContext, List<String> iParents, StringList iRelationNames, 
																				  boolean iUseAggregateOwner) throws PLMParameterException, Exception {
		/* get the connected PlmParameters */
		final List<List<Map<String,Object>>> ioIParameters = getConnectedParametersMapsAllAttributes(iContext, iParents, "PlmParameter", iRelationNames, iUseAggregateOwner);
		/* get the connected ComposedParameters */
		final List<List<Map<String,Object>>> ioIParameters2 = getConnectedParametersMapsAllAttributes(iContext, iParents, "ComposedParameter", iRelationNames, iUseAggregateOwner);
		/* merge. the second list is appended to the first one */
		final int s1 = ioIParameters.size();
		final int s2 = ioIParameters2.size();
		// Same merge as above, but empty ComposedParameter lines are kept here.
		if (0 == s1 && 0 != s2) {
			return ioIParameters2;
		} else if (0 != s2) {
			for (List<Map<String,Object>> op : ioIParameters2) {
				ioIParameters.add(op);
			}
		}
		return ioIParameters;
	}

	/**
	 * Get the connected objects with all their attributes
	 * @param iContext The ENOVIA context
	 * @param iParents List of parents to which search the connected parameters
	 * @param iObjectType type of the returned objects
	 * @param iRelationNames Name of the relationship accepted by {@link IParameterConnectServices}
	 * @param iUseAggregateOwner if true, only the connections owned by the current user are kept
	 * @return maps with parameters attributes
	 */
	public List<List<Map<String,Object>>> getConnectedParametersMapsAllAttributes(Context iContext, List<String> iParents, String iObjectType,
																				  StringList iRelationNames, boolean iUseAggregateOwner) throws PLMParameterException, Exception {
		try {
			/* Check the type */
			if (!iObjectType.equals("ComposedParameter") && !iObjectType.equals("PlmParameter")) {
				throw new Exception("PlmParameterServices.getConnectedParametersMapsAllAttributes: the type "+iObjectType+" is not supported in this method");
			}
			/* ioIParameters to return */
			List<List<Map<String,Object>>> ioIParameters = new ArrayList<List<Map<String,Object>>>();
			
            if (iRelationNames.size() > 0) {
                final StringList selects1 = new StringList();
                final StringList selects2 = new StringList();
                final StringList selects3 = new StringList();
                selects1.add("id");
                selects1.add("interface[*" + PlmParameterPrivateServices.PARAMETER_STRING + "]");
                if (iUseAggregateOwner) {
                	selects1.add("owner");
                }
                selects1.add("type");
                // selects1 is read on the child parameter, selects2 on the connection and selects3
                // on the parent. selects keeps that order, so selects.get(i) is the unprefixed
                // name of selectList.get(i) for one relation.
                selects2.add("id[connection]");
                final StringList selects = new StringList(selects1);
                selects.addAll(selects2);
                selects3.add("id");
                selects3.add("type");
                selects3.add("name");
                selects3.add("revision");
                selects.addAll(selects3);

                /* loop on relations */
                final ListIterator<String> linkIter = iRelationNames.listIterator();
				while(linkIter.hasNext()) {
				    /* Lines of the parents for the current relation */
				    final List<List<Map<String,String>>> parentLines = new ArrayList<List<Map<String,String>>>();
					StringList selectList = new StringList();
					final String curRelName = linkIter.next();
	            	// The children are selected whatever their type, so that they line up with the
	            	// connections; the lines of other types are dropped below.
	            	final String relReturn1 = "from[" + curRelName + "].to.";
	            	final String relReturn2 = "from[" + curRelName + "].";
	            	final String relReturn3 = "from[" + curRelName + "].from.";
					final Iterator<String> slIter1 = selects1.iterator();
					final Iterator<String> slIter2 = selects2.iterator();
					final Iterator<String> slIter3 = selects3.iterator();
					while(slIter1.hasNext()){
		            	StringBuilder sbuilder = new StringBuilder(relReturn1);
		            	sbuilder = sbuilder.append(slIter1.next());
		            	selectList.add(sbuilder.toString());
					}
					while(slIter2.hasNext()){
		            	StringBuilder sbuilder = new StringBuilder(relReturn2);
		            	sbuilder = sbuilder.append(slIter2.next());
		            	selectList.add(sbuilder.toString());
					}
					while(slIter3.hasNext()){
		            	StringBuilder sbuilder = new StringBuilder(relReturn3);
		            	sbuilder = sbuilder.append(slIter3.next());
		            	selectList.add(sbuilder.toString());
					}

                    StringList oIds = new StringList();
					Iterator<String> oIter = iParents.iterator();
					while(oIter.hasNext()) {
						oIds.add(oIter.next());
					}
					QueryParams params = QueryParams.getParams().setIds(oIds)
                                     .setSelectStatements(selectList)
                                     .setSubstitute(false);
     	            /* call the prepared query */
                    QueryIterator resIter = params.exec(iContext);
                    List<String> paramIds = new ArrayList<String>();
                    List<String> dimensions = new ArrayList<String>(); 

                    Iterator<BusinessObjectWithSelect> bosIter = resIter.iterator();
					while(bosIter.hasNext()) {
						final List<Map<String,String>> ioIParametersLine = new ArrayList<Map<String,String>>();
				        /* get the results per line */
			            final int selectListSize = selectList.size();
			            int iPos = 0;
			            int remove_pos_i = 0;
			            int[] remove_array = new int[selectListSize];
            			if (selectListSize == selects.size()) {
	            		    BusinessObjectWithSelect bos = bosIter.next();
	            			for(; iPos < selectListSize; iPos++) {
	            			    /* an owner could be different from the current user */
	            			    final String currentUser = iUseAggregateOwner ? iContext.getUser() : "";
	            				final String selectName = selectList.get(iPos);
	            				String reducedSelectName = selects.get(iPos); 
								final StringList sValues = bos.getSelectDataList(selectName);
								if (null != sValues) {
								    final int sVSize = sValues.size();
						            for (int j = 0; j < sVSize; j++) {
    									String val = sValues.get(j);
    									// "id" is selected twice. The child id (relReturn1) goes
    									// into paramIds, and the parent id (relReturn3) is renamed
    									// "FromID", which the merge uses to group lines by parent.
    									if (reducedSelectName.equals("id")) {
    										if (selectName.equals(relReturn1 + reducedSelectName)) {
    										    paramIds.add(val);
    										} else if (selectName.equals(relReturn3 + reducedSelectName)) {
    											reducedSelectName = "FromID";
    										}
    									} else if (!reducedSelectName.equals("interface[*" + PlmParameterPrivateServices.PARAMETER_STRING + "]")
    											&& !reducedSelectName.equals("Dimension")) {
    										if (reducedSelectName.equals("owner") && iUseAggregateOwner && !val.equals(currentUser)) {
    											/* prepare the removal */
    											remove_array[remove_pos_i] = j;
    											remove_pos_i++;
    											if (remove_pos_i == selectListSize) {
    												remove_pos_i--;
    											}
    										} else if (!selectName.equals(relReturn1 + "type")
    												&& (reducedSelectName.equals("type") || reducedSelectName.equals("name") || reducedSelectName.equals("revision"))) {
        								        /* We prefix the new attribute names with "From" */
    									        reducedSelectName = "From"+reducedSelectName;
    										}
    									} else {
    								        // The dimension interface name loses its suffix and is
    								        // collected so the attribute query can select that
    								        // dimension's attributes.
    								        reducedSelectName = "Dimension";
    								        val = val.replace(PlmParameterPrivateServices.PARAMETER_STRING, "");
    								        dimensions.add(val);
    									}
					                	Map<String, String> aLine = null;
					                	/* Do not create a Map if it exists */
					                    if (j < ioIParametersLine.size()) {
					                        aLine = ioIParametersLine.get(j);
					                    }
					                    if (null == aLine) {
					                        aLine = new HashMap<String, String>(selectListSize);
					                        ioIParametersLine.add(aLine);
					                    }
				                        aLine.put(reducedSelectName, val);
						            }
								}
	            			}
			                /* Erase entries on which the given user is not the owner of the relationship */
			                while (remove_pos_i > 0) {
			                	remove_pos_i--;
			                	ioIParametersLine.remove(remove_array[remove_pos_i]);
			                }
			                _keepLinesOfType(ioIParametersLine, iObjectType, true);
		            		parentLines.add(ioIParametersLine);
	            		}
					}
					/* clean resources */
					resIter.close();
					/* Clean duplicates in dimension list */
                    List<String> uniqueDim = new ArrayList<String>(dimensions);
                    dimensions.clear();
                    for (String dim : uniqueDim) {
                        if (!dimensions.contains(dim)) {
                            dimensions.add(dim);
                        }
                    }
                    uniqueDim.clear();
					/* Merge with given list of Parameter objects */
					ioIParameters = _mergeParametersListWithParentsList(ioIParameters, parentLines, _getParametersWithAllAttributes(iContext, paramIds, dimensions));
				}
            }
			return ioIParameters;
		}
		catch (final Exception ex) {
			throw new PLMParameterException(ex);
		}
	}

	/**
	 * Get the Parameters connected with each of the given objects
	 * 
	 * @param context The ENOVIA context
	 * @param parents IDs of the objects of which connected parameters are needed
	 * @param linkNames Name of the relationship accepted by {@link IParameterConnectServices}
	 * @param useAggrOwner if true, only the connections owned by the current user are kept
	 * @return Parameters connected, one list per parent
	 * @throws PLMParameterException If the operation failed
	 * @throws Exception If the operation failed
	 */
	public List<List<IPlmParameter>> getConnectedParameters(Context context, List<String> parents, StringList linkNames, boolean useAggrOwner) throws PLMParameterException, Exception {
		try {
			final List<List<Map<String, String>>> maps = getConnectedParametersMaps(context, parents, linkNames, useAggrOwner);
			final List<List<IPlmParameter>> results = new ArrayList<List<IPlmParameter>>();
			for (List<Map<String, String>> line : maps) {
				if (null == line) {
					continue;
				}
				final Iterator<Map<String, String>> lineIter = line.iterator();
				final List<IPlmParameter> params = new ArrayList<IPlmParameter>();
				while (lineIter.hasNext()) {
					final Map<String, String> aMap = lineIter.next();
					if (null == aMap) {
						continue;
					}
					final String oId = aMap.get("id");
					if (!oId.isEmpty()) {
						PlmParameter param = new PlmParameter(context, oId);
						if (null != param) {
							params.add(param);
						}
					}
				}
				results.add(params);
			}
			return results;
		} catch (Exception ex) {
			throw new PLMParameterException(ex);
		}
	}

	/**
	 * Convert a MKS value to the given unit
	 */
	public double convertToUnit(Context context, IKweUnit unit, double value) throws PLMParameterException, Exception {
		try {
			// The value is converted from MKS to the unit, and failures are wrapped.
			return PlmParameterPrivateServices.convertToUnit(context, unit, value);
		} catch (Exception ex) {
			System.out.println("convertToUnit - exception " + ex.getMessage());
			throw new PLMParameterException(ex);
		}
	}

	/**
	 * Convert a value expressed in the given unit to MKS
	 */
	public double convertToMKS(Context context, IKweUnit unit, double value) throws PLMParameterException, Exception {
		try {
			return PlmParameterPrivateServices.convertToMKS(context, unit, value);
		} catch (Exception ex) {
			System.out.println("convertToMKS - exception " + ex.getMessage());
			throw new PLMParameterException(ex);
		}
	}

	/**
	 * Check the values of a parameter and throw an exception if they are not consistent
	 */
	public void checkValues(Context context, IPlmParameter parameter) throws PLMParameterException, Exception {
		try {
			// The parameter is rebuilt as a PlmParameter by id so any implementation can be
			// checked. An empty message means the values are consistent.
			String errorMessage = checkParameterValues(context, new PlmParameter(context, parameter.getId(context)));
			if (!errorMessage.isEmpty()) {
				throw new PLMParameterException(errorMessage);
			}
		} catch (Exception ex) {
			System.out.println("checkValues - exception " + ex.getMessage());
			throw ex;
		}
	}

	/**
	 * Check the range, authorized values and format of a parameter
	 * 
	 * @param context The ENOVIA context
	 * @param parameter the parameter to check
	 * @return an empty string if the values are consistent, otherwise the error message
	 */
	public String checkParameterValues(Context context, IPlmParameter parameter) {
		String errorMessage = "";
		final String language = context.getSession().getLanguage();
		final String msgMinMax = EnoviaResourceBundle.getProperty(context, "emxParameterStringResource", new Locale(language), "emxParameter.ValidateValue.MinMaxErrorMsg");
		final String msgRange = EnoviaResourceBundle.getProperty(context, "emxParameterStringResource", new Locale(language), "emxParameter.ValidateValue.RangeErrorMsg");
		final String msgMin = EnoviaResourceBundle.getProperty(context, "emxParameterStringResource", new Locale(language), "emxParameter.ValidateValue.MinErrorMsg");
		final String msgMax = EnoviaResourceBundle.getProperty(context, "emxParameterStringResource", new Locale(language), "emxParameter.ValidateValue.MaxErrorMsg");
		final String msgMulti = EnoviaResourceBundle.getProperty(context, "emxParameterStringResource", new Locale(language), "emxParameter.ValidateValue.MultiErrorMsg");
		final String msgDuplicate = EnoviaResourceBundle.getProperty(context, "emxParameterStringResource", new Locale(language), "emxParameter.ValidateValue.DuplicateErrorMsg");
		final String msgAuthValues = EnoviaResourceBundle.getProperty(context, "emxParameterStringResource", new Locale(language), "emxParameter.ValidateValue.AuthValuesErrorMsg");
		final String msgBadFormat = EnoviaResourceBundle.getProperty(context, "emxParameterStringResource", new Locale(language), "emxParameter.ValidateValue.BadFormatErrorMsg");
		PlmParameterAdapter adapter = (PlmParameterAdapter) parameter;
		// Without RANGE or AUTH_VALUES there is nothing to check and "" is returned.
		if (!adapter.supportsFeature(context, PlmParameterProxy.PlmParameterFeature.RANGE)
				&& !adapter.supportsFeature(context, PlmParameterProxy.PlmParameterFeature.AUTH_VALUES)) {
			return errorMessage;
		}
		try {
			PlmParameterProxy proxy = new PlmParameterProxy(context, parameter.getId(context));
			double minValue = 0.0;
			double maxValue = 0.0;
			PLMParm_RangeStatus minStatus = PLMParm_RangeStatus.UNDEFINED;
			PLMParm_RangeStatus maxStatus = PLMParm_RangeStatus.UNDEFINED;
			// Range comparisons use the dimension's epsilon as tolerance.
			double epsilon = ParameterInterfacesServices.getEpsilon(context, proxy.getDimension(context));
			/* Range consistency */
			if (adapter.supportsFeature(context, PlmParameterProxy.PlmParameterFeature.RANGE)) {
				minValue = proxy.getMinValue(context);
				maxValue = proxy.getMaxValue(context);
				minStatus = proxy.getMinStatus(context);
				maxStatus = proxy.getMaxStatus(context);
				// An inconsistent range stops the other checks. Every later step requires an empty
				// message, so only the first error is reported.
				if (!PlmParameterPrivateServices.isRangeConsistent(minValue, minStatus, maxValue, maxStatus, epsilon)) {
					errorMessage = msgMinMax;
				}
			}
			IKweList values = null;
			IKweType ckeType = adapter.getCkeType(context);
			if (errorMessage.isEmpty() && adapter.supportsFeature(context, PlmParameterProxy.PlmParameterFeature.SIMPLE_VALUE)) {
				IKweValue value = proxy.getValue(context);
				PlmParameter plmParameter = (PlmParameter) adapter;
				/* Format check */
				if (plmParameter != null && null != value && plmParameter.isFormattedString(context)
						&& !plmParameter.getFormatPattern(context).matcher(value.stringValue()).matches()) {
					errorMessage = msgBadFormat;
				}
				/* Authorized values check: the value must be one of them, without duplicates */
				if (errorMessage.isEmpty() && adapter.supportsFeature(context, PlmParameterProxy.PlmParameterFeature.AUTH_VALUES)) {
					values = proxy.getAuthorizedValues(context);
					// An unset value fails as soon as authorized values exist.
					if (!adapter.isValueSet(context) && values.GetSize() > 0) {
						errorMessage = msgAuthValues;
					}
					if (errorMessage.isEmpty() && values.GetSize() > 0) {
						boolean found = false;
						if (ckeType.isaKindOf("String")) {
							List<String> seen = new ArrayList<String>();
							// KWE lists are indexed from 1. Duplicates are compared as strings,
							// integers or reals depending on the type.
							for (int k = 1; k <= values.GetSize() && !found; k++) {
								IKweValue item = values.GetItem(k);
								if (item.compare(value)) {
									found = true;
								}
								if (seen.contains(item.stringValue())) {
									errorMessage = msgDuplicate;
								} else {
									seen.add(item.stringValue());
								}
							}
						} else if (ckeType.isaKindOf("Integer")) {
							List<Integer> seen = new ArrayList<Integer>();
							for (int k = 1; k <= values.GetSize() && !found; k++) {
								IKweValue item = values.GetItem(k);
								if (item.compare(value)) {
									found = true;
								}
								if (seen.contains(item.intValue())) {
									errorMessage = msgDuplicate;
								} else {
									seen.add(Integer.valueOf(item.intValue()));
								}
							}
						} else {
							List<Double> seen = new ArrayList<Double>();
							for (int k = 1; k <= values.GetSize() && !found; k++) {
								IKweValue item = values.GetItem(k);
								if (item.compare(value)) {
									found = true;
								}
								if (seen.contains(item.realValue())) {
									errorMessage = msgDuplicate;
								} else {
									seen.add(Double.valueOf(item.realValue()));
								}
							}
						}
						// A value not among the authorized values gives msgMulti.
						if (errorMessage.isEmpty() && !found) {
							errorMessage = msgMulti;
						}
					}
				}
				/* Value within range */
				if (errorMessage.isEmpty() && adapter.isValueSet(context)
						&& adapter.supportsFeature(context, PlmParameterProxy.PlmParameterFeature.RANGE)) {
					// As used here, 1 means below min, 2 above max and 0 within range.
					int withinRange = PlmParameterPrivateServices.isWithinRange(value.realValue(), minValue, minStatus, maxValue, maxStatus, epsilon);
					if (withinRange == 1) {
						errorMessage = msgMin;
					} else if (withinRange == 2) {
						errorMessage = msgMax;
					}
				}
			} else if (errorMessage.isEmpty() && adapter.supportsFeature(context, PlmParameterProxy.PlmParameterFeature.MULTI_VALUES)) {
				values = proxy.getMultiValues(context);
			}
			/* All listed values within range */
			if (errorMessage.isEmpty() && adapter.supportsFeature(context, PlmParameterProxy.PlmParameterFeature.RANGE) && null != values) {
				for (int k = 1; k <= values.GetSize() && errorMessage.isEmpty(); k++) {
					if (PlmParameterPrivateServices.isWithinRange(values.GetItem(k).realValue(), minValue, minStatus, maxValue, maxStatus, epsilon) != 0) {
						errorMessage = msgRange;
					}
				}
			}
			return errorMessage;
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("checkParameterValues - exception" + ex.getMessage());
			// Any exception comes back as its message (or its name when it has none), which
			// checkValues treats as an inconsistency.
			return null == ex.getMessage() ? ex.toString() : ex.getMessage();
		}
	}

	/**
	 * Compare the values of two parameters
	 * 
	 * @return true if both parameters have the same dimension, valuation type and values
	 */
	public boolean compareValue(Context context, IPlmParameter parameter1, IPlmParameter parameter2) throws PLMParameterException, Exception {
		boolean isEqual = false;
		try {
			// Dimensions are compared by name. NONE valuations and two unset values count as
			// equal. Multi-values must match item by item in the same order.
			if (parameter1.getDimension(context).getName().equals(parameter2.getDimension(context).getName())) {
				IPlmParameter.PLMParm_ValuationType valuationType = parameter1.getValuationType(context);
				if (valuationType == parameter2.getValuationType(context)) {
					if (valuationType == IPlmParameter.PLMParm_ValuationType.NONE) {
						isEqual = true;
					} else {
						boolean valueSet = parameter1.isValueSet(context);
						if (valueSet == parameter2.isValueSet(context)) {
							if (valueSet) {
								if (valuationType == IPlmParameter.PLMParm_ValuationType.SIMPLE) {
									isEqual = parameter1.getValue(context).compare(parameter2.getValue(context));
								} else if (valuationType == IPlmParameter.PLMParm_ValuationType.MULTI) {
									IKweList multiValues1 = parameter1.getMultiValues(context);
									IKweList multiValues2 = parameter2.getMultiValues(context);
									if (multiValues1.GetSize() == multiValues2.GetSize()) {
										/* all the items must be equal */
										isEqual = true;
										for (int i = 1; i <= multiValues1.GetSize() && isEqual; i++) {
											isEqual = multiValues1.GetItem(i).compare(multiValues2.GetItem(i));
										}
									}
								}
							} else {
								isEqual = true;
							}
						}
					}
				}
			}
			return isEqual;
		} catch (Exception ex) {
			throw new PLMParameterException("PlmParameterServices.compareValue failure", ex);
		}
	}

	/**
	 * Get the object ID of the object aggregating the given parameter
	 */
	public String getAggregatorObjectId(Context context, String paramId) throws Exception {
		try {
			return _getAggregatorObject(context, paramId, "id");
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Get the physical ID of the object aggregating the given parameter
	 */
	public String getAggregatorObjectPID(Context context, String paramId) throws Exception {
		try {
			return _getAggregatorObject(context, paramId, "physicalid");
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	private String _getAggregatorObject(Context context, String paramId, String selectKey) throws Exception {
		StringList linkNames = new StringList();
		linkNames.add("ParameterAggregation");
		linkNames.add("ParameterComposition");
		try {
			// "*" makes the search inward, to the objects aggregating or composing the parameter.
			// More than one is an error, and none returns null.
			MapList aggregators = getConnectedObjects(context, paramId, "*", linkNames);
			if (aggregators.size() > 1) {
				throw new Exception("Warning : Parameter is aggregated by more than one object");
			}
			if (aggregators.size() != 1) {
				return null;
			}
			return (String) ((Map<?, ?>) aggregators.get(0)).get(selectKey);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	public MapList getConnectedObjects(Context context, String objectId, String objectType, StringList linkNames) throws Exception {
		return getConnectedObjects(context, objectId, objectType, linkNames, false);
	}

	public MapList getConnectedObjects(Context context, String objectId, String objectType, StringList linkNames, boolean useAggrOwner) throws Exception {
		try {
			List<String> oIds = new ArrayList<String>();
			oIds.add(objectId);
			List<List<Map<String, String>>> connected = getConnectedObjects(context, oIds, objectType, linkNames, useAggrOwner);
			// Only the first line is returned, or an empty list when there is none.
			List<Map<String, String>> firstLine = connected.size() > 0 ? connected.get(0) : null;
			MapList results = new MapList();
			if (null != firstLine) {
				for (Map<String, String> aMap : firstLine) {
					results.add(aMap);
				}
			}
			return results;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Get the objects in select mode
	 * @param context The ENOVIA context
	 * @param iIDs List of parents to which search the connected objects
	 * @param iObjectTypeSubtype type of the returned objects
	 * @param iLinkNames Name of the relationship accepted by {@link IParameterConnectServices}
	 * @param iUseAggrOwner if true, only the connections owned by the current user are kept
	 * @return connected objects
	 */
	public List<List<Map<String, String>>> getConnectedObjects(Context context,
			List<String> iIDs, final String iObjectTypeSubtype,
			StringList iLinkNames, final boolean iUseAggrOwner)
			throws PLMParameterException, Exception {
		try {
			/* ioIParameters to return */
			final List<List<Map<String,String>>> ioIParameters = new ArrayList<List<Map<String,String>>>();
			
            if (iLinkNames.size() > 0)
            {
				final StringList selectList = new StringList();
				final StringList selects1 = new StringList();
				final StringList selects2 = new StringList();
                selects1.add("id");
                selects1.add("physicalid");
                /* The order is read on the object when the aggregation relationship is compositional */
                if (PlmParameterPrivateServices.isParamAggrRelCompositional(context)) {
                	selects1.add("attribute[TreeOrder]");
                }
                if (iUseAggrOwner) {
                	selects1.add("owner");
                }
                selects1.add("type");
                selects2.add("id[connection]");
                if (!PlmParameterPrivateServices.isParamAggrRelCompositional(context)) {
                	selects2.add("attribute[TreeOrder]");
                }
                final StringList selects = new StringList(selects1);
                selects.addAll(selects2);

				String relReturn1;
				String relReturn2;
				Iterator<String> slIter1;
				Iterator<String> slIter2;
				/* loop on relations */
				Iterator<String> linkIter = iLinkNames.listIterator();
				// selectList is shared by every relation, so after this loop it holds relations
				// times selects.size() entries. Both the block arithmetic and the check below
				// depend on that.
				while(linkIter.hasNext()) {
					final String currentRelname = linkIter.next();
					// Parameter types are searched outward as children of the given object, whatever
					// their type so that they line up with the connections. Any other type,
					// including "*", is searched inward, giving the objects that point to the given
					// object through the relation.
					if (iObjectTypeSubtype.equals("PlmParameter"))
		            {
		            	relReturn1 = "from[" + currentRelname + "].to.";
		            	relReturn2 = "from[" + currentRelname + "].";
		            }
		            else if (iObjectTypeSubtype.equals("ComposedParameter"))
		            {
		            	relReturn1 = "from[" + currentRelname + "].to.";
		            	relReturn2 = "from[" + currentRelname + "].";
		            }
		            else
		            {
		            	relReturn1 = "to[" + currentRelname + "].from["+iObjectTypeSubtype+"].";
		            	relReturn2 = "to[" + currentRelname + "].";
		            }
	                slIter1 = selects1.iterator();
					slIter2 = selects2.iterator();
				    while(slIter1.hasNext()) {
		            	StringBuilder sbuilder = new StringBuilder(relReturn1);
		            	sbuilder = sbuilder.append(slIter1.next());
		            	selectList.add(sbuilder.toString());
					}
					while(slIter2.hasNext()) {
		            	StringBuilder sbuilder = new StringBuilder(relReturn2);
		            	sbuilder = sbuilder.append(slIter2.next());
		            	selectList.add(sbuilder.toString());
					}
				}
				StringList oIds = new StringList();
	            Iterator<String> oIter = iIDs.iterator();
	            while (oIter.hasNext()) {
	            	oIds.add(oIter.next());
	            }
            	QueryParams params = QueryParams.getParams().setIds(oIds)
                                     .setSelectStatements(selectList)
                                     .setSubstitute(false);
                QueryIterator resIter = params.exec(context);
                List<Map<String,String>> ioIParametersLine = null;
                /* an owner could be different from the current user */
                final String currentUser = iUseAggrOwner ? context.getUser() : "";
                Iterator<BusinessObjectWithSelect> bosIter = resIter.iterator();
    			int i;
    			int[] remove_array;
				while(bosIter.hasNext()) {
					ioIParametersLine = new ArrayList<Map<String, String>>();
					/* get the results per line */
		            final int relationCount = iLinkNames.size();
		            final int selectStatementsSize = selectList.size();
		            final int selectsPerRelation = selectStatementsSize / relationCount;
		            int remove_pos_i = 0;
		            remove_array = new int[selectStatementsSize];
	    			if (selectsPerRelation == selects.size()) {
		                BusinessObjectWithSelect bos = bosIter.next();
		                /* prepare the way to sort the list later */
		                int relationOffset = 0;
		            	int lastRelationIndex = -1;
			            for (i = 0; i < selectStatementsSize; i++) {
						    // selectList holds one block of selects per relation, each block as
						    // long as selects, so i splits into a position in the block and a
						    // relation index. With 2 relations and 5 selects, i = 7 gives select
						    // position 2 in relation block 1.
						    final int selectPos = i % selectsPerRelation; 
			                final int relationIndex = Integer.divideUnsigned(i, selectsPerRelation);
							if (-1 == lastRelationIndex) {
								lastRelationIndex = Integer.divideUnsigned(i, selectsPerRelation);
							}
							else if (lastRelationIndex != relationIndex) {
								lastRelationIndex = relationIndex;
								relationOffset = ioIParametersLine.size();
							}
			                String selectName = selectList.get(i);
			                final String reducedSelectName = selects.get(selectPos); 
							final StringList sValues = bos.getSelectDataList(selectName);
							if (null == sValues) {
							    continue;
							}
						    final int sVSize = sValues.size();
				            for (int j = 0; j < sVSize; j++) {
								final String val = sValues.get(j);
							    final int mapPos = j+relationOffset;
							    Map<String,String> aLine = null;
							    if (mapPos < ioIParametersLine.size()) {
							        aLine = ioIParametersLine.get(mapPos);
							    }
							    if (null == aLine) {
							        aLine = new HashMap<String,String>(selectStatementsSize);
	            					// Each map records the queried object as parentID, so lines
	            					// stay traceable after sorting and filtering.
	            					aLine.put("parentID", bos.getObjectId(context));
	            					ioIParametersLine.add(aLine);
							    }
								/* Check the ownership share if we have to */
								if (iUseAggrOwner && reducedSelectName.equals("owner")
										&& !val.equals(currentUser)) {
									remove_array[remove_pos_i] = mapPos;
									remove_pos_i++;
									if (remove_pos_i == selectStatementsSize)  {
										remove_pos_i--;
									}
								}
            					aLine.put(reducedSelectName, val);
				            }
		                }
		                /* Erase entries on which the given user is not the owner of the relationship */
		                while (remove_pos_i > 0) {
		                	remove_pos_i--;
		                	ioIParametersLine.remove(remove_array[remove_pos_i]);
		                }
	                }
					/* Clean empty lines */
	                final List<Integer> toRemove = new ArrayList<Integer>();
	                final int s = ioIParametersLine.size();
	                String childId;
	                for (i = 0; i < s; i++) {
	                    // Maps without an id, and the objects of another type than the searched
	                    // one, are dropped here.
	                    childId = ioIParametersLine.get(i).get("id");
	                    final String childType = ioIParametersLine.get(i).remove("type");
	                    if (null == childId || childId.isEmpty()
	                    		|| (!iObjectTypeSubtype.equals("*") && !iObjectTypeSubtype.equals(childType))) {
	                        toRemove.add(Integer.valueOf(i));
	                    }
	                }
                    /* Clean non parameter connected objects */
                    final int toRemoveS = toRemove.size();
	                if (toRemoveS > 0) {
	                    // Entries are removed from the highest index down, so the indexes still
	                    // waiting in toRemove stay valid.
	                    for (i = toRemoveS-1; i >= 0; i--) {
	                        ioIParametersLine.remove(toRemove.get(i).intValue());
	                    }
	                }
	                /* Order the objects by tree order */
	                if (null != ioIParametersLine && ioIParametersLine.size() > 0) {
	                	// TreeOrder is compared as a number. A map with no TreeOrder compares as
	                	// equal to any other, and List.sort is stable, so it keeps its query order.
	                	ioIParametersLine.sort(new Comparator<Map<String, String>>() {
	                		
						@Override
						public int compare(Map<String, String> o1, Map<String, String> o2) {
							if (null == o1 || null == o2) {
					            return 0;
					        }
							final String orderA = o1.get("attribute[TreeOrder]");
							final String orderB = o2.get("attribute[TreeOrder]");
							if (null == orderA || orderA.isEmpty() || null == orderB || orderB.isEmpty()) {
								return 0;
							} else {
								return Integer.compare(Integer.parseInt(orderA), Integer.parseInt(orderB));
							}
						}
	                	});
	                }
	                // A line is added for every object the query returns, even an empty one. Line
	                // k therefore matches the k-th returned object.
	                ioIParameters.add(ioIParametersLine);
				}
		        resIter.close();				
			}
			return ioIParameters;
		}
		catch (final Exception ex) {
			throw new PLMParameterException(ex);
		}
	}

	/**
	 * Get the connected PlmParameters and ComposedParameters with the given attributes
	 * @param iContext The 3DSpace context
	 * @param iParents List of parents where the parameters are searched
	 * @param iLinkNames Name of the relationship between iParents and the parameters
	 * @param iUseAggregateOwner if true, only the connections owned by the current user are kept
	 * @param iSelectableAttributes selectables to read on the parameters
	 * @return matching parameters, one list per parent
	 */
	public List<List<Map<String, Object>>> getConnectedParametersWithAttributes(Context iContext, List<String> iParents, StringList iLinkNames,
																				boolean iUseAggregateOwner, StringList iSelectableAttributes) throws Exception {
		final List<List<Map<String, Object>>> ioIParameters1 = getConnectedParametersWithAttributes(iContext, iParents, "PlmParameter", iLinkNames, iUseAggregateOwner,
				  						iSelectableAttributes);
		final List<List<Map<String, Object>>> ioIParameters2 = getConnectedParametersWithAttributes(iContext, iParents, "ComposedParameter", iLinkNames, iUseAggregateOwner,
				  						iSelectableAttributes);
		// Same merge: each ComposedParameter line is added to the PlmParameter line of the same
		// parent.
		final int s1 = ioIParameters1.size();
		final int s2 = ioIParameters2.size();
		if (0 == s1 && 0 != s2) {
			return ioIParameters2;
		} else if (0 != s2) {
			for (int i = 0; i < s2; i++) {
				ioIParameters1.get(i).addAll(ioIParameters2.get(i));
			}
		}
		return ioIParameters1;
	}
	
	/** 
	 * Get the connected parameters of one type with the given attributes, then complete them with their values
	 * @param iContext The 3DSpace context
	 * @param iParents List of parents where the iSearchingType objects are searched
	 * @param iSearchingType Type of the searched objects
	 * @param iLinkNames Name of the relationship between iParents and iSearchingType
	 * @param iUseAggregateOwner if true, only the connections owned by the current user are kept
	 * @param iSelectableAttributes selectables to read on the searched objects
	 * @return matching objects, one list per parent
	 */
	public List<List<Map<String, Object>>> getConnectedParametersWithAttributes(Context iContext, List<String> iParents, String iSearchingType,
																				StringList iLinkNames, boolean iUseAggregateOwner, StringList iSelectableAttributes) throws Exception {
		try {
			/* ioIParameters to return */
			final List<List<Map<String, Object>>> ioIParameters = new ArrayList<List<Map<String, Object>>>();

            if (iLinkNames.size() > 0) {
            	String relReturn1;
            	String relReturn2;
            	final StringList selectList = new StringList();
                StringList selects0 = new StringList();
                selects0.add("id[connection]");
                selects0.add("attribute[TreeOrder]");
                /* The type of the children, read to keep the lines of the searched type */
                final StringList selects1 = new StringList(iSelectableAttributes);
                if (iUseAggregateOwner) {
                	// Added to a copy, so the StringList passed in is left as it is.
                	selects1.add("owner");
                }
                final boolean typeAdded = !selects1.contains("type");
                if (typeAdded) {
                	selects1.add("type");
                }
                final StringList selects = new StringList(selects1);
                selects.addAll(selects0);
                /* loop on relations */
				Iterator<String> linkIter = iLinkNames.listIterator();
				while(linkIter.hasNext()) {
					final String currentRelName = linkIter.next();
	            	// Only outward navigation is built, so iSearchingType must be a child type of
	            	// the relation. The children are selected whatever their type, so that they
	            	// line up with the connections.
	            	relReturn1 = "from[" + currentRelName + "].to.";
	            	relReturn2 = "from[" + currentRelName + "].";
	                Iterator<String> slIter1 = selects1.iterator();
					Iterator<String> slIter2 = selects0.iterator();
				    while(slIter1.hasNext()){
		            	StringBuilder sbuilder = new StringBuilder(relReturn1);
		            	sbuilder = sbuilder.append(slIter1.next());
		            	selectList.add(sbuilder.toString());
					}
					while(slIter2.hasNext()){
		            	StringBuilder sbuilder = new StringBuilder(relReturn2);
		            	sbuilder = sbuilder.append(slIter2.next());
		            	selectList.add(sbuilder.toString());
					}
			    }
				StringList oIds = new StringList();
	            Iterator<String> oIter = iParents.iterator();
	            while (oIter.hasNext()) {
	            	oIds.add(oIter.next());
	            }
                QueryParams params = QueryParams.getParams().setIds(oIds)
                        					.setSelectStatements(selectList)
                        					.setSubstitute(false);
                /* Run the query */
                QueryIterator resIter = params.exec(iContext);
                Iterator<BusinessObjectWithSelect> resIterator = resIter.iterator();
				while(resIterator.hasNext()) {
		            final List<Map<String, Object>> ioIParametersLine = new ArrayList<Map<String, Object>>();
		            final int selectStatementsSize = selectList.size() / iLinkNames.size();
		            int remove_pos_i = 0;
		            int[] remove_array = new int[selectStatementsSize];
		            final IKweDictionary kwdictionary = KweInterfacesServices.getKweDictionary();
		            if (selectStatementsSize == selects.size()) {
	                    /* one object gathered with its informations */
	                    BusinessObjectWithSelect bos = resIterator.next();
	                    /* Dimensions found on the line, used to find the display units */
	                    final List<IKweType> dimensionTypes = new ArrayList<IKweType>();
			            for (int i = 0; i < selectStatementsSize; i++) {
			            	/* an owner could be different from the current user */
			            	final String currentUser = iUseAggregateOwner ? iContext.getUser() : "";
			            	final String selectName = selectList.get(i);
			            	String attBusName = selects.get(i);
							final StringList sValues = bos.getSelectDataList(selectName);
							if (null == sValues) {
								continue;
							}
						    final int sVSize = sValues.size();
						    // attKind says how each raw select is converted. The codes are 1
						    // dimension type, 2 title, 3 integer priority, 4 valuation enum by
						    // ordinal, 5 display unit, 6 and 7 range statuses by ordinal, and 8
						    // tree order kept as a string. 0 stores the raw string.
						    int attKind = 0;
						    if (attBusName.equals("interface[*" + PlmParameterPrivateServices.PARAMETER_STRING + "]")) {
						    	attBusName = "Dimension";
						    	attKind = 1;
						    } else if (attBusName.equals("attribute[Title]")) {
						    	attBusName = "Title";
						    	attKind = 2;
						    } else if (attBusName.equals("attribute[ParameterPriority]")) {
						    	attBusName = "ParameterPriority";
						    	attKind = 3;
						    } else if (attBusName.equals("attribute[PlmParamValuationType]")) {
						    	attBusName = "Valuation Type";
						    	attKind = 4;
						    } else if (attBusName.equals("attribute[PlmParamDisplayUnit]")) {
						    	attBusName = "Display Unit";
						    	attKind = 5;
						    } else if (attBusName.equals("attribute[MinRangeProperty]")) {
						    	attBusName = "Min Status";
						    	attKind = 6;
						    } else if (attBusName.equals("attribute[MaxRangeProperty]")) {
						    	attBusName = "Max Status";
						    	attKind = 7;
						    } else if (attBusName.equals("attribute[TreeOrder]")) {
						    	attBusName = "TreeOrder";
						    	attKind = 8;
						    }
							for (int j = 0; j < sVSize; j++) {
								final String val = sValues.get(j);
								Map<String, Object> aLine = null;
							    /* Do not create a Map if it exists */
							    if (j < ioIParametersLine.size()) {
							        aLine = ioIParametersLine.get(j);
							    }
							    if (null == aLine) {
						            aLine = new HashMap<String,Object>(selectStatementsSize);
						            ioIParametersLine.add(aLine);
							    }
								/* Check the ownership share if we have to */
								if (iUseAggregateOwner && attBusName.equals("owner") && !val.equals(currentUser)) {
									remove_array[remove_pos_i] = j;
									remove_pos_i++;
									if (remove_pos_i == selectStatementsSize)  {
										remove_pos_i--;
									}
								}
								if (1 == attKind) {
									// The full interface type goes in the map. The suffix-free
									// base type is kept by index j so the display unit of the same
									// connection can be resolved.
									IKweType dimType = kwdictionary.findType(iContext, val);
									if (null != dimType) {
										IKweType baseType = kwdictionary.findType(iContext, val.replace(PlmParameterPrivateServices.PARAMETER_STRING, ""));
										if (null != baseType) {
											dimensionTypes.add(baseType);
										}
										aLine.put(attBusName, dimType);
									}
								} else if (3 == attKind) {
									aLine.put(attBusName, Integer.parseInt(val));
								} else if (4 == attKind) {
									aLine.put(attBusName, IPlmParameter.PLMParm_ValuationType.values()[Integer.parseInt(val)]);
								} else if (5 == attKind) {
									/* For Magnitudes only: the display unit */
									if (sVSize == dimensionTypes.size()) {
										IKweType aType = dimensionTypes.get(j);
										if (null != aType && aType.isaKindOf("Magnitude")) {
											IKweUnit aUnit = null;
											IKweMagnitude mag = (IKweMagnitude) aType;
											if (null != mag) {
												IKweUnit[] listAUnit = mag.getUnits();
												boolean found = false;
												for (int k = 0; k < listAUnit.length && !found; k++) {
													if (null != listAUnit[k] && listAUnit[k].getSymbol().equals(val)) {
														aUnit = listAUnit[k];
														found = true;
													}
												}
											}
											if (null != aUnit) {
												aLine.put("Display Unit", aUnit);
											}
										}
									}
								} else if ((6 != attKind && 7 != attKind) || val.isEmpty()) {
									aLine.put(attBusName, val);
								} else {
									aLine.put(attBusName, PLMParm_RangeStatus.values()[Integer.parseInt(val)]);
								}
		            		}
			            }
		                /* Erase entries on which the given user is not the owner of the relationship */
			            while (remove_pos_i > 0) {
				        	   remove_pos_i--;
				               ioIParametersLine.remove(remove_array[remove_pos_i]);
			            }
			            _keepLinesOfType(ioIParametersLine, iSearchingType, typeAdded);
		            }
		            /* Order the objects by tree order */
                    if (null != ioIParametersLine && ioIParametersLine.size() > 0) {
		                ioIParametersLine.sort(new Comparator<Map<String, Object>>() {
		               		
						@Override
						public int compare(Map<String, Object> o1, Map<String, Object> o2) {
							if (null == o1 || null == o2) {
					            return 0;
					        }
							final String orderA = (String)o1.get("TreeOrder");
							final String orderB = (String)o2.get("TreeOrder");
							if (null == orderA || orderA.isEmpty() || null == orderB || orderB.isEmpty()) {
								return 0;
							} else {
								return Integer.compare(Integer.parseInt(orderA), Integer.parseInt(orderB));
							}
						}
		               });
		            }
		            ioIParameters.add(ioIParametersLine);
		            /* When all the parents are read, complete the parameters with their values */
		            final int parentsNumber = iParents.size();
		            // Values are filled in only once the result holds one line per parent, which
		            // is after the last parent row. If the query returns fewer rows than iParents,
		            // this never runs.
		            if (parentsNumber == ioIParameters.size()) {
		            	for (int k = 0; k < parentsNumber; k++) {
		            		for (Map<String, Object> toFill : ioIParameters.get(k)) {
		            			final Object minStatusObj = toFill.get("Min Status");
		            			final Object maxStatusObj = toFill.get("Max Status");
		            			// Statuses that did not become enums are removed, so containsKey
		            			// below means a real status.
		            			if (!(minStatusObj instanceof PLMParm_RangeStatus)) {
		            				toFill.remove("Min Status");
		            			}
		            			if (!(maxStatusObj instanceof PLMParm_RangeStatus)) {
		            				toFill.remove("Max Status");
		            			}
		            			final String currentId = (String) toFill.get("id");
		            			final IKweType dimensionType = (IKweType) toFill.get("Dimension");
		            			IKweType aType = null;
		            			if (null != dimensionType) {
		            				aType = kwdictionary.findType(iContext, dimensionType.getName().replace(PlmParameterPrivateServices.PARAMETER_STRING, ""));
		            			}
		            			if (currentId.isEmpty() || null == aType) {
		            				continue;
		            			}
		            			final StringList valueSelects = new StringList();
		            			final String dimensionName = aType.getName();
		            			/* Min & Max only for defined ranges */
		            			if (!aType.isaKindOf("Boolean") && !aType.isaKindOf("String")
		            					&& toFill.containsKey("Min Status") && toFill.containsKey("Max Status")) {
		            				final PLMParm_RangeStatus rangeMinStatus = (PLMParm_RangeStatus) toFill.get("Min Status");
		            				final PLMParm_RangeStatus rangeMaxStatus = (PLMParm_RangeStatus) toFill.get("Max Status");
		            				if (PLMParm_RangeStatus.UNDEFINED != rangeMinStatus) {
		            					valueSelects.add("attribute[" + dimensionName + "MinValue]");
		            				}
		            				if (PLMParm_RangeStatus.UNDEFINED != rangeMaxStatus) {
		            					valueSelects.add("attribute[" + dimensionName + "MaxValue]");
		            				}
		            			}
		            			final IPlmParameter.PLMParm_ValuationType valType = (IPlmParameter.PLMParm_ValuationType) toFill.get("Valuation Type");
		            			if (IPlmParameter.PLMParm_ValuationType.SIMPLE == valType) {
		            				valueSelects.add("attribute[" + dimensionName + "ParameterValue]");
		            			}
		            			// MultiValue is always selected. It holds the authorized values of
		            			// SIMPLE parameters and the values of MULTI ones.
		            			valueSelects.add("attribute[" + dimensionName + "MultiValue]");
				                final QueryParams params2 = QueryParams.getParams().setIds(StringList.create(new String[]{currentId}))
				                														   .setSelectStatements(valueSelects)
				                														   .setSubstitute(false);
				                final QueryIterator resIter2 = params2.exec(iContext);
	            				final Iterator<BusinessObjectWithSelect> resIterator2 = resIter2.iterator();
			    			    while(resIterator2.hasNext()) {
		                            BusinessObjectWithSelect bos2 = resIterator2.next();
						            final int selectStatementsSize2 = valueSelects.size();
						            for (int i2 = 0; i2 < selectStatementsSize2; i2++) {
						            	IKweUnit aUnit = null;
						            	final String attSelect = valueSelects.get(i2);
										final StringList sValues = bos2.getSelectDataList(attSelect);
										if (null == sValues) {
											continue;
										}
									    final String attName = attSelect.replace("attribute[", "").replace("]", "");
									    final int sVSize = sValues.size();
									    boolean done = false;
									    final IKweList multiData = (IKweList) kwdictionary.findType(iContext, "List").createValue(iContext, null).instanceValue();
									    for (int j = 0; j < sVSize && !done; j++) {
									    	final String val = sValues.get(j);
									    	String rangeKey = "";
									    	boolean isRangeValue = false;
									    	if (attName.equals(dimensionName + "MinValue")) {
									    		isRangeValue = true;
									    		rangeKey = "Min Value";
									    	} else if (attName.equals(dimensionName + "MaxValue")) {
									    		isRangeValue = true;
									    		rangeKey = "Max Value";
									    	}
									    	if (isRangeValue) {
									    		// Integer bounds stay raw strings. Real bounds are
									    		// parsed, and magnitudes are converted from MKS to
									    		// the display unit.
									    		if (aType.isaKindOf("Integer")) {
									    			toFill.put(rangeKey, val);
									    		} else {
									    			double boundValue = Double.parseDouble(val);
									    			if (aType.isaKindOf("Magnitude")) {
									    				if (null == aUnit) {
									    					aUnit = (IKweUnit) toFill.get("Display Unit");
									    				}
									    				/* Convert to the right unit */
									    				boundValue = convertToUnit(iContext, aUnit, boundValue);
									    			}
									    			toFill.put(rangeKey, boundValue);
									    		}
									    	} else if (attName.equals(dimensionName + "ParameterValue") && IPlmParameter.PLMParm_ValuationType.SIMPLE == valType) {
									    		toFill.put("Value", PlmParameterPrivateServices.createKweValueFromString(iContext, aType, val));
									    	} else if (attName.equals(dimensionName + "MultiValue")) {
									    		final IKweValueFactory kwvFactory = KweInterfacesServices.getKweValueFactory();
									    		IKweValue curValue = null;
									    		// Boolean multi-values are not read. Setting done
									    		// stops the loop.
									    		if (aType.isaKindOf("Boolean")) {
									    			done = true;
									    		} else if (!val.isEmpty()) {
									    			if (aType.isaKindOf("String")) {
									    				curValue = kwvFactory.createString(iContext, val);
									    			} else if (aType.isaKindOf("Integer")) {
									    				curValue = kwvFactory.createInteger(iContext, Integer.parseInt(val));
									    			} else {
									    				curValue = kwvFactory.createReal(iContext, Double.parseDouble(val));
									    			}
									    		}
									    		/* KweList index starts at 1 */
									    		if (null != curValue) {
									    			multiData.InsertItem(j + 1, curValue);
									    		}
									    		// On the last value the list is stored: as
									    		// "Authorized Values" for SIMPLE and as "Value"
									    		// otherwise. An empty list stores nothing.
									    		if (sVSize - 1 == j) {
									    			done = true;
									    			if (multiData.GetSize() > 0) {
									    				if (IPlmParameter.PLMParm_ValuationType.SIMPLE == valType) {
									    					toFill.put("Authorized Values", multiData);
									    				} else {
									    					toFill.put("Value", multiData);
									    				}
									    			}
									    		}
									    	}
									    }
						            }
			    			    }
			    			    resIter2.close();
		            		}
		            	}
		            }
				}
				resIter.close();
			}
			
			return ioIParameters;
		} catch (final Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Connect objects to a parent object
	 * 
	 * @param context The ENOVIA context
	 * @param idParent Id of the parent object
	 * @param childIds Ids of the objects to connect
	 * @param childType type of the objects to connect ("*" for any)
	 * @param linkName Name of the relationship
	 * @return Null if the operation succeeded, otherwise a message which describes the error
	 * @throws PLMParameterException If the operation failed
	 * @throws Exception If the operation failed
	 */
	public String connectObjects(Context context, String idParent, String[] childIds, String childType, String linkName) throws PLMParameterException, Exception {
		try {
			RelationshipType relType = new RelationshipType(linkName);
			DomainObject parent = DomainObject.newInstance(context, idParent);
			String parentType = parent.getInfo(context, "type");
			// A parameter parent is the TO end of its links
			final boolean parameterParent = parentType.equals("PlmParameter") || parentType.equals("ComposedParameter");
			// The duplicate check runs before anything is connected. If any child is already
			// linked, none are connected and the localized message with that child's name is
			// returned.
			String alreadyConnected = _isAlreadyConnected(context, idParent, parameterParent, childIds, childType, linkName);
			if (!alreadyConnected.isEmpty()) {
				String language = context.getSession().getLanguage();
				return EnoviaResourceBundle.getProperty(context, "emxParameterStringResource", new Locale(language), "emxParameter.Associate.AlreadyAssociatedObjects")
						+ "\n\t\t" + DomainObject.newInstance(context, alreadyConnected).getInfo(context, "name");
			}
			for (int i = 0; i < childIds.length; i++) {
				DomainRelationship newRel;
				DomainObject orderedObject;
				// Parameter parents and other parents use different direction flags. TreeOrder is
				// counted on the other parent itself, but on the child when the parent is a
				// parameter.
				if (!parameterParent) {
					newRel = parent.addRelatedObject(context, relType, false, childIds[i]);
					orderedObject = parent;
				} else {
					newRel = parent.addRelatedObject(context, relType, true, childIds[i]);
					orderedObject = DomainObject.newInstance(context, childIds[i]);
				}
				// Only ParameterAggregation and ParameterUsage links get a TreeOrder. A failure to
				// set it is logged and the connection is kept.
				if (newRel != null && orderedObject != null
						&& (linkName.equals("ParameterAggregation") || linkName.equals("ParameterUsage"))) {
					try {
						setSequenceOrder(context, orderedObject, newRel, linkName);
					} catch (Exception e) {
						System.out.println("PlmParameterServices.connectObjects: setSequenceOrder throws an exception: " + e.getMessage());
					}
				}
			}
			// null means every child was connected.
			return null;
		} catch (Exception ex) {
			throw new PLMParameterException(ex);
		}
	}

	/**
	 * @return the id of an object already connected, or an empty string
	 */
	private String _isAlreadyConnected(Context context, String idParent, boolean parameterParent, String[] childIds, String childType, String linkName) throws Exception {
		String connectedId = "";
		// A null or empty parent or child list ends in the "Wrong inputs" exception.
		if (null != idParent && !idParent.isEmpty() && null != childIds && 0 != childIds.length) {
			String selectPrefix = parameterParent ? "to" : "from";
			if (!linkName.equals("*")) {
				selectPrefix = selectPrefix.concat("[" + linkName + "]");
			}
			selectPrefix = selectPrefix.concat(parameterParent ? ".from" : ".to");
			if (!childType.equals("*")) {
				selectPrefix = selectPrefix.concat("[" + childType + "]");
			}
			String idSelect = selectPrefix.concat(".id");
			String typeSelect = selectPrefix.concat(".type");
			String idList = "'";
			for (String childId : childIds) {
				idList = idList.concat(childId + ",");
			}
			// The ids become one comma-separated list with ',' as separator. For ids a and b the
			// clause reads "<select> smatchlist 'a,b' ','".
			String whereClause = "\"" + idSelect + " smatchlist " + idList.substring(0, idList.length() - 1).concat("' ','") + "\"";
			MQLCommand command = new MQLCommand();
			command.executeCommand(context, "temp query bus $1 where $2 select $3 $4 dump $5",
					new String[]{idParent, whereClause, idSelect, typeSelect, "|"});
			String result = command.getResult();
			// Output is split on "|" and newlines. The last token that is one of the given child ids
			// is returned, or "" if none is.
			StringTokenizer tokens = new StringTokenizer(result, "|\n");
			while (tokens.hasMoreTokens()) {
				String token = tokens.nextToken().trim();
				if (Arrays.asList(childIds).contains(token)) {
					connectedId = token;
				}
			}
			return connectedId;
		}
		throw new Exception("PlmParameterServices._isAlreadyConnected: Wrong inputs");
	}

	/**
	 * Disconnect all link existing between two Parameters
	 * 
	 * @param context The ENOVIA context
	 * @param idParent Id of the connection owning parameter
	 * @param conRelatedIds Ids of the connection relationship
	 * @return String type object in case of an error encountered.
	 * @throws Exception If the operation failed
	 */
    public String disconnectObjects(Context context, String idParent, String[] conRelatedIds) throws Exception {
		try {
			DomainObject parent = DomainObject.newInstance(context, idParent);
            String type = parent.getInfo(context, "type");
    		Hashtable relInfos = null;
    		StringList basicSelects = StringList.create(new String[]{"type[connection]", "to.id[connection]", "from.id[connection]"});
    		String seqAttName = "SequenceOrder"; 
    		String relName;
			// For a Requirement parent every given relationship is disconnected, with no check on
			// its type.
			if (type.equals("Requirement")) {
			    Map<String, StringList> removedOrders = new HashMap<String, StringList>();
			    for (String rel2Del : conRelatedIds) {
                    DomainRelationship dr1 = DomainRelationship.newInstance(context, rel2Del);
    				relInfos = dr1.getRelationshipData(context, basicSelects);
                    relName = ((StringList) relInfos.get("type[connection]")).get(0);
		    		if (!removedOrders.containsKey(relName)) {
		    			removedOrders.put(relName, new StringList());
		    		}
		    		StringList rList = removedOrders.get(relName);
		    		rList.add(dr1.getAttributeValue(context, seqAttName));
                    DomainRelationship.disconnect(context, rel2Del);
                }
				return null;
			} else if (type.equals("PlmParameter") || type.equals("ComposedParameter")) {
				/* Check if the unlink to do is not a aggregation link */
				DomainRelationship[] relsToDelete = new DomainRelationship[conRelatedIds.length];
    			for (int i = 0; i < conRelatedIds.length; i++) {
    				relsToDelete[i] = DomainRelationship.newInstance(context, conRelatedIds[i]);
    				relInfos = relsToDelete[i].getRelationshipData(context, basicSelects);
    				relName = ((StringList) relInfos.get("type[connection]")).get(0);
    				if (relName.equals("ParameterAggregation") || relName.equals("ParameterComposition")) {
    					return "Cannot disconnect from aggregated parent / composer";
    				}
    			}
    			for (int i = 0; i < relsToDelete.length; i++) {
    			    relInfos = relsToDelete[i].getRelationshipData(context, basicSelects);
				    // Relationships without a from-side id are left connected.
				    StringList ownerIds = (StringList)relInfos.get("from.id[connection]");
                    if (ownerIds.size() > 0) {
                        final String oType = DomainObject.newInstance(context, ownerIds.get(0)).getInfo(context, "type");
    		    		if (oType.equals("Requirement")) {
    		    			new StringList().add(relsToDelete[i].getAttributeValue(context, seqAttName));
    	                    DomainRelationship.disconnect(context, conRelatedIds[i]);
                        } else {
    		    			DomainRelationship.disconnect(context, conRelatedIds[i]);
    		    		}
                    }
                }
				return null;
            }
			// For other parents, aggregation and composition links are not disconnected. The
			// aggregated child parameter is deleted instead.
			StringList toIds = null;
			for (int i = 0; i < conRelatedIds.length; i++) {
				relInfos = DomainRelationship.newInstance(context, conRelatedIds[i]).getRelationshipData(context, basicSelects);
				relName = ((StringList) relInfos.get("type[connection]")).get(0);
				if ((!relName.equals("ParameterAggregation") && !relName.equals("ParameterComposition"))) {
					DomainRelationship.disconnect(context, conRelatedIds[i]);
				} else {
					/* The aggregated parameter is deleted */
					toIds =  (StringList)relInfos.get("to.id[connection]");
					if (toIds.size() > 0) {
						new PlmParameter(context, toIds.get(0)).delete(context);
					}
				}
			}
			return null;
        } catch (Exception ex) {
        	ex.printStackTrace();
        	throw ex;
        }
	}

    /**
   	 * Add a relationship to the end of a relationship owner - sequence number base
   	 * 
   	 * @param context The ENOVIA context
   	 * @param connectedObject The object processed to which add the relationship
   	 * @param newRelationship The Relationship to update to indicate its place in the out sequence
	 * @param linkName the name of the link that must be used as the sequence order base
   	 * @exception Exception If the operation failed
   	 */
    public void setSequenceOrder(Context context, DomainObject connectedObject, DomainRelationship newRelationship, String linkName)	throws Exception {
		setSequenceOrder(context, connectedObject, newRelationship, linkName, true, null);
	}

    /**
	 * Add a relationship to the end of a relationship owner - sequence number base
	 * 
	 * @param context The ENOVIA context
	 * @param connectedObject The object processed to which add the relationship
	 * @param newRelationship The Relationship to update to indicate its place in the out sequence
	 * @param linkName the name of the link that must be used as the sequence order base
	 * @param orderOnRelationship not used, the order is always set on the relationship
	 * @exception Exception If the operation failed
	 */
    public void setSequenceOrder(Context context, DomainObject connectedObject, DomainRelationship newRelationship, String linkName, boolean orderOnRelationship)	throws Exception {
		// orderOnRelationship is ignored, and the order always goes on the relationship.
		setSequenceOrder(context, connectedObject, newRelationship, linkName, true, null);
	}

	/**
	 * Add a relationship to the end of a relationship owner - sequence number base
	 * 
	 * @param context The ENOVIA context
	 * @param connectedObject The object processed to which add the relationship
	 * @param newRelationship The Relationship to update to indicate its place in the out sequence
	 * @param linkName the name of the link that must be used as the sequence order base
	 * @param orderOnRelationship if true, the order is set on the relationship
	 * @param iObjectProcessed the object on which the order is set otherwise
	 * @exception Exception If the operation failed
	 */
    public void setSequenceOrder(Context context, DomainObject connectedObject, DomainRelationship newRelationship, 
								 String linkName, boolean orderOnRelationship, BusinessObject iObjectProcessed)	throws Exception {
		try {
			/* list of connected objects */
			StringList linkNames = new StringList();
			linkNames.add(linkName);
			List<String> oIds = new ArrayList<String>(1);
			oIds.add(connectedObject.getId(context));
			/* we need a Map data structure */
			List<List<Map<String,String>>> params = getConnectedParametersMaps(context, oIds, linkNames, false);
			/* the PlmParameter lines, then the ComposedParameter lines */
			int lastPos = 0;
			if (null != params) {
				for (List<Map<String,String>> line : params) {
					lastPos += line.size();
				}
			}
			if (orderOnRelationship && null != newRelationship) {
				// The order goes on the relationship when orderOnRelationship is true, otherwise on
				// iObjectProcessed. With neither, nothing is written.
				newRelationship.setAttributeValue(context, "TreeOrder", String.valueOf(lastPos));
			} else if (null != iObjectProcessed){
				iObjectProcessed.setAttributeValue(context, "TreeOrder", String.valueOf(lastPos));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Rebuild the sequenceOrder when an order change occured
	 * 
	 * @param context The ENOVIA context
	 * @param object The object processed to which add the relationship
	 * @param sequenceToRebuild Sequences to rebuild starting on 1
	 * @param linkName the name of the link that must be used as the sequence order base
	 * @exception Exception If the operation failed
	 */
    public void resetSequenceOrders(Context context, DomainObject object, StringList sequenceToRebuild, String linkName) throws Exception {
		try {
			String seqName = "TreeOrder";
			String seq;
			/* Get the relationships */
			StringList linkNames = new StringList();
			linkNames.add(linkName);
			MapList connectedObjects = getConnectedObjects(context, object.getId(context), "PlmParameter", linkNames);
			connectedObjects.addAll(getConnectedObjects(context, object.getId(context), "ComposedParameter", linkNames));
			int maxLink = connectedObjects.size();
			ListIterator<String> seqIter = sequenceToRebuild.listIterator();
			String newSeq = null;
			while(seqIter.hasNext()) {
				seq = seqIter.next();
				// Sequence numbers above the link count cannot be valid positions and are dropped.
				// Non-numeric entries throw.
				if (Integer.parseInt(seq) > maxLink) {
					/* we found sequence orders > to the real numbers: new relationships */
					seqIter.remove();
				}
			}
			/* Relationships that have now invalid sequence orders get a new correct order */
            Iterator<?> plmIter = connectedObjects.listIterator();
			while(plmIter.hasNext()) {
				String relId = (String) ((Map<?, ?>) plmIter.next()).get("id[connection]");
				DomainRelationship rel = DomainRelationship.newInstance(context, relId);
				// Links whose order exceeds the count take the remaining numbers in list order.
				// With 3 links ordered 1, 5, 3 and ["2","4"] to rebuild, "4" is dropped and the
				// link at 5 becomes 2.
				if (Integer.parseInt(rel.getAttributeValue(context, seqName)) > maxLink) {
					newSeq = sequenceToRebuild.get(0);
					rel.setAttributeValue(context, seqName, newSeq);
					sequenceToRebuild.remove(newSeq);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Check the role name and its validity from the aggregator
	 * 
	 * @param context The ENOVIA context
	 * @param object The object processed
	 * @param role The role name to check
	 * @param iParent the aggregator object ID (optional)
	 * @return an empty string if the role is valid, otherwise the error message
	 * @exception Exception If the operation failed
	 */
    public String isRoleValid(Context context, DomainObject object, String role, String iParent) throws Exception {
		boolean isValid = true;
		String message = "";
		/* Get the name values to be consistent about messages */
		final String language= context.getSession().getLanguage(); 
		final String messageRoleNotAggr = EnoviaResourceBundle.getProperty(context, "emxParameterStringResource", new Locale(language), "emxParameter.ValidateRole.RoleNotAggrMsg");
		final String messageRoleNotUnique = EnoviaResourceBundle.getProperty(context, "emxParameterStringResource", new Locale(language), "emxParameter.ValidateRole.RoleNotUniqueMsg");
		final String messageRoleOnlyOnce = EnoviaResourceBundle.getProperty(context, "emxParameterStringResource", new Locale(language), "emxParameter.ValidateRole.RoleOnlyOnceMsg");
		try {
			/* FIRST THE SIMPLE CASE: if the value is "", no check to do */
			if (role.isEmpty()) {
				return message;
			}
			// The object must be both a DomainObject and an IPlmParameter.
			if (null == object || !(object instanceof IPlmParameter)) {
				throw new Exception("Current object is not a PLM Parameter");
			}
			boolean opened = object.openObject(context);
			String aggregatorId;
			if (null == iParent || iParent.isEmpty()) {
				/* Get the object aggregating the Parameter */
				aggregatorId = getAggregatorObjectId(context, object.getId(context));
			} else {
				aggregatorId = iParent;
			}
			if (!isValid || null == aggregatorId || aggregatorId.isEmpty()) {
				isValid = false;
				message = messageRoleNotAggr;
			}
			/* We try to get the different role names to deduce if it is unique */
			if (isValid) {
				StringList relNames = new StringList();
	    		relNames.add("ParameterAggregation");
	    		relNames.add("ParameterComposition");
				/* Get the connected objects */
	    		IPlmParameter[] aggregatorChildren = ParameterInterfacesServices.getPlmParameterUtilities().getConnectedParameters(context, aggregatorId, relNames);
	    		/* Check the unique property */
	    		String tempValue;
	    		int s1 = aggregatorChildren.length;
	    		IPlmParameter tempParam;
				for (int i = 0; isValid && i < s1; i++) {
					tempParam = aggregatorChildren[i]; 
					if (null == tempParam)  {
						continue;
					}
					tempValue = tempParam.getRole(context);
					if (!tempValue.isEmpty() && tempValue.equals(role)) {
						isValid = false;
						message = messageRoleNotUnique;
					}
				}
			}
    		/* Then check the existing of the role for the current object */
			if (isValid) {
	    		// An object that already has a role cannot take another one.
	    		String defaultRole = object.getAttributeValue(context, "PlmParamRole"); 
				if (!defaultRole.isEmpty()) {
					isValid = false;
					message = messageRoleOnlyOnce;
				}
			}
			/* Closing trans. */
			object.closeObject(context, opened);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return message;
	}

	/**
	 * Revise the parameters end to end
	 * 
	 * @param context The ENOVIA context
	 * @param idOwner Id of the object aggregating the parameters
	 * @param parametersIDs Aggregated parameters to revise
	 * @return description object of the relationships created and the objects
	 * updated (created with an empty revision)
	 * @exception PLMParameterException if the revisions cannot be done
	 * @exception Exception If the operation failed
	 */
	public List<Map<String, Object>> reviseParameters(Context context, String idOwner, List<String> parametersIDs) throws PLMParameterException, Exception {
		/* The returned result */
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		
		/* Get the tracking rules */
	    if (!(Boolean) JPO.invoke(context, "emxParameterRPE", null, "isRevisionParamRPESet", null, Boolean.class)) {
	        throw new PLMParameterException("You're not allowed to call this method");
	    }

		/* Get the table results */
		List paramIdRows = PlmParameterPrivateServices.getIDsFromIDs(context, parametersIDs);

		/* Get the relationships from the physicals */
		DomainObject owner = new DomainObject(idOwner);
	    boolean opened = owner.openObject(context);
		RelationshipList ownerRelationships = owner.getFromRelationship(context, (short)0, false);
		Iterator<?> relIter = ownerRelationships.iterator();
        String ownerId = owner.getObjectId();
		while (relIter.hasNext()) {
		    Relationship rel = (Relationship) relIter.next();
            String relTypeName = rel.getTypeName();
            String fromId = rel.getFrom().getObjectId(context);
            String childPID = (String) PlmParameterPrivateServices.getMapListValue(context, paramIdRows, "id", rel.getTo().getObjectId(), "physicalid");
            // Only ParameterAggregation links from the owner to one of the given parameters are
            // kept. childPID is that parameter's physical id.
            if (relTypeName.equals("ParameterAggregation") && fromId.equals(ownerId) && null != childPID && !childPID.isEmpty()) {
			    Map<String, Object> tempLine = new HashMap<String, Object>();
			    tempLine.put("Aggregated Parameter PID", childPID);
			    tempLine.put("Relationship", rel);
			    results.add(tempLine);
   			}
		}
	    owner.closeObject(context, opened);

		int numberPrepared = results.size(); 
		if (null != owner && numberPrepared > 0) {
		    boolean isParamCompo = PlmParameterPrivateServices.isParamAggrRelCompositional(context);
		    List<String> revisedIDs = new ArrayList<String>();
		    List<String> origPIDs = new ArrayList<String>();
			final ComposeeProperty composeeProperty = new ComposeeProperty();
			final BusinessObject.CloneReviseInput[] inputObjs = new BusinessObject.CloneReviseInput[numberPrepared];
			boolean isRevMajor = true;
			/* Get the revision major */
			final Map infos = owner.getInfo(context, StringList.create(new String[]{"majorrevision"}));
			// An empty majorrevision on the owner switches to minor sequences.
			if (null != infos && ((String) infos.get("majorrevision")).isEmpty()) {
			    isRevMajor = false;
			}
			int j = 0;
			for(Map<String, Object> tempResult : results) {
			    String paramPID = (String)tempResult.get("Aggregated Parameter PID");
			    Relationship aggregationRel = (Relationship)tempResult.get("Relationship");
			    /* Get the latest revision of the parameter */
			    final Iterator<?> reviseIter = FrameworkUtil.split(MqlUtil.mqlCommand(context, "print bus $1 select $2 dump $3", 
			    		new String[]{paramPID, "majorids[].bestsofar.id", "|"}), "|").iterator();
			    String masterId = "";
			    while(reviseIter.hasNext()){
			    	masterId = (String) reviseIter.next();
			    }
			    PlmParameterAdapter origParameter = (PlmParameterAdapter) ParameterInterfacesServices.getParameterById(context, masterId);
			    origParameter.open(context);
				String newRevision = isRevMajor ? origParameter.getNextMajorSequence(context) :
													 origParameter.getNextSequence(context); 
			    /* Aggregation parameters */
				if (!isParamCompo) {
				    try {
				        // The existing owner relationship is moved onto the revision. A failure is
				        // thrown, and revisions made for earlier parameters in the loop are not
				        // undone here.
				        BusinessObject resultingObj = origParameter.revise(context, null, newRevision, origParameter.getVault(), "", false, !isRevMajor);
    	                if (null != resultingObj) {
    		    			try {
    		    				owner.dropConnect(context, null, false, resultingObj, aggregationRel);
    		    				String revisedOID = resultingObj.getObjectId(context);
    		    				revisedIDs.add(revisedOID);
                                tempResult.put("Revised Parameter OID", revisedOID);
    		    		    } catch (MatrixException e) {
    		    		    	System.out.println("PLM Parameter reconnection failed during revisionning: \n"+e.getMessage());
    		    		    	origParameter.close(context);
    		    		    	throw new PLMParameterException(e);
                            }
    		    		}
                    } catch (MatrixException e) { /* If the revision did not succeed, we don't create a connection */
                        System.out.println("PLM Parameter revision: revise failed :\n"+e.getMessage());
                        origParameter.close(context);
                        throw new PLMParameterException(e);
                    }
                }
				/* Composition parameters */
				else {
				    /* The major is similar to a minor revision for the composition relationship:
				     * the origin object remains and a clone is done */
				    if (isRevMajor && -1 == newRevision.indexOf(".")) {
				        newRevision = newRevision + ".1";
				    }
				    origPIDs.add(paramPID);
				    /* Cloning parameter */
				    CloneParameters cloneParameters = CloneParameters.getParams().setNewRev(newRevision)
				    													          .setNewName(origParameter.getName());
				    // inputObjs is filled only in composition mode, indexed by j in the same order
				    // as results.
				    inputObjs[j] = new BusinessObject.CloneReviseInput(paramPID, cloneParameters,
						                                               composeeProperty, "ParameterAggregation");
				}
				/* End the work on parameters */
				origParameter.close(context);
				j++;
			}
			if (isParamCompo) {
			    String targetComposerOID = idOwner;
			    if (PlmParameterPrivateServices.isAnObjectId(idOwner)) {
			        /* This conversion is needed because Parent ID can be Object ID or Physical ID */
			        targetComposerOID = (new BusinessObject(idOwner)).getPhysicalId(context);
			    }
			    /* Call for the duplication under a composition relationship */
			    BatchCloneReviseInputs cloneInputs = new BatchCloneReviseInputs().setInputs(inputObjs)
                        												      .setRelInputs(new BusinessObject.CloneReviseRelInput[] {})
                        												      .setTargetComposer(targetComposerOID)
                        												      .setRelMode(BusinessObject.CloneReviseRelMode.DEFAULT);
			    @SuppressWarnings("deprecation")
                Map<String, String> clonedIds = BusinessObject.cloneUnderComposer(context, cloneInputs);
			    /* Map back to the results */
			    String clonedId;
			    for (String vId : origPIDs) {
			        // Clone results are keyed by the source physical id, with or without the "B"
			        // prefix.
			        clonedId = clonedIds.get("B"+vId);
			        if (null == clonedId || clonedId.isEmpty()) {
			            clonedId = clonedIds.get(vId);
			        }
			        if (null == clonedId || clonedId.isEmpty()) {
			            continue;
			        }
			        revisedIDs.add(clonedId);
			        for (Map<String, Object> tempResult : results) {
			        	String origPID = (String) tempResult.get("Aggregated Parameter PID");
			        	if (null == origPID || origPID.isEmpty() || !origPID.equals(vId)) {
			        		continue;
			        	}
			        	/* We try to get the revised object IDs like the returned map */
			        	StringList cloneIds = new StringList();
			        	StringList idSelects = StringList.create(new String[]{"id"});
			        	cloneIds.add(clonedId);
			        	QueryParams params = QueryParams.getParams().setIds(cloneIds)
                    												.setSelectStatements(idSelects)
                    												.setSubstitute(false);
			        	QueryIterator resIter = params.exec(context);
			        	Iterator<BusinessObjectWithSelect> bosIter = resIter.iterator();
			        	while (bosIter.hasNext()) {
			        		BusinessObjectWithSelect bos = bosIter.next();
			        		if (null != bos) {
			        			String revisedOID = bos.select(context, "id");
			        			if (null != revisedOID && !revisedOID.isEmpty()) {
			        				tempResult.put("Revised Parameter OID", revisedOID);
			        			}
			        		}
			        	}
			        	resIter.close();
			        }
		        }
			}
			/* Search for the physical IDs of the revised objects */
			if (revisedIDs.size() > 0) {
				for (Object idLine : PlmParameterPrivateServices.getIDsFromIDs(context, revisedIDs)) {
					Map<?, ?> idMap = (Map<?, ?>) idLine;
					String revisedOID = (String) idMap.get("id");
					String revisedPID = (String) idMap.get("physicalid");
					// The physical id is added to the result line whose revised OID matches.
					PlmParameterPrivateServices.getMap(context, results, "Revised Parameter OID", revisedOID).put("Revised Parameter PID", revisedPID);
				}
			}
		}

		/* Return the results */
		return results;
	}

	/** =========================================================== 
	 *                    PRIVATE METHODS BELOW
	 * =========================================================== */

	/**
	 * Keep the lines of the searched type
	 * @param lines lines of connected children, each with the child's "type"
	 * @param type the searched type
	 * @param removeType if true, the "type" entry is taken out of the kept lines
	 */
	private static void _keepLinesOfType(List<? extends Map<String, ?>> lines, String type, boolean removeType) {
		for (int k = lines.size() - 1; k >= 0; k--) {
			final Map<String, ?> line = lines.get(k);
			if (!type.equals(removeType ? line.remove("type") : line.get("type"))) {
				lines.remove(k);
			}
		}
	}

	/**
	 * Allows object type checking
	 * @param context the user context
	 * @param parameterTypeName
	 * @return true if that type focuses the PlmParameterMagnitude interface
	 */
	private static boolean _IsATypeThatSupportsParamItf(Context context, String parameterTypeName) throws MatrixException {
		boolean response = false;
		try {
			final MQLCommand command = new MQLCommand();
			// The interface lists its types separated by "|". A type matches only when equal after
			// trimming.
			command.executeCommand(context, "print interface $1 select $2 dump $3", 
						new String[]{"PlmParameterMagnitude", "type", "|"});
			final String resultStr = command.getResult();
            final StringTokenizer tokens = new StringTokenizer(resultStr, "|");
			boolean done = false;
			while (!done) {
				if (tokens.hasMoreTokens()) {
					final String element = tokens.nextToken();
					if (element.trim().equals(parameterTypeName)) {
						response = true;
						done = true;
					}
				}
				else {
					done = true;
				}
			}
			/* Test Result is accepted too */
			if (!response && parameterTypeName.equals("Test Result") ) {
			    response = true;
			}
		} catch (MatrixException ex) {
			ex.printStackTrace();
			throw ex;
		}
		return response;
	}
	
	/**
	 * Get the given parameters with all their attributes
	 * 
	 * @param context the ENOVIA context
	 * @param iOIDs parameters IDs to search
	 * @param dimensions types to select for the magnitude details, searched on the parameters if empty
	 * @return one map of attributes per parameter
	 * @throws PLMParameterException If the operation failed
	 * @throws Exception If the operation failed
	 */
	private List<Map<String,Object>> _getParametersWithAllAttributes(Context context, List<String> iOIDs, List<String> dimensions)	throws PLMParameterException, Exception {
		
		try {
			/* ioIParameters to return */
			final List<Map<String,Object>> ioIParameters = new ArrayList<Map<String,Object>>();
			// A null or empty id list returns an empty list without querying.
			if (null == iOIDs || 0 == iOIDs.size()) {
				return ioIParameters;
			}
			// The later loop relies on this order. Dimension, valuation type, ValueSet and display
			// unit must be read before the value and range attributes, because the value branches
			// use the type, unit and statuses captured earlier in the same row. Reordering this
			// list changes the results.
			final List<String> selectables = new ArrayList<String>();
			selectables.add("id");
			selectables.add("attribute[Title]");
			selectables.add("attribute[ParameterPriority]");
			selectables.add("interface[*" + PlmParameterPrivateServices.PARAMETER_STRING + "]");
			selectables.add("attribute[PlmParamValuationType]");
			selectables.add("attribute[ValueSet]");
			selectables.add("attribute[PlmParamDisplayUnit]");
			selectables.add("attribute[MinRangeProperty]");
			selectables.add("attribute[MaxRangeProperty]");
			// When the caller gives no dimensions, a first query reads each parameter's dimension
			// interface. The suffix is removed and duplicates are dropped, keeping first-seen
			// order.
			if (null == dimensions || dimensions.size() == 0) {
    			/* Search for the dimensions of the parameters */
                StringList selects1 = new StringList();
    			selects1.add("interface[*" + PlmParameterPrivateServices.PARAMETER_STRING + "]");
                StringList oIds = new StringList();
    			Iterator<String> oIter = iOIDs.iterator();
    			while (oIter.hasNext()) {
    				oIds.add(oIter.next());
    			}
    			final QueryParams params = QueryParams.getParams().setIds(oIds)
                         												.setSelectStatements(selects1)
                         												.setSubstitute(false);
    			final QueryIterator resIter = params.exec(context);
    			final Iterator<BusinessObjectWithSelect> bosIter = resIter.iterator();
    			Iterator<String> slIter1;
    			while(bosIter.hasNext()) {
                    BusinessObjectWithSelect bos = bosIter.next();
    				slIter1 = selects1.iterator();
    				while(slIter1.hasNext()) {
    				    String dimSelect = slIter1.next();
        				if (null == dimensions) {
        				    dimensions = new ArrayList<String>();
        				}
        				dimensions.add(bos.getSelectData(dimSelect).replace(PlmParameterPrivateServices.PARAMETER_STRING, ""));
    				}
    			}
    			resIter.close();
    			/* Clean duplicates in dimension list */
                List<String> uniqueDim = new ArrayList<String>(dimensions);
                dimensions.clear();
                for (String dim : uniqueDim) {
                    if (!dimensions.contains(dim)) {
                        dimensions.add(dim);
                    }
                }
                uniqueDim.clear();
            }
            // Reaching this point with no dimension means no attribute names can be built, so the
            // call fails.
            if (null == dimensions || dimensions.size() == 0) {
                throw new Exception("PlmParameterServices.getParametersWithAllAttributes Parameters magnitudes cannot be retrieved");
			}
            /* Special cases are removed from the selectables */
			final StringList formattedStringDimensions = new StringList();
			// These three kinds share the String value attributes and the FormmattedString bound
			// attributes, which are added only once however many such parameters there are.
			formattedStringDimensions.add("RGBFormattedStringParameter".replace(PlmParameterPrivateServices.PARAMETER_STRING, ""));
			formattedStringDimensions.add("CMYKFormattedStringParameter".replace(PlmParameterPrivateServices.PARAMETER_STRING, ""));
			formattedStringDimensions.add("HEXFormattedStringParameter".replace(PlmParameterPrivateServices.PARAMETER_STRING, ""));
			for (String dimen: dimensions) {
				if ("".equals(dimen) || dimen.isEmpty()) {
					continue;
				}
				else if (formattedStringDimensions.contains(dimen)) {
					/* Simple String */
					if (!selectables.contains("attribute[StringParameterValue]")) {
						selectables.add("attribute[StringParameterValue]");
						selectables.add("attribute[StringMultiValue]");
					}
					/* Select Min & Max: FormattedString */
					if (!selectables.contains("attribute[FormmattedStringMinValue]")) {
						selectables.add("attribute[FormmattedStringMinValue]");
						selectables.add("attribute[FormmattedStringMaxValue]");
					}
				}
				else if ("SubjectivityParameter".replace(PlmParameterPrivateServices.PARAMETER_STRING, "").equals(dimen)) {
					/* Simple String */
					if (!selectables.contains("attribute[StringParameterValue]")) {
						selectables.add("attribute[StringParameterValue]");
						selectables.add("attribute[StringMultiValue]");
					}
					/* Select the reference */
					selectables.add("attribute[SubjectivityReference]");
				}
				else if ("String".equals(dimen) && selectables.contains("attribute[StringParameterValue]")) {
					/* If the string is already declared */
				}
				else {
                    // All other dimensions get their own attributes. Boolean and String get no min
                    // or max.
                    selectables.add("attribute[" + dimen + "ParameterValue]");
                    /* No range details for Boolean and String dimensions */
                    if (!"String".equals(dimen) && !"Boolean".equals(dimen)) {
                        selectables.add("attribute[" + dimen + "MinValue]");
                        selectables.add("attribute[" + dimen + "MaxValue]");
                    }
                    selectables.add("attribute[" + dimen + "MultiValue]");
				}
			}
			/* Final step: selects with the attributes */
			final StringList selectables2 = new StringList(selectables.toArray(new String[0]));
            final StringList oIds2 = new StringList();
            final Iterator<String> oIter2 = iOIDs.iterator();
            while (oIter2.hasNext()) {
                oIds2.add(oIter2.next());
            }
            final QueryParams params2 = QueryParams.getParams().setIds(oIds2)
                                                               .setSelectStatements(selectables2)
                                                               .setSubstitute(false);
            final QueryIterator resIter2 = params2.exec(context);
            final IKweDictionary kwdictionary = KweInterfacesServices.getKweDictionary();
            final IKweValueFactory kwvFactory = KweInterfacesServices.getKweValueFactory(); 
            Iterator<BusinessObjectWithSelect> bosIter2 = resIter2.iterator();
            int rowIndex = 0;
			while(bosIter2.hasNext()) {
                BusinessObjectWithSelect bos2 = bosIter2.next();
				IKweType iKweType = null;
				IKweType formattedStringType = null;
				IKweUnit aUnit = null;
				String dimension = "";
				boolean isValueSet = true;
				IPlmParameter.PLMParm_ValuationType valType = IPlmParameter.PLMParm_ValuationType.NONE;
				PLMParm_RangeStatus rangeMinStatus = PLMParm_RangeStatus.UNDEFINED;
				PLMParm_RangeStatus rangeMaxStatus = PLMParm_RangeStatus.UNDEFINED;
				final int selectables2Size = selectables2.size();
				for (int i = 0; i < selectables2Size; i++) {
					String valueName = selectables2.get(i);
					Object curObj = null;
					final StringList sValues = bos2.getSelectDataList(valueName);
					// firstValue is filled only when exactly one value came back. No value or
					// several values give "".
					String firstValue = (null != sValues && 1 == sValues.size()) ? sValues.get(0) : "";
					if (!valueName.equals("interface[*" + PlmParameterPrivateServices.PARAMETER_STRING + "]")) {
						valueName = valueName.replace("attribute[", "").replace("]", "");
					}
					if (valueName.equals("id") || valueName.equals("Title") || valueName.equals("SubjectivityReference")) {
						if (null == firstValue) {
							firstValue = "";
						}
						curObj = firstValue;
					} else if (valueName.equals("ParameterPriority")) {
						try {
							curObj = Integer.parseInt(firstValue);
						} catch (Exception e) {
							curObj = null;
						}
					} else if (valueName.equals("interface[*" + PlmParameterPrivateServices.PARAMETER_STRING + "]")) {
						valueName = "Dimension";
						IKweType aType = kwdictionary.findType(context, firstValue);
						if (null != aType) {
							curObj = aType;
							dimension = firstValue.replace(PlmParameterPrivateServices.PARAMETER_STRING, "");
							iKweType = kwdictionary.findType(context, dimension);
							/* We are a formatted string or a subjectivity */
							if (null == iKweType && (aType.isaKindOf("FormattedStringParameter") || aType.isaKindOf("SubjectivityParameter"))) {
								formattedStringType = aType;
							}
						}
					} else if (valueName.equals("PlmParamValuationType")) {
						valueName = "Valuation Type";
						// The attribute stores the enum ordinal, so reordering
						// PLMParm_ValuationType constants changes how stored data is read.
						valType = IPlmParameter.PLMParm_ValuationType.values()[Integer.parseInt(firstValue)];
						curObj = valType;
					} else if (valueName.equals("ValueSet")) {
						isValueSet = Boolean.parseBoolean(firstValue);
					} else if (valueName.equals("PlmParamDisplayUnit")) {
						valueName = "Display Unit";
						/* For Magnitudes only: the display unit */
						if (null != iKweType && iKweType.isaKindOf("Magnitude")) {
							IKweMagnitude mag = (IKweMagnitude)iKweType; 
							if (null != mag) {
								IKweUnit[] listAUnit = mag.getUnits();
								boolean found = false;
								for (int k = 0; k < listAUnit.length && !found; k++) {
									if (null != listAUnit[k] && listAUnit[k].getSymbol().equals(firstValue)) {
										curObj = listAUnit[k];
										aUnit = listAUnit[k];
										found = true;
									}
								}
							}
						}
					} else if (valueName.equals(dimension + "ParameterValue") || (null != formattedStringType && valueName.equals("StringParameterValue"))) {
						/* Simple value, only when it is set */
						if (isValueSet && IPlmParameter.PLMParm_ValuationType.SIMPLE == valType) {
							if (null != iKweType) {
								valueName = "Value";
								curObj = PlmParameterPrivateServices.createKweValueFromString(context, iKweType, firstValue);
							} else if (null != formattedStringType) {
								valueName = "Value";
								curObj = kwvFactory.createString(context, firstValue);
							}
						}
					} else if (valueName.equals(dimension + "MultiValue") || (null != formattedStringType && valueName.equals("StringMultiValue"))) {
						/* Multi values or authorized values */
						if (IPlmParameter.PLMParm_ValuationType.NONE != valType) {
							if (IPlmParameter.PLMParm_ValuationType.MULTI == valType) {
								valueName = "Value";
							} else if (IPlmParameter.PLMParm_ValuationType.SIMPLE == valType) {
								valueName = "Authorized Values";
							}
							if ((null != iKweType && !iKweType.isaKindOf("Boolean")) || null != formattedStringType) {
								final IKweList multiData = (IKweList) kwdictionary.findType(context, "List").createValue(context, null).instanceValue();
								final int s2 = (null != sValues ? sValues.size() : 0);
								for (int j = 0; j < s2; j++) {
									final String value = sValues.get(j);
									if (value.isEmpty()) {
										continue;
									}
									IKweValue curValue;
									if (null == formattedStringType && !iKweType.isaKindOf("String")) {
										if (iKweType.isaKindOf("Integer")) {
										    curValue = kwvFactory.createInteger(context, Integer.parseInt(value));
										} else {
										    curValue = kwvFactory.createReal(context, Double.parseDouble(value));
										}
									} else  {
										curValue = kwvFactory.createString(context, value);
									}
									/* KweList index starts at 1 */
									if (null != curValue) {
										multiData.InsertItem(j+1, curValue);
									}
								}
								if (multiData.GetSize() > 0) {
									curObj = multiData;
								}
							}
						}
					} else if (null != formattedStringType) {
						/* Formatted strings: Min & Max as strings */
						if (!firstValue.isEmpty()) {
							valueName = valueName.equals("FormmattedStringMinValue") ? "Min Value"
									: valueName.equals("FormmattedStringMaxValue") ? "Max Value" : "";
							if (!valueName.isEmpty()) {
								curObj = firstValue;
							}
						}
					} else if (null != iKweType && !iKweType.isaKindOf("Boolean") && !iKweType.isaKindOf("String")) {
						boolean isRangeValue = false;
						if (valueName.equals("MinRangeProperty") && !firstValue.isEmpty()) {
							valueName = "Min Status";
							rangeMinStatus = PLMParm_RangeStatus.values()[Integer.parseInt(firstValue)];
							curObj = rangeMinStatus;
						} else if (valueName.equals("MaxRangeProperty") && !firstValue.isEmpty()) {
							valueName = "Max Status";
							rangeMaxStatus = PLMParm_RangeStatus.values()[Integer.parseInt(firstValue)];
							curObj = rangeMaxStatus;
						} else if (valueName.equals(dimension + "MinValue")) {
							// A bound is kept only when its status is defined. The statuses come
							// earlier in the select list, so they are known by this point.
							if (PLMParm_RangeStatus.UNDEFINED != rangeMinStatus) {
								valueName = "Min Value";
								isRangeValue = true;
							}
						} else if (valueName.equals(dimension + "MaxValue") && PLMParm_RangeStatus.UNDEFINED != rangeMaxStatus) {
							valueName = "Max Value";
							isRangeValue = true;
						}
						if (isRangeValue) {
							if (iKweType.isaKindOf("Integer")) {
								curObj = firstValue;
							} else {
								double newValue = Double.parseDouble(firstValue);
								/* Convert to the initial Display Unit */
								if (null != iKweType && null != aUnit && iKweType.isaKindOf("Magnitude")) {
									// Bounds are stored in MKS and are converted to the display
									// unit only when one was resolved above.
									newValue = convertToUnit(context, aUnit, newValue);
								}
								curObj = newValue;
							}
						}
					}
					/* Get back/create a new Map if needed */
					Map<String,Object> aLine = null;
					// rowIndex gives one map per returned object, created the first time that
					// object writes a key.
					if (rowIndex < ioIParameters.size()) {
						aLine = ioIParameters.get(rowIndex);
					} 
					if (null == aLine) {
						aLine = new HashMap<String,Object>();
						ioIParameters.add(aLine);
					}
					/* Only if something is captured */
					if (null != curObj) {
						aLine.put(valueName, curObj);
					}
				}
				rowIndex++;
			}
			/* close the query to free memory */
			resIter2.close();
			return ioIParameters;
		}
		catch (Exception ex) {
			throw new PLMParameterException(ex);
		}
	}

	/**
	 * Merge the parents lines with the parameters attributes
	 * 
	 * @param ioIParameters old list to output
	 * @param iParents parentsList with simple attributes only
	 * @param iParameters parameters with all their attributes
	 * @return merged list between parents and parameters
	 * @throws Exception If the operation failed
	 */
	private List<List<Map<String,Object>>> _mergeParametersListWithParentsList(List<List<Map<String,Object>>> ioIParameters,
																				List<List<Map<String,String>>> iParents,
																				List<Map<String,Object>> iParameters) throws Exception
	{
		try {
			/* Inputs check */
			if (null == iParents || null == iParameters) {
				throw new Exception("PlmParameterServices._mergeParametersListWithParentsList iParents and iParameters lists cannot be null");
			}
			// A non-empty ioIParameters is extended in place. Otherwise a new list is returned.
			final List<List<Map<String,Object>>> results = (null != ioIParameters && ioIParameters.size() > 0) ? ioIParameters : new ArrayList<List<Map<String, Object>>>();
			for (List<Map<String,String>> parentLines : iParents) {
				List<Map<String,Object>> resultLines = null;
				String oParentID = "";
				for (Map<String,String> parentLine : parentLines) {
					if (oParentID.isEmpty()) {
						// All lines of one parent share its FromID, so the first one identifies
						// the group.
						oParentID = parentLine.get("FromID");
					}
					final String iId = parentLine.get("id");
					/* Search the parameter in the iParameters */
					final int s = iParameters.size();
					boolean found = false;
					for (int i = 0; i < s && !found; i++) {
						final Map<String,Object> paramAttributes = iParameters.get(i);
						if (null == paramAttributes) {
							continue;
						}
						final String paramId = (String)paramAttributes.get("id");
						// Parent lines whose id is not among iParameters are dropped from the
						// result.
						if (null != paramId && !paramId.isEmpty() && paramId.equals(iId)) {
							found = true;
							if (null == resultLines) {
								/* look for an existing list of the same parent in the output */
								final int s1 = results.size();
								boolean listFound = false;
								// Lines are added to an existing output list for the same parent,
								// so several relations accumulate into one list per parent.
								for (int k = 0; k < s1 && !listFound; k++) {
									final List<Map<String,Object>> existingLines = results.get(k);
									if (null != existingLines && existingLines.size() > 0) {
										final String fromId = (String) existingLines.get(0).get("FromID");
										if (null != fromId && !fromId.isEmpty()
												&& fromId.equals(oParentID)) {
											listFound = true;
											resultLines = existingLines;
										}
									}
								}
							}
							if (null == resultLines) {
								resultLines = new ArrayList<Map<String,Object>>();
								results.add(resultLines);
							}
							final HashMap<String,Object> aLine = new HashMap<String,Object>(parentLine.size()-2+s);
							resultLines.add(aLine);
							/* Dimension and id come from the parameter */
							for (Map.Entry<String,String> entry : parentLine.entrySet()) {
								if (null != entry) {
									final String entryKey = entry.getKey();
									// Parent-line keys go in first, except Dimension and id, which
									// come from the parameter. When a key exists in both, the
									// parent-line value is kept.
									if (!entryKey.equals("Dimension") && !entryKey.equals("id") && !aLine.containsKey(entryKey)) {
										aLine.put(entryKey, entry.getValue());
									}
								}
							}
							for (Map.Entry<String,Object> entry : paramAttributes.entrySet()) {
								if (null != entry) {
									final String entryKey = entry.getKey();
									if (!aLine.containsKey(entryKey)) {
										aLine.put(entryKey, entry.getValue());
									}
								}
							}
						}
					}
				}
			}
			return results;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

}

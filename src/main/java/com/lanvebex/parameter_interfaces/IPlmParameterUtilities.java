/*
 * Declares the services other server code uses to create parameters under a parent object, to find
 * the parameters linked to objects through named relationships, and to read parameters with all
 * their attributes.
 */
package com.lanvebex.parameter_interfaces;

import com.lanvebex.knowledge_itfs.IKweType;

import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * Services on PLM Parameters and their links, for other server code
 */
public interface IPlmParameterUtilities {

	/**
	 * aggregateNewPLMParam creates a new parameter under parentId, while aggregateCopy copies an
	 * existing parameter there under paramName.
	 */
	IPlmParameter aggregateNewPLMParam(Context context, String parentId, String paramName, IKweType type, IPlmParameter.PLMParm_ValuationType valuationType) throws Exception;

	IPlmParameter aggregateCopy(Context context, String parentId, IPlmParameter parameter, String paramName) throws Exception;

	IPlmParameter[] getConnectedParameters(Context context, String objectId, StringList linkNames) throws Exception;

	/**
	 * The list overload adds the ownedByContextUserOnly flag that the array overload lacks.
	 */
	List<IPlmParameter> getConnectedParameters(Context context, String objectId, StringList linkNames, boolean ownedByContextUserOnly) throws Exception;

	List<List<Map<String, String>>> getConnectedParametersMaps(Context context, List<String> parents, StringList linkNames, boolean ownedByContextUserOnly) throws Exception;

	List<Map<String, Object>> getParametersWithAllAttributes(Context context, List<String> ids) throws Exception;
}

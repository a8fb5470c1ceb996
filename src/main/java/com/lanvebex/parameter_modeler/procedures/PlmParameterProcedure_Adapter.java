package com.lanvebex.parameter_modeler.procedures;

import com.lanvebex.parameter_interfaces.IPlmParameterUtilities;
import com.lanvebex.parameter_interfaces.ParameterInterfacesServices;

import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.RelationshipQueryParams;
import matrix.db.RelationshipWithSelect;
import matrix.util.StringList;

/**
 * Base class of the completion procedures retrieving the PLM Parameter PIDs
 */
public class PlmParameterProcedure_Adapter {


	/**
	 * Query aggregated parameters of the given PIDs.<br>
	 * Expects the IDs of the connections are returned 
	 * 
	 * @param context the current context
	 * @param pids the PIDs
	 * @return List<String> aggregated parameters (PID)
	 */
	protected List<String> _getAggregatedParameterPIDs(final Context context , final List<String> pids)
			throws Exception {
			// Defaults to converting the connections to PIDs.
			return _getAggregatedParameterPIDs(context, pids, true);

	}
	
	
	
	/**
	 * Query aggregated parameters of the given PIDs.<br>
	 * Expects the IDs of the connections are returned 
	 * 
	 * @param context the current context
	 * @param pids the PIDs
	 * @param convertToPids if true all ParameterAggregation are converted to Parameter Ids
	 * @return List<String> aggregated parameters as ParameterAggregations or Parameter (PID)
	 */
	protected List<String> _getAggregatedParameterPIDs(final Context context , final List<String> pids, final boolean convertToPids)
			throws Exception {
			
			 return _getParameterPIDs(context, pids, "ParameterAggregation", convertToPids);

	       }

	/**
	 * Query instanciated parameters of the given PIDs.<br>
	 * Expects the IDs of the connections are returned 
	 * 
	 * @param context the current context
	 * @param pids the PIDs
	 * @return List<String> instanciated parameters (PID)
	 */
	protected List<String> _getInstantiatedParameterPIDs(final Context context , final List<String> pids)
			throws Exception {
		// Instantiated parameters are always converted.
		return _getParameterPIDs(context, pids, "ParameterUsage", true);

	}
	
	
	/**
	 * Query composed parameters of the given PIDs.<br>
	 * Expects the IDs of the connections are returned 
	 * 
	 * @param context the current context
	 * @param pids the PIDs
	 * @return List<String> composed parameters (PID)
	 */
	protected List<String> _getComposedParameterPIDs(final Context context , final List<String> pids)
			throws Exception {
			
			 return _getComposedParameterPIDs(context, pids, true);

	       }

	
	/**
	 * Query composed parameters of the given PIDs.<br>
	 * Expects the IDs of the connections are returned 
	 * 
	 * @param context the current context
	 * @param pids the PIDs
	 * @param convertToPids True==>convers the connectionIds to PlmParameters ids ; False no conversion
	 * @return List<String> composed parameters (PID)
	 */
	protected List<String> _getComposedParameterPIDs(final Context context , final List<String> pids, final boolean convertToPids)
			throws Exception {
			
			 return _getParameterPIDs(context, pids, "ParameterComposition", convertToPids);

	       }

	
	
	
	/**
	 * Query parameters (aggregated, instanciated, composed) of the given parent PIDs.<br>
	 * 
	 *
	 * @param context
	 * @param parentPids
	 * @param sRelPattern
	 * @param convertToPids
	 * @return List of PID
	 * @throws Exception
	 */
	protected List<String> _getParameterPIDs(final Context context, 
										  final List<String> parentPids, 
										  final String sRelPattern, 
										  final boolean convertToPids)
						throws Exception {
	
			
			// Holds the parameter PIDs first; on a successful conversion the connection physical
			// ids are appended after them. Duplicates are kept.
			List<String> list = new java.util.ArrayList<>();
			
			IPlmParameterUtilities plmUtilities = ParameterInterfacesServices.getPlmParameterUtilities();
			// Without the utilities service, returns an empty list and queries nothing.
			if (null == plmUtilities)
				return list;
			
			
			/** Call the utilities service: one list of parameter maps per parent PID */
			List<List<Map<String,String>>> objectsList_forAllPid = plmUtilities.getConnectedParametersMaps(context, 
																					parentPids, 
																					StringList.create(sRelPattern), 
																					false);
			
			
			
			// Filled in the same walk as the PIDs, one entry per map carrying a non-empty
			// "id[connection]".
			List<String> connectionIds = new java.util.ArrayList<>() ;

			
			/** For all input PID, fill the result list in adding PlmId  */
			for (List<Map<String,String>> objectsList_onePid : objectsList_forAllPid) {
		
				for (Map<String, String> oneObject : objectsList_onePid ) {
					// A map lacking one of the two ids contributes only the other, so the two
					// lists can differ in length.
					String plmpid = oneObject.get("physicalid");
					String id = oneObject.get("id[connection]");
					
					/** The PID: to be added to the result list */
					if (null != plmpid && !plmpid.isEmpty())
						list.add(plmpid);
					
					/** The connection (if any) to be saved for fill out the PIDs for a single level of parameters */
					if (null != id && ! id.isEmpty())
						connectionIds.add(id);
				}
			}

			
			/** For single level, get the Parameter_Id form connection: add them to the result list  */
			int parameterNb = (null != list)?list.size():0;
		
			// Connections are looked up only when at least one PID was found and conversion is
			// requested.
			if (parameterNb > 0 && convertToPids) {
				/** Get the PID list given the connectionIds list */
				List<String> foundIds  = this._fromIdToPid(context, connectionIds);
				
				// Example: 3 PIDs and 3 found connection physical ids give 6 entries. If one
				// connection had no physical id (2 found), nothing is appended and only the 3 PIDs
				// are returned.
				int foundIdsNb = (null != foundIds )?foundIds.size():0;
				
				/** Single level: the number of aggreated PID shall be equal to the connectionIDs */
				if(foundIdsNb == parameterNb)
					list.addAll(foundIds);
			}
		return list;

	   }

	/**
	 * Return the physical ids of the given input connectionIDs.
	 * Connections without a physical id are skipped.
	 * 
	 * @param context: current context
	 * @param connectionIDs : input connectionIds to be searched
	 * @return physical ids of the connections
	 * @throws Exception
	 */
	protected List<String> _fromIdToPid(final Context context, final List<String> connectionIDs)	throws Exception {
	
		// Order follows the query result, not the input order.
		final List<String> result = new java.util.ArrayList<>();
		
		int idsNb = (null != connectionIDs)?connectionIDs.size():0;
		// Null or empty input returns an empty list without a query.
		if (0 == idsNb)
			return result;
		
		/*** Find relations by  IDs */
		String[] ids = connectionIDs.toArray(new String[0]);
		// Selects both id and physicalid for each connection.
		StringList selectRelStmts = StringList.create("id", "physicalid");
		
		// Substitution is turned off for the query.
		boolean substitute = false; // no substitution
		
		RelationshipQueryParams relQueryParams = RelationshipQueryParams.getParams()
                .setIds(ids)
                .setSelectStatements(selectRelStmts)
                .setSubstitute(substitute);

		/** Get the list of all connections */
		final List<RelationshipWithSelect> rwsList = relQueryParams.exec(context);
				
			/**"Iterate over each connection with the following selects" */
            for (RelationshipWithSelect rws : rwsList) {
                
            	/** Get the physical id of the connection */
            	String physicalId = rws.getPhysicalId(context);
              // Connections without a physical id are skipped, so the result can be shorter than
              // the input; _getParameterPIDs relies on that count.
              if (null == physicalId || physicalId.isEmpty())
            			continue;
            	
            	result.add(physicalId);
            	
            	
            }
	 
		return result;
	}

	

	 
}

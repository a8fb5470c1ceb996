package com.lanvebex.parameter_modeler.procedures;

import com.lanvebex.i3dx.completion.procedure.CompletionJava;

import java.util.List;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Java class to RETRIEVE the PLM Parameter PIDs of from the CAD part model using:
 * - ParameterAggregation: The parameters that belong to the model<br>
 * - ParameterUsage: Relationship to the Instanced Parameters<br>
 * - ParameterComposition: Composed parameters (user defined parameters) <p>
 */
public class PlmParameterProcedure_AllParams extends PlmParameterProcedure_Adapter implements CompletionJava {

	private static XLogger _logger = XLoggerFactory.getXLogger(PlmParameterProcedure_AllParams.class);
	
	/**
	 * <p>Java class to RETRIEVE the PLM Parameter PIDs of from the CAD part model.
	 * <p> Expect the parent PIDs as input  ; Return the PID of parameters <br>
	 * Search using the following relations:
     * <br>- ParameterAggregation: The direct parameters that belong to the model
     * <br>- ParameterUsage : The Instancied parameters
     * <br>- ParameterComposition (i.e. the User parameters) relationship
	 */
	public final List<String> main(Context context, final List<String> parentPids, final List<String> args) throws Exception {
		// Order of the result: aggregated, then instantiated, then composed, each converted from
		// connections to PIDs.
		_logger.entry("PlmParameterProcedure_AllParams is Invoked");
		List<String> list = new java.util.ArrayList<>();
		
		// Exceptions inside this block are logged and rethrown.
		try{
			
			/** 0. Check inputs consistency 	*/
			if (null == parentPids || parentPids.isEmpty()) {
				_logger.debug("Not any parent object!?");
				_logger.exit();
				// Null or empty parents give an empty list and no query.
				return list;
			}


			/** 1. Get the aggregated Parameters PIDs or connectionIDs */
			List<String> aggregatedPids = _getAggregatedParameterPIDs(context, parentPids);
			int aggregatedNb = (null != aggregatedPids)?aggregatedPids.size():0;
			_logger.debug (String.valueOf(aggregatedNb) + " aggregated parameters and relations have been found");
			if(aggregatedNb > 0) 
				list.addAll(aggregatedPids);


			/** 2. Get the instantiated Parameters PIDs or connectionIDs */
			List<String> instantiatedPids = _getInstantiatedParameterPIDs(context, parentPids);
			int instantiatedNb = (null != instantiatedPids)?instantiatedPids.size():0;
			_logger.debug (String.valueOf(instantiatedNb) + " instantiated parameters and relations have been found");
			if(instantiatedNb > 0)
				list.addAll(instantiatedPids);

			/** 2.1 Get the composed Parameters PIDs */
			List<String> composedPids = _getComposedParameterPIDs(context, parentPids);
			int composedNb = (null != composedPids)?composedPids.size():0;
			_logger.debug (String.valueOf(composedNb) + " composed parameters (ParameterComposition relationship) have been found");
			if(composedNb > 0)
				list.addAll(composedPids);

			_logger.exit();
		
		} catch (Exception e) {
			_logger.debug ("PlmParameterProcedure_AllParams catch an error");
			e.printStackTrace();
			_logger.exit();
			throw e;
		}
		
		// Never null.
		return list;
	}
	
	
	

	
}

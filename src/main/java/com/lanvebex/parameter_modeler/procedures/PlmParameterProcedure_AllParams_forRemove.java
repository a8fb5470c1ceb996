package com.lanvebex.parameter_modeler.procedures;

import com.lanvebex.i3dx.completion.procedure.CompletionJava;
import com.lanvebex.parameter_modeler.PlmParameterPrivateServices;

import java.util.List;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Java class to RETRIEVE the PLM Parameter PIDs of from the CAD part model using:
 * - ParameterAggregation: only when the ParameterAggregation relationship is not compositional <br>
 * - ParameterUsage: Relationship to the Instanced Parameters <br>
 */
public class PlmParameterProcedure_AllParams_forRemove extends PlmParameterProcedure_Adapter implements CompletionJava {

	private static XLogger _logger = XLoggerFactory.getXLogger(PlmParameterProcedure_AllParams.class);
	
	/**
	 * <p>Java class to retrieve the PLM Parameter PIDs of from the CAD part model using:
	 * - ParameterAggregation in case of ParameterAggregation relationship is not compositional <br>
     * - ParameterUsage: Relationship to the Instanced Parameters
	 */
	public final List<String> main(Context context, final List<String> parentPids, final List<String> args) throws Exception {
		// Composed parameters are never collected here.
		_logger.entry("PlmParameterProcedure_AllParams is Invoked");
		
		/** Contains the Parameter PIDs */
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

			/** 1. Get the aggregated Parameters PIDs in legacy non compositional case */
			if (!PlmParameterPrivateServices.isParamAggrRelCompositional(context)) {
				// Passing true is the same as the two-argument overload: connections are converted
				// to PIDs.
				List<String> aggregatedPids = _getAggregatedParameterPIDs(context, parentPids, true);
				int aggregatedNb = (null != aggregatedPids)?aggregatedPids.size():0;
				_logger.debug (String.valueOf(aggregatedNb) + " aggregated parameters have been found");
				if(aggregatedNb > 0) 
					list.addAll(aggregatedPids);
			}

			/** 2. Get the instantiated Parameters PIDs */
			List<String> instantiatedPids = _getInstantiatedParameterPIDs(context, parentPids);
			int instantiatedNb = (null != instantiatedPids)?instantiatedPids.size():0;
			_logger.debug (String.valueOf(instantiatedNb) + " instantiated parameters and relations have been found");
			if(instantiatedNb > 0)
				list.addAll(instantiatedPids);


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

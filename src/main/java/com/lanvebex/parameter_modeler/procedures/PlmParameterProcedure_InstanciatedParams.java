package com.lanvebex.parameter_modeler.procedures;

import com.lanvebex.i3dx.completion.procedure.CompletionJava;

import java.util.List;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Java class to RETRIEVE the PLM Parameter PIDs of from the CAD part model using:
 * - ParameterUsage: Relationship to the Instanced Parameters
 */
public class PlmParameterProcedure_InstanciatedParams extends PlmParameterProcedure_Adapter implements CompletionJava {

	private static XLogger _logger = XLoggerFactory.getXLogger(PlmParameterProcedure_InstanciatedParams.class);
	
	/**
	 * <p>Java class to retrieve the PLM Parameter PIDs of from the CAD part model using:
     * <br>ParameterUsage: Relationship to the Instanced Parameters
	 */
	public final List<String> main(Context context, final List<String> parentPids, final List<String> args) throws Exception {
		// Only ParameterUsage is queried; connections are converted to PIDs.
		_logger.entry("PlmParameterProcedure_InstanciatedParams is Invoked");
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
	
			/** 1. Get the instantiated Parameters PIDs */
			List<String> instantiatedPids = _getInstantiatedParameterPIDs(context, parentPids);
			int instantiatedNb = (null != instantiatedPids)?instantiatedPids.size():0;
			_logger.debug (String.valueOf(instantiatedNb) + " instantiated parameters and relations have been found");
			if(instantiatedNb > 0)
				list.addAll(instantiatedPids);

		} catch (Exception e) {
			_logger.debug ("PlmParameterProcedure_InstanciatedParams catch an error");
			e.printStackTrace();
			_logger.exit();
			throw e;
		}
		
		// Never null.
		return list;
	}
	
}

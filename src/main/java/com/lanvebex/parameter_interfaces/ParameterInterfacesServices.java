package com.lanvebex.parameter_interfaces;

import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.parameter_modeler.PlmParameterMagnitudeServices;
import com.lanvebex.parameter_modeler.PlmParameterPrivateServices;
import com.lanvebex.parameter_modeler.PlmParameterServices;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;

import java.util.Locale;

import matrix.db.Context;

/**
 * Entry points to the PLM Parameter services, for other server code
 */
public class ParameterInterfacesServices {

	/**
	 * Suffix shared by the names of the parameter dimension interfaces, such as "RealParameter"
	 */
	public static final String PARAMETER_STRING = "Parameter";

	public static IPlmParameterUtilities getPlmParameterUtilities() {
		return PlmParameterServices.getPlmParameterUtilities();
	}

	/**
	 * The parameter object of the given id, or null when the object is not a parameter
	 */
	public static IPlmParameter getParameterById(Context context, String objectId) throws Exception {
		return PlmParameterServices.getParameter(context, objectId);
	}

	/**
	 * The precision of the dimension's magnitude, 1.0E-9 for a dimension without magnitude
	 */
	public static double getEpsilon(Context context, IKweType dimension) {
		return PlmParameterMagnitudeServices.getEpsilon(context, dimension);
	}

	/**
	 * The display name of a dimension, with or without the parameter suffix; empty when there is none
	 */
	public static String getDimensionNLS(Context context, String dimensionName) {
		final String language = context.getSession().getLanguage();
		return EnoviaResourceBundle.getProperty(context, PlmParameterPrivateServices.stringResourceFile, new Locale(language),
				"emxParameter.Dimension." + dimensionName.replace(PARAMETER_STRING, ""));
	}
}

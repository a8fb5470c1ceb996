package com.lanvebex.parameter_modeler;

import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweMagnitude;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

/**
 * This class provides all services related to measurement units and magnitude (dimensions)
 */
public class PlmParameterMagnitudeServices {

	/**
	 * Return the related units defined on a given type 
	 * 
	 * @param context
	 * @param kweType
	 * @return list of units
	 */
	public static List<IKweUnit> getRelatedUnits(Context context, IKweType kweType) {
		
		// Never returns null; a type with no matching magnitude gives an empty list.
		List<IKweUnit> units = new ArrayList<IKweUnit>();
		
		
		// Get the magnitudes from the KWETYPE
		IKweMagnitude magnitude = _getMagnitude(context, kweType);
        if (magnitude != null) {		
			// getUnits already drops null units and the TIME "hhmmss" unit, so this list is
			// filtered the same way.
			IKweUnit[] u = getUnits(magnitude);
			for (int i=0; i<u.length; i++)
				units.add(u[i]);
        }
		
		return units;	
	}
	
	/**
	 * Get all the units of a dimension. Skipping the 'hhmmss' unit of the TIME dimension.
	 * @param magnitude
	 * @return list of units
	 */
	public static IKweUnit[] getUnits(IKweMagnitude magnitude) {
		IKweUnit[] result = null;
		if (null != magnitude) {
			List<IKweUnit> list = new java.util.ArrayList<>();
			IKweUnit[] units = magnitude.getUnits();
			// The dimension name must be exactly "TIME", but the unit name "hhmmss" is matched
			// ignoring case.
			boolean askTime = "TIME".equals(magnitude.getName());
			for (IKweUnit unit : units) {
				if (null == unit)
					continue;
				if (askTime && "hhmmss".equalsIgnoreCase(unit.getName()))
					continue;
				list.add(unit);
			}
			result = list.toArray(new IKweUnit[0]);
		}
		// Always a non-null array; a null magnitude gives an empty one.
		return null == result ? new IKweUnit[0] : result;
	}


	/**
	 * Return the MKS units associated to a given type
	 * 
	 * @param context
	 * @param kweType
	 * @return IKweUnit
	 */
	public static IKweUnit getMKSUnit(Context context, IKweType kweType) {
		
		// Stays null when the dictionary has no magnitude for the type name.
		IKweUnit result = null;
		
		// Get the magnitudes from the KWETYPE
		IKweMagnitude magnitude = _getMagnitude(context, kweType);
		if (magnitude != null)
			result = magnitude.getMKSUnit();
		
		return result;
	}
	
	
	
	
	/**
	 * Return the preferred unit for a given type
	 * 
	 * @param context
	 * @param kweType
	 * @return IKweUnit
	 */
	public static IKweUnit getPreferredUnit(Context context, IKweType kweType) {

		// Passes the type name as it is; the parameter prefix is not removed here as it is in
		// _getMagnitude.
		return PlmParameterPrivateServices.getPreferredUnit(context, kweType.getName());
		
	}
	
	
	/**
	 * Return  the epsilon value for a given magnitude
	 * @param context
	 * @param kweType
	 * @return double
	 */
	public static double getEpsilon( Context context, IKweType kweType){
		// 1.0E-9 is used only when no magnitude matches the type.
		double epsilon = 1.0E-9;
		IKweMagnitude magnitude = _getMagnitude(context, kweType);
		if (magnitude != null)
			epsilon = magnitude.getEpsilon();
		return epsilon;
	}
	
	
	/**
	 * Return a string list with all dimensions
	 * @param context
	 * @param includeSubjectiveAndFormatted :  true for all the dimensions, false to leave out the subjectivity and formatted string ones
	 * @return list of dimensions
	 */
	public static List<String> getAllDimensions(Context context,boolean includeSubjectiveAndFormatted) throws Exception{
		return PlmParameterPrivateServices.getAllDimensions(context, includeSubjectiveAndFormatted).toList();
	}
	
	
	
	
	/**
	 * Maps a type to its magnitude by removing every occurrence of the parameter prefix from its
	 * name, not only a leading one, then looking that name up in the dictionary. Callers treat a
	 * null result as "no magnitude"; a null kweType throws.
	 */
	private static IKweMagnitude _getMagnitude(Context context, IKweType kweType) {
		
		String name = kweType.getName();        

		// Remove the parameter prefix from the type name
		name = name.replace(PlmParameterPrivateServices.PARAMETER_STRING, "");

		// Get the KwEDictionary
		IKweDictionary kweDic = KweInterfacesServices.getKweDictionary();

		// Get the magnitude
		return kweDic.findMagnitude(context, name);

	}


    
}

/*
 * Defines what a PLM parameter exposes: its id, name, dimension, valuation type, value, multiple
 * values, authorized values and role, each read through a database Context. Optional operations
 * are default methods, such as cloning, copying attributes and checking a value against authorized
 * values or a range. Each default throws PLMParamUnsupportedException until an implementation
 * overrides it.
 */
package com.lanvebex.parameter_interfaces;

import com.lanvebex.knowledge_itfs.IKweList;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweValue;

import matrix.db.Context;

/**
 * A PLM Parameter: a dimension, a valuation type and its values
 */
public interface IPlmParameter {

	/**
	 * How a parameter is valuated. The ordinal is stored in PlmParamValuationType: keep this order.
	 */
	enum PLMParm_ValuationType {
		NONE,
		SIMPLE,
		MULTI
	}

	/**
	 * Unlike the other readers, getId declares no checked exception.
	 */
	String getId(Context context);

	String getObjectName(Context context) throws Exception;

	IKweType getDimension(Context context) throws PLMParameterException, Exception;

	PLMParm_ValuationType getValuationType(Context context) throws PLMParameterException, Exception;

	boolean isValueSet(Context context) throws PLMParameterException, Exception;

	IKweValue getValue(Context context) throws PLMParamUnsupportedException, Exception;

	IKweList getMultiValues(Context context) throws Exception;

	IKweList getAuthorizedValues(Context context) throws Exception;

	String getRole(Context context) throws PLMParameterException, Exception;

	/**
	 * PLMParamUnsupportedException extends PLMParameterException, so a caller can catch the
	 * subtype to tell an operation this implementation lacks apart from an error about the
	 * parameter itself.
	 */
	default IPlmParameter cloneParameter(Context context) throws Exception {
		throw new PLMParamUnsupportedException("Operation not supported by this PLM Parameter");
	}

	default IPlmParameter cloneParameter(Context context, String name) throws Exception {
		throw new PLMParamUnsupportedException("Operation not supported by this PLM Parameter");
	}

	default void copyAttributesToParameter(Context context, IPlmParameter destination) throws Exception {
		throw new PLMParamUnsupportedException("Operation not supported by this PLM Parameter");
	}

	/**
	 * The overload with isTemplate has its own default, so overriding one overload leaves the
	 * other throwing.
	 */
	default boolean isAuthorizedValue(Context context, String value) throws Exception {
		throw new PLMParamUnsupportedException("Operation not supported by this PLM Parameter");
	}

	default boolean isAuthorizedValue(Context context, String value, boolean isTemplate) throws Exception {
		throw new PLMParamUnsupportedException("Operation not supported by this PLM Parameter");
	}

	/**
	 * The value is a raw double, not an IKweValue. A class that does not override this throws
	 * instead of answering false.
	 */
	default boolean isWithinRange(Context context, double value) throws Exception {
		throw new PLMParamUnsupportedException("Operation not supported by this PLM Parameter");
	}
}

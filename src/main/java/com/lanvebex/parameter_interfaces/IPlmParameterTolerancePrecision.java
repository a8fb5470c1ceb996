package com.lanvebex.parameter_interfaces;

/**
 * A PLM Parameter with a tolerance and a precision
 */
public interface IPlmParameterTolerancePrecision {
}

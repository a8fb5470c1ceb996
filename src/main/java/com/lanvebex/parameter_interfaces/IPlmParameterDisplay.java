package com.lanvebex.parameter_interfaces;

/**
 * A PLM Parameter read and valuated in its display unit
 */
public interface IPlmParameterDisplay {
}

package com.lanvebex.parameter_interfaces;

/**
 * A PLM Parameter object of the database
 */
public interface IPlmParameterEntity {
}

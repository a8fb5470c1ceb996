package com.lanvebex.parameter_interfaces;

/**
 * Services that check and compare PLM Parameter values
 */
public interface IParameterProtectedValueTest {
}

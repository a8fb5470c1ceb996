package com.lanvebex.parameter_interfaces;

/**
 * Services that connect PLM Parameters to their parents
 */
public interface IParameterConnectServices {
}

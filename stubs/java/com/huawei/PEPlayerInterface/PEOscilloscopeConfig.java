package com.huawei.PEPlayerInterface;

/**
 * Stand-in for the PEPlayer SDK's oscilloscope settings of the audio visualization.
 */
public class PEOscilloscopeConfig {
    public double attenuation;
}
